/*
 * Shows the current track as a turntable: a round cover that spins during playback and a needle
 * that swings onto and off it, plus a seek bar, transport buttons, download, sleep timer and play
 * list. Transport clicks go to the shared XmPlayerManager, and the screen mostly follows the
 * player through the status listener registered in onCreate and removed in onDestroy, whose
 * callbacks call play() and pause() to drive the animations. initPlayer fills the header from
 * PlayManager's playing track and stores a per-album play record off the main thread. The cover
 * animator must exist before the first play() or pause(), which onCreate ensures.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;
import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import net.cybelia.baby.R;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.litepal.PlayRecord;
import net.cybelia.baby.util.DownloadUtils;
import net.cybelia.baby.util.GaussianBlurUtil;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.PlayManager;
import net.cybelia.baby.util.TimingManager;
import net.cybelia.baby.util.ToolUtil;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PlayerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Rebuilt by every initNeedleAnimation call, so it always holds the swing for the latest play
	 * or pause.
	 */
	private ObjectAnimator mAniNeedle;

	private View mGroupPlayer;
	private TextView mTextAlbumTitle;
	private SeekBar mSeekControlBar;
	private ImageButton mBtnPreSound;
	private ImageButton mBtnPlayOrPause;
	private ImageButton mBtnNextSound;
	private TextView mBtnDownload;
	private TextView mBtnTiming;
	private TextView mBtnPlayList;
	private TextView mTextCurrentTime;
	private TextView mTextDuration;
	private ProgressBar mProgressControlBar;
	private ImageButton mBtnBack;

	private TextView mTextTitle;
	private TextView mTextTrackCount;
	private TextView mTextFansCount;
	private TextView mTextAlbumDesc;
	private CircleImageView mImageSoundCover;
	private ImageView mImageNeedle;

	/**
	 * Length of one needle swing in milliseconds; play() starts the cover only after this swing
	 * ends.
	 */
	private static final long NEEDLE_TIME = 500;
	/**
	 * One full cover turn takes 20 seconds, and a linear interpolator keeps the speed even.
	 */
	private static final long ROTATE_TIME = 20000;
	/**
	 * Repeat count large enough that the cover keeps turning for any realistic listening session.
	 */
	private static final int ROTATE_COUNT = 10000000;
	private static final int PAUSE_NEEDLE_DEGREES = 0;
	private static final int NEEDLE_DEGREES = -30;
	/**
	 * Pixel size read from a dimension resource, used both as the needle's rotation pivot (x and
	 * y) and to offset its position in the layout listener.
	 */
	private int mAnimationNeedleTranslationXY;
	private ObjectAnimator mCoverAnimation;

	private XmPlayerManager mXmPlayerManager;
	/**
	 * Last cover angle reported by the animator's update listener, so pause() can rebuild the
	 * animator to resume from this angle.
	 */
	private float mCoverRotation;
	/**
	 * Playback position in milliseconds from the latest onPlayProgress, stored with the play
	 * record.
	 */
	private int mCurrPos = 0;
	private TimingManager mTimingManager;

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Example: a 200 px wide needle with an offset of 40 gives translationX 60 and
			// translationY -40, moving the pivot point (40, 40) toward the cover.
			float translationX = mImageNeedle.getWidth() / 2 - mAnimationNeedleTranslationXY;
			float translationY = -mAnimationNeedleTranslationXY;
			ViewHelper.setTranslationX(mImageNeedle, translationX);
			ViewHelper.setTranslationY(mImageNeedle, translationY);
			// Runs once per registration; onConfigurationChanged adds it again so the offset is
			// reapplied after a new layout.
			mImageNeedle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	};

	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags seek; progress set by onPlayProgress would otherwise seek back into
			// the track.
			if (fromUser) {
				// The bar works in percent: progress 50 on a 240000 ms track seeks to 120000 ms.
				mXmPlayerManager.seekTo(progress * mXmPlayerManager.getDuration() / 100);
			}
		}
	};

	private IXmPlayerStatusListener mXmPlayerStatusListener = new IXmPlayerStatusListener() {
		@Override
		public boolean onError(XmPlayerException exception) {
			// Hides the buffering spinner, which would otherwise stay up after a failed load.
			mProgressControlBar.setVisibility(View.GONE);
			pause();
			toast(R.string.play_error);
			return false;
		}

		@Override
		public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
			// A new track refreshes the header and writes a play record for it, from its start.
			mCurrPos = 0;
			initPlayer();
		}

		@Override
		public void onSoundPrepared() {
			// The seek bar is disabled while buffering and enabled again here or in
			// onBufferingStop.
			mSeekControlBar.setEnabled(true);
			mProgressControlBar.setVisibility(View.GONE);
		}

		@Override
		public void onSoundPlayComplete() {
			pause();
		}

		@Override
		public void onPlayStop() {
			mBtnPlayOrPause.setImageResource(R.drawable.ic_play_selector);
			pause();
		}

		@Override
		public void onPlayStart() {
			play();
		}

		@Override
		public void onPlayProgress(int currPos, int duration) {
			mCurrPos = currPos;
			mTextCurrentTime.setText(ToolUtil.formatTime(currPos));
			mTextDuration.setText(ToolUtil.formatTime(duration));
			// A zero duration sets progress 0 and avoids dividing by zero before the length is
			// known.
			if (duration == 0) {
				mSeekControlBar.setProgress(duration);
			} else {
				// Example: 30000 ms into a 120000 ms track gives 25.
				mSeekControlBar.setProgress(currPos * 100 / duration);
			}
		}

		@Override
		public void onPlayPause() {
			pause();
		}

		@Override
		public void onBufferProgress(int percent) {
			// The buffered percentage goes straight into the 0 to 100 range the seek bar uses.
			mSeekControlBar.setSecondaryProgress(percent);
		}

		@Override
		public void onBufferingStop() {
			mSeekControlBar.setEnabled(true);
			mProgressControlBar.setVisibility(View.GONE);
		}

		@Override
		public void onBufferingStart() {
			mSeekControlBar.setEnabled(false);
			mProgressControlBar.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		mGroupPlayer = findViewById(R.id.groupPlayer);
		mTextAlbumTitle = (TextView) findViewById(R.id.textAlbumTitle);
		mSeekControlBar = (SeekBar) findViewById(R.id.seekControlBar);
		mBtnPreSound = (ImageButton) findViewById(R.id.btnPreSound);
		mBtnPlayOrPause = (ImageButton) findViewById(R.id.btnPlayOrPause);
		mBtnNextSound = (ImageButton) findViewById(R.id.btnNextSound);
		mBtnDownload = (TextView) findViewById(R.id.btnDownload);
		mBtnTiming = (TextView) findViewById(R.id.btnTiming);
		mBtnPlayList = (TextView) findViewById(R.id.btnPlayList);
		mProgressControlBar = (ProgressBar) findViewById(R.id.progressControlBar);
		mTextCurrentTime = (TextView) findViewById(R.id.textCurrentTime);
		mTextDuration = (TextView) findViewById(R.id.textDuration);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mTextTrackCount = (TextView) findViewById(R.id.textTrackCount);
		mTextFansCount = (TextView) findViewById(R.id.textFansCount);
		mTextAlbumDesc = (TextView) findViewById(R.id.textAlbumDesc);
		mImageSoundCover = (CircleImageView) findViewById(R.id.imageSoundCover);
		mImageNeedle = (ImageView) findViewById(R.id.imageNeedle);

		// Marquee scrolling only runs on a focused view, hence the focus settings.
		mTextTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mTextTitle.setFocusable(true);
		mTextTitle.setFocusableInTouchMode(true);

		mAnimationNeedleTranslationXY = getResources().getDimensionPixelSize(R.dimen.animation_needle_translation_xy);

		mSeekControlBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		// The cover animator is built before initPlayer and play()/pause(), which use it and start
		// from angle 0.
		initCoverAnimation(0.0f);
		initNeedleAnimation(NEEDLE_DEGREES);

		initPlayer();

		mBtnBack.setOnClickListener(this);
		mXmPlayerManager = XmPlayerManager.getInstance(getBaseContext());
		mXmPlayerManager.addPlayerStatusListener(mXmPlayerStatusListener);
		mImageNeedle.setOnClickListener(this);
		mBtnPreSound.setOnClickListener(this);
		mBtnPlayOrPause.setOnClickListener(this);
		mBtnNextSound.setOnClickListener(this);
		mBtnDownload.setOnClickListener(this);
		mBtnTiming.setOnClickListener(this);
		mBtnPlayList.setOnClickListener(this);

		// Matches the turntable to the player's state when the screen opens, since no start or
		// pause callback may arrive.
		if (mXmPlayerManager.isPlaying()) {
			play();
		} else {
			pause();
		}

		// Built after the click listeners, but onDestroy relies on it being set.
		mTimingManager = TimingManager.getInstance(this, mBtnTiming);

		mImageNeedle.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		// 更新播放记录
		EventBus.getDefault().post("event_play_record_change");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the listener stops player callbacks from touching this screen's views after it
		// is gone.
		mXmPlayerManager.removePlayerStatusListener(mXmPlayerStatusListener);
		mTimingManager.destroy();
		// The cover turns for as long as playback lasts, so it is stopped with the screen.
		mCoverAnimation.cancel();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mImageNeedle.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}

	private void savePlayRecord(final Track track) {
		// Read here on the main thread, where onPlayProgress writes it.
		final int currPos = mCurrPos;
		Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(Subscriber<? super Boolean> subscriber) {
				// Stays false for a missing album or an album id of zero or less, and then no
				// event is posted.
				boolean isSaved = false;
				final SubordinatedAlbum album = track.getAlbum();
				if (track != null && album != null) {
					long albumId = album.getAlbumId();
					if (albumId > 0) {
						String albumName = album.getAlbumTitle();
						String coverUrl = album.getCoverUrlLarge();
						long trackId = track.getDataId();
						String trackName = track.getTrackTitle();
						// Only one record is kept per album: an existing row for the albumId is
						// overwritten with this track and position, otherwise a new row is saved.
						boolean isExist = DataSupport.isExist(PlayRecord.class, "albumId = ?",
								String.valueOf(albumId));
						long time = System.currentTimeMillis();
						PlayRecord playRecord = new PlayRecord(albumId, albumName, coverUrl, trackId, trackName,
								currPos, time);
						if (!isExist) {
							isSaved = playRecord.save();
						} else {
							// updateAll returns the number of rows changed, so saving counts as
							// successful when any row matched.
							isSaved = playRecord.updateAll("albumId = ?", String.valueOf(albumId)) > 0;
						}
					}
				}
				subscriber.onNext(isSaved);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean isSaved) {
						if (isSaved) {
							EventBus.getDefault().post("event_play_record_change");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Buttons only command the player; the icon and animations change when the status listener
		// reports the new state.
		if (v == mBtnPreSound) {
			mXmPlayerManager.playPre();
		} else if (v == mBtnPlayOrPause || v == mImageNeedle) {
			if (mXmPlayerManager.isPlaying()) {
				mXmPlayerManager.pause();
			} else {
				mXmPlayerManager.play();
			}
		} else if (v == mBtnNextSound) {
			mXmPlayerManager.playNext();
		} else if (v == mBtnDownload) {
			// The track is captured as final so the success callback can record that same track
			// even if playback has moved on.
			final Track track = PlayManager.getPlayingTrack(getBaseContext());
			if (track != null) {
				XmlyDownloadManager.downloadSingleTrack(track.getDataId(), new IDoSomethingProgress<AddDownloadException>() {

					@Override
					public void begin() {
					}

					@Override
					public void success() {
						toast(R.string.download_success);
						DownloadUtils.addDownload(track);
					}

					@Override
					public void fail(AddDownloadException e) {
						toast(R.string.download_failure);
					}
				});
			}
		} else if (v == mBtnBack) {
			finish();
		} else if (v == mBtnTiming) {
			mTimingManager.timing();
		} else if (v == mBtnPlayList) {
			Track track = PlayManager.getPlayingTrack(getBaseContext());
			// The play list opens only while a track is playing.
			if (track != null) {
				PlayListActivity.open(this);
			}
		}
	}

	private void initPlayer() {
		// Does nothing when no track is playing, leaving the header as it was.
		Track track = PlayManager.getPlayingTrack(getBaseContext());
		if (track != null) {
			// Called from onCreate and on every sound switch, so each visit and each new track
			// updates the album's play record.
			savePlayRecord(track);
			String trackTitle = track.getTrackTitle();
			// A track without an album, like one without an announcer, shows an empty name.
			String albumName = track.getAlbum() == null ? "" : track.getAlbum().getAlbumTitle();
			String uri = track.getCoverUrlLarge();
			// The track count label is filled from the comment count and the fans label from the
			// favorite count.
			int trackCount = track.getCommentCount();
			int fansCount = track.getFavoriteCount();
			String nickname = track.getAnnouncer() == null ? "" : track.getAnnouncer().getNickname();
			mTextAlbumTitle.setText(albumName);
			mTextTitle.setText(trackTitle);
			mTextTrackCount.setText(getString(R.string.track_count, trackCount));
			mTextFansCount.setText(getString(R.string.fans_count, fansCount));
			GlideDisplayUtils.display(getBaseContext(), mImageSoundCover, uri);
			mTextAlbumDesc.setText(nickname);
		}
	}

	private void initCoverAnimation(float fromDegrees) {
		// Rotates from the given angle through one full turn, so after a pause the cover continues
		// from mCoverRotation rather than snapping back to zero.
		mCoverAnimation = ObjectAnimator.ofFloat(mImageSoundCover, "rotation", fromDegrees, fromDegrees + 360);
		mCoverAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mCoverRotation = (Float) animation.getAnimatedValue("rotation");
			}
		});
		mCoverAnimation.setDuration(ROTATE_TIME);
		mCoverAnimation.setInterpolator(new LinearInterpolator());
		mCoverAnimation.setRepeatCount(ROTATE_COUNT);
	}

	private void initNeedleAnimation(float fromDegrees) {
		// Runs from fromDegrees to NEEDLE_DEGREES - fromDegrees. From NEEDLE_DEGREES (-30) it ends
		// at 0, swinging onto the record; from PAUSE_NEEDLE_DEGREES (0) it ends at -30, swinging
		// off. Only these two start values give a swing between the same two positions.
		mAniNeedle = ObjectAnimator.ofFloat(mImageNeedle, "rotation", fromDegrees, NEEDLE_DEGREES - fromDegrees)
				.setDuration(NEEDLE_TIME);
		// The pivot sits at the needle's offset point, so the swing turns around that point rather
		// than the view's center.
		ViewHelper.setPivotX(mImageNeedle, mAnimationNeedleTranslationXY);
		ViewHelper.setPivotY(mImageNeedle, mAnimationNeedleTranslationXY);
	}

	public void play() {
		mBtnPlayOrPause.setImageResource(R.drawable.ic_pause_selector);
		// Swing from -30 to 0 puts the needle on the record.
		initNeedleAnimation(NEEDLE_DEGREES);
		AnimatorSet set = new AnimatorSet();
		// The cover starts turning only after the 500 ms needle swing finishes.
		set.play(mCoverAnimation).after(mAniNeedle);
		set.start();
	}

	public void pause() {
		mBtnPlayOrPause.setImageResource(R.drawable.ic_play_selector);
		// Swing from 0 to -30 lifts the needle off the record, started at once with no wait.
		initNeedleAnimation(PAUSE_NEEDLE_DEGREES);
		mAniNeedle.start();
		// Clearing repeats and duration before cancel makes the cover stop where it is;
		// initCoverAnimation then builds a fresh animator from mCoverRotation, since this one has
		// been altered.
		mCoverAnimation.setRepeatCount(0);
		mCoverAnimation.setDuration(0);
		mCoverAnimation.cancel();
		initCoverAnimation(mCoverRotation);
	}

	public void setBackgroundResource(Bitmap bitmap) {
		// Blurs the given bitmap into a drawable used as the player group's background.
		mGroupPlayer.setBackground(GaussianBlurUtil.BoxBlurFilter(getBaseContext(), bitmap));
	}

	/**
	 * Starts this screen with a plain intent and no extras; the content comes from the player's
	 * current track.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, PlayerActivity.class);
		context.startActivity(intent);
	}

}
