// Stand-in for the Bmob SDK's BmobQuery: reads table T (the class named by the listener's type argument)
// from the JSON rows in bmob/<T>.json on the class path, then filters, orders, pages and trims them for real
// and answers on the main thread; with no network it answers an error, as the SDK does.
package cn.bmob.v3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePalApplication;

public class BmobQuery<T> {

    private static final Gson GSON = new Gson();

    private final Map<String, JsonElement> mWhere = new HashMap<String, JsonElement>();
    private String[] mOrder = new String[0];
    private String[] mKeys;
    private int mSkip;
    private int mLimit = 100;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        mWhere.put(key, GSON.toJsonTree(value));
        return this;
    }

    /** Comma-separated keys, a leading "-" sorts that key descending. */
    public BmobQuery<T> order(String keys) {
        mOrder = keys.split(",");
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        mSkip = skip;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    /** Comma-separated keys; only these fields are filled in the results. */
    public BmobQuery<T> addQueryKeys(String keys) {
        mKeys = keys.split(",");
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        Class<T> table = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        List<T> result = null;
        BmobException error = null;
        try (InputStream in = BmobQuery.class.getClassLoader()
                .getResourceAsStream("bmob/" + table.getSimpleName() + ".json")) {
            if (!isNetworkAvailable()) {
                throw new IllegalStateException("network not available");
            }
            if (in == null) {
                throw new IllegalStateException("table " + table.getSimpleName() + " not found");
            }
            JsonArray rows = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            result = select(rows, table);
        } catch (Exception e) {
            error = new BmobException(101, e.getMessage());
        }
        final List<T> list = result;
        final BmobException exception = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.done(list, exception);
            }
        });
    }

    /** Like the SDK, a query fails when the device has no network. */
    private static boolean isNetworkAvailable() {
        Context context = LitePalApplication.getContext();
        NetworkInfo info = context == null ? null : ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return context == null || info != null && info.isConnected();
    }

    private List<T> select(JsonArray rows, Class<T> table) {
        List<JsonObject> matched = new ArrayList<JsonObject>();
        for (JsonElement row : rows) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> where : mWhere.entrySet()) {
                match &= where.getValue().equals(row.getAsJsonObject().get(where.getKey()));
            }
            if (match) {
                matched.add(row.getAsJsonObject());
            }
        }
        Collections.sort(matched, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (String key : mOrder) {
                    key = key.trim();
                    boolean descending = key.startsWith("-");
                    if (descending) {
                        key = key.substring(1);
                    }
                    int c = compareValues(a.get(key), b.get(key));
                    if (c != 0) {
                        return descending ? -c : c;
                    }
                }
                return 0;
            }
        });
        List<T> list = new ArrayList<T>();
        for (int i = mSkip; i < matched.size() && i < mSkip + mLimit; i++) {
            JsonObject row = matched.get(i);
            if (mKeys != null) {
                JsonObject trimmed = new JsonObject();
                for (String key : mKeys) {
                    if (row.has(key.trim())) {
                        trimmed.add(key.trim(), row.get(key.trim()));
                    }
                }
                row = trimmed;
            }
            list.add(GSON.fromJson(row, table));
        }
        return list;
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull() || b == null || b.isJsonNull()) {
            return (a == null || a.isJsonNull() ? 0 : 1) - (b == null || b.isJsonNull() ? 0 : 1);
        }
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }
}
