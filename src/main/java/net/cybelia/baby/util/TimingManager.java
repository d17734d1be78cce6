/*
 * Runs a sleep timer for an audio player. The user picks a duration in a dialog, the player is
 * told to pause at that moment, and a text view shows the time left, updated every second. The
 * deadline and the chosen option index are stored through TimingUtils, so a new instance reads
 * them back and resumes the countdown if the deadline is still ahead. When the countdown ends, the
 * view's original text comes back. destroy stops the per-second callbacks.
 */
package net.cybelia.baby.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.baby.R;
import net.cybelia.baby.app.AlertDialog;

/**
 * 计时管理器
 */
public class TimingManager {
    private Activity mActivity;
    // 计时选取列表的位置
    private int mTimingPosition = 0;
    private TextView mTextView;
    private CharSequence mDefaultValue;
    private String[] mTimingOptions;
    private int[] mTimingValues;
    // 计时器
    private Runnable mTicker;
    private boolean mTickerStopped = false;
    private final Handler mHandler = new Handler();
    // 喜马拉雅播放管理器
    private XmPlayerManager mXmPlayerManager;

    private TimingManager(Activity activity, TextView textView) {
        mActivity = activity;
        mTextView = textView;
        // Saved before any countdown overwrites the view, so the original text can be restored
        // when the timer expires.
        mDefaultValue = mTextView.getText();
        mXmPlayerManager = XmPlayerManager.getInstance(mActivity);
        mTimingOptions = mActivity.getResources().getStringArray(R.array.timing_options);
        mTimingValues = mActivity.getResources().getIntArray(R.array.timing_values);
        initTiming();
    }

    /**
     * Returns a new instance on every call, not a shared one; each instance starts its own ticker
     * if a deadline is still pending.
     */
    public static TimingManager getInstance(Activity activity, TextView textView) {
        return new TimingManager(activity, textView);
    }

    /**
     * 初始化计时
     */
    private void initTiming() {
        long timingTime = TimingUtils.getTimingTime();
        long now = System.currentTimeMillis();
        // A stored deadline of zero, meaning no timer, or one already past fails this test, so the
        // stored state is reset.
        if (timingTime - now > 0) {// 计时还未到点
            // 初始化计时
            initCountDownTimer();
            // 初始化计时位置
            mTimingPosition = TimingUtils.getTimingPosition();
        } else {
            TimingUtils.reset();
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        mTickerStopped = true;
        if (mTicker != null) {
            mHandler.removeCallbacks(mTicker);
        }
    }

    /**
     * 开启计时
     */
    public void timing() {
        displayTimingDialog(mTimingPosition);
    }

    /**
     * 显示计时对话框
     */
    private void displayTimingDialog(int defaultSelectIndex) {
        new AlertDialog.Builder(mActivity)
                .selectMode(true)
                .setSelectIndex(defaultSelectIndex)
                .setDialogTitle(R.string.timing_close)
                .setDialogItems(mTimingOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTimingPosition = which;
                        int timingValue = mTimingValues[which];
                        // Computed in int before widening to long; for example, a value of 30
                        // gives 30 * 60 * 1000 = 1,800,000 ms.
                        long delay = timingValue * 60 * 1000;
                        TimingUtils.setTimingPosition(which);
                        TimingUtils.setTimingDelay(delay);
                        long triggerAtMillis = 0;
                        // A zero-minute option leaves the trigger at 0, which is passed to the
                        // player and stored; the display then takes the expired branch and
                        // restores the default text.
                        if (delay != 0) {
                            triggerAtMillis = System.currentTimeMillis() + delay;
                        }
                        mXmPlayerManager.pausePlayInMillis(triggerAtMillis);
                        TimingUtils.setTimingTime(triggerAtMillis);
                        initCountDownTimer();
                    }
                })
                .show();
    }

    /**
     * 初始化倒计时器
     */
    private void initCountDownTimer() {
        // Removing the previous ticker keeps only one loop posting; without it, picking a new
        // option would double the update rate.
        if (mTicker != null) {
            mHandler.removeCallbacks(mTicker);
        }
        mTickerStopped = false;
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped)
                    return;
                // 每秒更新一次UI
                mHandler.postDelayed(mTicker, 1000);
                displayTiming();
            }
        };
        mTicker.run();
    }

    /**
     * 显示计时
     */
    private void displayTiming() {
        long timingTime = TimingUtils.getTimingTime();
        long now = System.currentTimeMillis();
        long delta = timingTime - now;
        if (delta > 0) {// 计时还未到点
            String time = ToolUtil.formatTime(delta);
            mTextView.setText(time);
        } else {// 计时到点，恢复原有位置
            mTextView.setText(mDefaultValue);
            // Resets the option that is preselected the next time timing() opens the dialog.
            mTimingPosition = 0;
            if (mTicker != null) {
                mHandler.removeCallbacks(mTicker);
            }
        }
    }

}
