/*
 * Stores the app's persistent settings through SettingsUtils. Each setting pairs a private key
 * constant with a setter and a getter, and the getter supplies the default used when nothing is
 * stored. Setters return whatever SettingsUtils reports for the write. The two daily reward gates
 * compare a stored yyyy-MM-dd string with today's date. The like-app and start-time keys end in
 * the app version code, so they begin empty again for each new version.
 */
package net.cybelia.baby.config;

import android.content.Context;
import android.text.format.DateFormat;

import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.SettingsUtils;

public class Configuration {
    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static Configuration mInstance;
    /**
     * Used only to read the app version code for the keys that carry a version suffix.
     */
    private Context mContext;

    /**
     * Only the context from the first call is kept, and contexts passed later are ignored.
     */
    public static Configuration getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Configuration(context);
        }
        return mInstance;
    }


    /**
     * The constructor is public, so code can also create instances apart from the shared one.
     */
    public Configuration(Context context) {
        this.mContext = context;
    }

    /**
     * 是否已经创建桌面快捷方式
     */
    private static final String KEY_CREATE_SHORTCUT = "key_create_shortcut";

    public boolean setCreateShortCut(boolean isCreated) {
        return SettingsUtils.putBoolean(KEY_CREATE_SHORTCUT, isCreated);
    }

    /**
     * Returns false until setCreateShortCut(true) has been stored.
     */
    public boolean getCreateShortCut() {
        return SettingsUtils.getBoolean(KEY_CREATE_SHORTCUT, false);
    }

    /**
     * 奖励积分给第一次使用应用的用户
     */
    private static final String KEY_FIRST_AWARD_POINTS = "key_first_award_score";

    public boolean setAwardPointsForFirst(boolean awarded) {
        return SettingsUtils.putBoolean(KEY_FIRST_AWARD_POINTS, awarded);
    }

    public boolean getAwardPointsForFirst() {
        return SettingsUtils.getBoolean(KEY_FIRST_AWARD_POINTS, false);
    }

    /**
     * 每日签到获得奖励
     */
    private static final String KEY_CHECKIN_DATE = "key_checkin_date";
    /**
     * A pattern with only the day, so any two times on the same calendar day format to the same
     * string.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Returns false only if setAwardPointsForCheckIn already ran on the current day. A missing
     * value or a date from any other day returns true.
     */
    public boolean canAwardPointsForCheckIn() {
        String lastCheckinDate = SettingsUtils.getString(KEY_CHECKIN_DATE);
        String today = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();

        // The test is "not equal", not "earlier than", so a stored date after today still counts
        // as awardable.
        if (lastCheckinDate == null || !lastCheckinDate.equals(today)) {
            return true;
        }

        return false;
    }

    /**
     * Stores today's string, so canAwardPointsForCheckIn returns false until the date changes.
     */
    public boolean setAwardPointsForCheckIn() {
        String today = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
        return SettingsUtils.putString(KEY_CHECKIN_DATE, today);
    }

    /**
     * 每日点击广告获得奖励
     */
    private static final String KEY_CLICK_ADS_DATE = "key_click_ads_date";

    /**
     * Uses the same daily gate as check-in but with its own key, so claiming one reward does not
     * block the other.
     */
    public boolean canAwardPointsForClickAds() {
        String lastClickAdsDate = SettingsUtils.getString(KEY_CLICK_ADS_DATE);
        String today = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();

        if (lastClickAdsDate == null || !lastClickAdsDate.equals(today)) {
            return true;
        }

        return false;
    }

    /**
     * Stores today's date, which closes the ad-click gate for the rest of the day.
     */
    public boolean setAwardPointsForClickAds() {
        String today = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
        return SettingsUtils.putString(KEY_CLICK_ADS_DATE, today);
    }

    /**
     * 是否总是展示广告
     */
    private final static String ALWAY_DISPLAY_ADS = "alway_display_ads";

    public boolean setAlwayDislayAds(boolean display) {
        return SettingsUtils.putBoolean(ALWAY_DISPLAY_ADS, display);
    }

    public boolean getAlwayDislayAds() {
        // Defaults to true, so ads are shown until the setting is set to false.
        return SettingsUtils.getBoolean(ALWAY_DISPLAY_ADS, true);
    }
    /**
     * 是否用户赞过此版本
     */
    private final static String KEY_LIKE_APP_OF_VERSION = "key_like_app_of_version";
    public boolean setLikeAppOfVersion(boolean like) {
        // The key ends in "_" plus the version code. With version code 5 it becomes
        // key_like_app_of_version_5, so each new version reads false again.
        return SettingsUtils.putBoolean(KEY_LIKE_APP_OF_VERSION + "_" + NormalUtils.getAppVersionCode(mContext), like);
    }

    public boolean getLikeAppOfVersion() {
        return SettingsUtils.getBoolean(KEY_LIKE_APP_OF_VERSION + "_" + NormalUtils.getAppVersionCode(mContext), false);
    }

    private final static String KEY_FORCE_LIKE_APP = "key_force_like_app";
    public boolean setForceLikeApp(boolean force) {
        return SettingsUtils.putBoolean(KEY_FORCE_LIKE_APP, force);
    }

    public boolean getForceLikeApp() {
        // Defaults to true when unset.
        return SettingsUtils.getBoolean(KEY_FORCE_LIKE_APP, true);
    }

    private final static String KEY_BABY_BORN_TIME = "key_baby_born_time";
    public boolean setBabyBornTime(long time) {
        return SettingsUtils.putLong(KEY_BABY_BORN_TIME, time);
    }

    public long getBabyBornTime() {
        // Returns 0 when no birth time has been stored.
        return SettingsUtils.getLong(KEY_BABY_BORN_TIME, 0);
    }

    private final static String KEY_LAST_MENSTRUATION_TIME = "key_last_menstruation_time";
    public boolean setLastMenstruationTime(long time) {
        return SettingsUtils.putLong(KEY_LAST_MENSTRUATION_TIME, time);
    }

    public long getLastMenstruationTime() {
        // Returns 0 when no time has been stored.
        return SettingsUtils.getLong(KEY_LAST_MENSTRUATION_TIME, 0);
    }

    private static final String KEY_LAST_READ_STORY_POSITION = "key_last_read_story_position";

    public boolean setLastReadStoryPosition(int position) {
        return SettingsUtils.putInt(KEY_LAST_READ_STORY_POSITION, position);
    }

    public int getLastReadStoryPosition() {
        // The stored position starts at 0.
        return SettingsUtils.getInt(KEY_LAST_READ_STORY_POSITION, 0);
    }

    private static final String KEY_NEWEST_STORY_OBJECT_ID = "key_newest_story_object_id";

    public boolean setNewestStoryObjectId(String objectId) {
        return SettingsUtils.putString(KEY_NEWEST_STORY_OBJECT_ID, objectId);
    }

    public String getNewestStoryObjectId() {
        // No default is passed, so an unset key returns whatever SettingsUtils.getString gives for
        // missing keys.
        return  SettingsUtils.getString(KEY_NEWEST_STORY_OBJECT_ID);
    }

    private static final String KEY_NEWEST_NEWS_OBJECT_ID = "key_newest_news_object_id";

    public boolean setNewestNewsObjectId(String objectId) {
        return SettingsUtils.putString(KEY_NEWEST_NEWS_OBJECT_ID, objectId);
    }

    public String getNewestNewsObjectId() {
        return SettingsUtils.getString(KEY_NEWEST_NEWS_OBJECT_ID);
    }

    private static final String KEY_CONTENT_TEXT_SIZE_INDEX = "key_content_text_size_index";

    public int getContentTextSizeIndex() {
        // The index defaults to 2 when nothing has been stored.
        return SettingsUtils.getInt(KEY_CONTENT_TEXT_SIZE_INDEX, 2);
    }

    public boolean setContentTextSizeIndex(int index) {
        return SettingsUtils.putInt(KEY_CONTENT_TEXT_SIZE_INDEX, index);
    }

    private static final String KEY_DATABASE_VERSION = "key_database_version";

    public int getDatabaseVersion() {
        // Returns 0 until a version has been stored.
        return SettingsUtils.getInt(KEY_DATABASE_VERSION, 0);
    }

    public boolean setDatabaseVersion(int version) {
        return SettingsUtils.putInt(KEY_DATABASE_VERSION, version);
    }

    private static final String KEY_NO_IMAGE_WHERE_NO_WIFI = "key_no_image_where_no_wifi";

    public boolean setNoImageWhereNoWifi(boolean noImage) {
        return SettingsUtils.putBoolean(KEY_NO_IMAGE_WHERE_NO_WIFI, noImage);
    }

    public boolean getNoImageWhereNoWifi() {
        return SettingsUtils.getBoolean(KEY_NO_IMAGE_WHERE_NO_WIFI, false);
    }

    private static final String KEY_DISPLAY_PERMISSION_USE_INSTRUCTIONS = "key_display_permission_use_instructions";

    public boolean getDisplayPermissionUseInstructions() {
        // Defaults to true until it is set to false.
        return SettingsUtils.getBoolean(KEY_DISPLAY_PERMISSION_USE_INSTRUCTIONS, true);
    }

    public boolean setDisplayPermissionUseInstructions(boolean display) {
        return SettingsUtils.putBoolean(KEY_DISPLAY_PERMISSION_USE_INSTRUCTIONS, display);
    }

    private static final String KEY_START_APP_TIME = "key_start_app_time";

    public boolean setStartAppTime(long time) {
        // Uses the same version suffix as the like-app key, so each version code keeps its own
        // start time.
        return SettingsUtils.putLong(KEY_START_APP_TIME + "_" + NormalUtils.getAppVersionCode(mContext), time);
    }

    public long getStartAppTime() {
        return SettingsUtils.getLong(KEY_START_APP_TIME + "_" + NormalUtils.getAppVersionCode(mContext), 0);
    }
}
