// Stand-in for the Ximalaya open SDK's XmPlayerManager: a playing device without audio. It keeps the play list,
// the current index, the playing state and the position (advanced by a 1 s tick while playing; at the end of a
// track the next one starts), shows the init() notification while a sound is current, and calls the status
// listeners on the main thread. One instance per application context; release() drops it.
package com.ximalaya.ting.android.opensdk.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmPlayerManager {

    private static final int START = 0, PAUSE = 1, STOP = 2, COMPLETE = 3, PREPARED = 4, SWITCH = 5, PROGRESS = 6;
    private static XmPlayerManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private List<Track> mPlayList = new ArrayList<>();
    private int mIndex = -1;
    private boolean mPlaying;
    private int mPosition;
    private int mNotificationId;
    private Notification mNotification;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mPosition = Math.min(mPosition + 1000, getDuration());
            fire(PROGRESS, null, null);
            if (mPosition < getDuration()) {
                mHandler.postDelayed(this, 1000);
                return;
            }
            fire(COMPLETE, null, null);
            int current = mIndex;
            play(current + 1);
            if (mIndex == current) {
                stop();
            }
        }
    };

    private final Runnable mPauseAt = new Runnable() {
        @Override
        public void run() {
            pause();
        }
    };

    private XmPlayerManager(Context appContext) {
        mContext = appContext;
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            release();
            sInstance = new XmPlayerManager(app);
        }
        return sInstance;
    }

    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.mHandler.removeCallbacksAndMessages(null);
            sInstance.mListeners.clear();
            sInstance.showNotification(false);
            sInstance = null;
        }
    }

    public void init(int notificationId, Notification notification) {
        mNotificationId = notificationId;
        mNotification = notification;
    }

    /** Accepted for the SDK's sake: without audio the device never reads the downloaded files. */
    public void setCommonBusinessHandle(XmDownloadManager downloadManager) {
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        mListeners.remove(listener);
    }

    /** Copies the list; null entries are never played. */
    public void playList(List<Track> list, int startIndex) {
        mPlayList = list == null ? new ArrayList<Track>() : new ArrayList<>(list);
        mIndex = -1;
        play(startIndex);
    }

    /** Plays the entry at index, or the first non-null one after it; nothing happens when there is none. */
    public void play(int index) {
        while (index >= 0 && index < mPlayList.size() && mPlayList.get(index) == null) {
            index++;
        }
        if (index < 0 || index >= mPlayList.size()) {
            return;
        }
        PlayableModel last = getCurrSound();
        mIndex = index;
        mPosition = 0;
        fire(SWITCH, last, getCurrSound());
        fire(PREPARED, null, null);
        mPlaying = false;
        play();
    }

    public void play() {
        if (!mPlaying && getCurrSound() != null) {
            mPlaying = true;
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, 1000);
            showNotification(true);
            fire(START, null, null);
        }
    }

    public void pause() {
        if (mPlaying) {
            mPlaying = false;
            mHandler.removeCallbacks(mTick);
            fire(PAUSE, null, null);
        }
    }

    public void stop() {
        if (getCurrSound() != null) {
            mPlaying = false;
            mPosition = 0;
            mHandler.removeCallbacks(mTick);
            showNotification(false);
            fire(STOP, null, null);
        }
    }

    public void playNext() {
        if (mIndex + 1 < mPlayList.size()) {
            play(mIndex + 1);
        }
    }

    public void playPre() {
        int index = mIndex - 1;
        while (index >= 0 && mPlayList.get(index) == null) {
            index--;
        }
        if (index >= 0) {
            play(index);
        }
    }

    public void seekTo(int ms) {
        mPosition = Math.max(0, Math.min(ms, getDuration()));
        fire(PROGRESS, null, null);
    }

    /** The current track's duration in ms, 0 when none. */
    public int getDuration() {
        PlayableModel sound = getCurrSound();
        return sound instanceof Track ? ((Track) sound).getDuration() * 1000 : 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public List<Track> getPlayList() {
        return mPlayList;
    }

    public PlayableModel getCurrSound() {
        return mIndex >= 0 && mIndex < mPlayList.size() ? mPlayList.get(mIndex) : null;
    }

    /** Pauses when the wall-clock time atMillis (epoch ms) arrives; 0 cancels. */
    public void pausePlayInMillis(long atMillis) {
        mHandler.removeCallbacks(mPauseAt);
        if (atMillis > 0) {
            mHandler.postDelayed(mPauseAt, Math.max(0, atMillis - System.currentTimeMillis()));
        }
    }

    private void showNotification(boolean show) {
        if (mNotification == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (show) {
            manager.notify(mNotificationId, mNotification);
        } else {
            manager.cancel(mNotificationId);
        }
    }

    /**
     * Only the start, pause, stop, complete, prepared, switch and progress events are fired here;
     * the buffering callbacks and onError are never called, unlike the SDK's player, which reports
     * buffering of streamed audio and playing errors.
     */
    private void fire(final int event, final PlayableModel last, final PlayableModel cur) {
        final int position = mPosition;
        final int duration = getDuration();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IXmPlayerStatusListener listener : mListeners) {
                    switch (event) {
                        case START: listener.onPlayStart(); break;
                        case PAUSE: listener.onPlayPause(); break;
                        case STOP: listener.onPlayStop(); break;
                        case COMPLETE: listener.onSoundPlayComplete(); break;
                        case PREPARED: listener.onSoundPrepared(); break;
                        case SWITCH: listener.onSoundSwitch(last, cur); break;
                        default: listener.onPlayProgress(position, duration); break;
                    }
                }
            }
        });
    }
}
