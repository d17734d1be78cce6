// Stand-in for the Ximalaya downloader's XmDownloadManager: takes a track from the shipped catalog, copies its
// download URL to <savePath>/<trackId>.mp3 on a download thread, and keeps its records (the tracks, with the
// local file as download URL) in <savePath>/downloads.json, so every answer holds after a restart.
// begin/success/fail are reported on the main thread.
package com.ximalaya.ting.android.sdkdownloader;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.datatrasfer.Catalog;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;
import com.ximalaya.ting.android.sdkdownloader.http.app.RequestTracker;
import com.ximalaya.ting.android.sdkdownloader.model.XmDownloadAlbum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class XmDownloadManager {

    private static final Object LOCK = new Object();
    private static XmDownloadManager sInstance;

    private final File mDir;
    private final int mConnectTimeout;
    private final int mReadTimeout;
    private final int mMaxRetry;
    private final ThreadPoolExecutor mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();

    private XmDownloadManager(Builder builder) {
        mDir = new File(builder.savePath);
        mConnectTimeout = builder.connectTimeout;
        mReadTimeout = builder.readTimeout;
        mMaxRetry = builder.maxRetry;
        mExecutor = new ThreadPoolExecutor(builder.maxThread, builder.maxThread, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static Builder Builder(Application application) {
        return new Builder(application);
    }

    /** The manager made by the last create(), null before. */
    public static XmDownloadManager getInstance() {
        return sInstance;
    }

    public static class Builder {
        private String savePath;
        private int maxThread = 1;
        private int connectTimeout = 15000;
        private int readTimeout = 15000;
        private int maxRetry;

        private Builder(Application application) {
            savePath = new File(application.getFilesDir(), "xm_download").getAbsolutePath();
        }

        public Builder maxDownloadThread(int count) {
            maxThread = Math.max(1, count);
            return this;
        }

        /** Accepted; the stand-in sets no space limit. */
        public Builder maxSpaceSize(long bytes) {
            return this;
        }

        public Builder connectionTimeOut(int millis) {
            connectTimeout = millis;
            return this;
        }

        public Builder readTimeOut(int millis) {
            readTimeout = millis;
            return this;
        }

        /** Accepted; downloads run in the order they are asked for. */
        public Builder fifo(boolean fifo) {
            return this;
        }

        public Builder maxRetryCount(int count) {
            maxRetry = count;
            return this;
        }

        /** Accepted; no progress is reported between begin and success. */
        public Builder progressCallBackMaxTimeSpan(int millis) {
            return this;
        }

        /** Accepted; the stand-in reports to the IDoSomethingProgress callbacks only. */
        public Builder requestTracker(RequestTracker tracker) {
            return this;
        }

        public Builder savePath(String path) {
            savePath = path;
            return this;
        }

        public XmDownloadManager create() {
            sInstance = new XmDownloadManager(this);
            return sInstance;
        }
    }

    public void downloadSingleTrack(long trackId, IDoSomethingProgress<AddDownloadException> callBack) {
        downloadTracks(Collections.singletonList(trackId), callBack);
    }

    public void downloadTracks(final List<Long> trackIds, final IDoSomethingProgress<AddDownloadException> callBack) {
        report(callBack, true, null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (long trackId : trackIds) {
                        download(trackId);
                    }
                    report(callBack, false, null);
                } catch (IOException | UncheckedIOException e) {
                    report(callBack, false, new AddDownloadException("download failed: " + e.getMessage(), e));
                }
            }
        });
    }

    private void download(long trackId) throws IOException {
        Track track = Catalog.findTrack(trackId);
        if (track == null) {
            throw new FileNotFoundException("unknown track " + trackId);
        }
        clear(Collections.singletonList(trackId), 0);
        File file = new File(mDir, trackId + ".mp3");
        for (int attempt = 0; ; attempt++) {
            try {
                copy(track.getDownloadUrl(), file);
                break;
            } catch (IOException e) {
                if (attempt >= mMaxRetry) {
                    throw e;
                }
            }
        }
        track.setDownloadUrl(file.getAbsolutePath());
        track.setDownloadedSaveFilePath(file.getAbsolutePath());
        track.setDownloadedSize(file.length());
        synchronized (LOCK) {
            List<Track> records = load();
            records.add(track);
            save(records);
        }
    }

    private void copy(String url, File file) throws IOException {
        mDir.mkdirs();
        File part = new File(mDir, file.getName() + ".part");
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(mConnectTimeout);
        connection.setReadTimeout(mReadTimeout);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot move " + part + " to " + file);
        }
    }

    /** Records stay in download order, which every answer keeps whatever isOrder says. */
    public List<Track> getDownloadTracks(boolean isOrder) {
        synchronized (LOCK) {
            return load();
        }
    }

    public List<Track> getDownloadTrackInAlbum(long albumId, boolean isOrder) {
        List<Track> tracks = new ArrayList<>();
        for (Track track : getDownloadTracks(isOrder)) {
            if (track.getAlbum().getAlbumId() == albumId) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    public int getDownloadTrackCount(boolean isOrder) {
        return getDownloadTracks(isOrder).size();
    }

    /** The downloaded track with its local file as download URL, or null if it is not downloaded. */
    public Track getDownloadInfo(long trackId, boolean ignoreCase) {
        for (Track track : getDownloadTracks(true)) {
            if (track.getDataId() == trackId) {
                return track;
            }
        }
        return null;
    }

    public List<XmDownloadAlbum> getDownloadAlbums(boolean isOrder) {
        Map<Long, List<Track>> byAlbum = new LinkedHashMap<>();
        for (Track track : getDownloadTracks(isOrder)) {
            if (!byAlbum.containsKey(track.getAlbum().getAlbumId())) {
                byAlbum.put(track.getAlbum().getAlbumId(), new ArrayList<Track>());
            }
            byAlbum.get(track.getAlbum().getAlbumId()).add(track);
        }
        List<XmDownloadAlbum> albums = new ArrayList<>();
        for (List<Track> tracks : byAlbum.values()) {
            SubordinatedAlbum album = tracks.get(0).getAlbum();
            albums.add(new XmDownloadAlbum(album.getAlbumId(), album.getAlbumTitle(), album.getCoverUrlLarge(),
                    tracks.size()));
        }
        return albums;
    }

    public void clearDownloadedTrack(long trackId) {
        clear(Collections.singletonList(trackId), 0);
    }

    public void batchClearDownloadedTracks(List<Long> trackIds, IDoSomethingProgress<?> callBack) {
        report(callBack, true, null);
        clear(trackIds, 0);
        report(callBack, false, null);
    }

    public void clearDownloadedAlbum(long albumId, IDoSomethingProgress<?> callBack) {
        report(callBack, true, null);
        clear(null, albumId);
        report(callBack, false, null);
    }

    public void clearAllDownloadedTracks(IDoSomethingProgress<?> callBack) {
        report(callBack, true, null);
        clear(null, -1);
        report(callBack, false, null);
    }

    /** Removes the records and files of trackIds or, when trackIds is null, of album albumId (-1: all). */
    private void clear(Collection<Long> trackIds, long albumId) {
        synchronized (LOCK) {
            List<Track> records = load();
            for (Iterator<Track> it = records.iterator(); it.hasNext(); ) {
                Track track = it.next();
                if (trackIds != null ? trackIds.contains(track.getDataId())
                        : albumId == -1 || track.getAlbum().getAlbumId() == albumId) {
                    new File(track.getDownloadUrl()).delete();
                    it.remove();
                }
            }
            save(records);
        }
    }

    private List<Track> load() {
        List<Track> records = new ArrayList<>();
        File file = new File(mDir, "downloads.json");
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                records.addAll(Arrays.asList(mGson.fromJson(reader, Track[].class)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return records;
    }

    private void save(List<Track> records) {
        mDir.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(mDir, "downloads.json")), "UTF-8")) {
            mGson.toJson(records, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private <T extends RuntimeException> void report(final IDoSomethingProgress<T> callBack, final boolean begin,
            final T error) {
        if (callBack == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (begin) {
                    callBack.begin();
                } else if (error == null) {
                    callBack.success();
                } else {
                    callBack.fail(error);
                }
            }
        });
    }
}
