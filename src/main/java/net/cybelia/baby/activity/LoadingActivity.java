/*
 * Runs the app's start screen. On creation it refreshes the online config and awards check-in
 * points, then either shows a consent dialog or goes straight to the runtime permission flow. Once
 * that flow succeeds, loadSplashAD either shows a splash ad in the container or waits DELAY_TIME,
 * and both paths end in openMain. Permission outcomes arrive through two callback objects: one for
 * the first check and one for the system request result. Their dialogs request again, open app
 * settings or finish. mHandler holds the delayed open, and onDestroy clears it.
 */
package net.cybelia.baby.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import net.cybelia.baby.R;
import net.cybelia.baby.app.AlertDialog;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.util.LogUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.OnlineConfigAgent;
import net.cybelia.baby.util.PermissionUtils;
import net.cybelia.baby.util.PointsManager;

public class LoadingActivity extends BaseActivity implements SplashADListener {

    private FrameLayout mContainer;
    private SplashAD mSplashAD;
    private Handler mHandler = new Handler();
    /**
     * Wait in milliseconds before opening the main screen when no ad is shown: 2000 ms is two
     * seconds.
     */
    private static final long DELAY_TIME = 2000;
    private DialogInterface.OnClickListener mAgreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clearing the stored flag keeps the consent dialog from showing on later launches.
            mConfig.setDisplayPermissionUseInstructions(false);
            requestPermissions();
        }
    };
    private DialogInterface.OnClickListener mDisagreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Disagreeing closes this screen without requesting permissions or opening the main
            // screen.
            finish();
        }
    };
    /**
     * These permissions are checked and requested as one group. The callbacks receive the refused
     * ones as varargs.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        OnlineConfigAgent.getInstance().updateOnlineConfig();
        // This runs before the consent dialog, so check-in points are granted whether or not the
        // user later agrees.
        awardPointsForCheckIn();
        mContainer = (FrameLayout) this.findViewById(R.id.splashContainer);
        // The dialog appears only when both the stored flag and the constant are true. Otherwise
        // the permission flow starts at once.
        if (mConfig.getDisplayPermissionUseInstructions() && Constants.DISPLAY_PERMISSION_USE_INSTRUCTIONS) {
            showPermissionUseInstructions();
        } else {
            requestPermissions();
        }
    }

    private void showPermissionUseInstructions() {
        View permissionUseInstructionsView = mLayoutInflater
                .inflate(R.layout.permission_use_instructions, null, false);
        TextView instructionsText = (TextView) permissionUseInstructionsView
                .findViewById(R.id.textPermissionUseInstructions);
        final String servicesAgreement = getString(R.string.services_agreement);
        final String privacyPolicy = getString(R.string.privacy_policy);
        // The app name and both link labels are formatted into the text, and indexOf finds the
        // labels' positions below.
        String permissionUseInstructions = getString(R.string.permission_use_instructions,
                getString(R.string.app_name), servicesAgreement, privacyPolicy);
        SpannableStringBuilder builder = new SpannableStringBuilder(permissionUseInstructions);
        View.OnClickListener servicesAgreementListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalUtils.openWeb(LoadingActivity.this, servicesAgreement,
                        "http://www.docs-site.example/services_agreement.html", true);
            }
        };
        View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalUtils.openWeb(LoadingActivity.this, privacyPolicy,
                        "http://www.docs-site.example/privacy_policy.html", true);
            }
        };
        // The span covers the label's first occurrence. For example, a label found at index 10
        // with length 6 spans from 10 to 16.
        int servicesIndexOf = permissionUseInstructions.indexOf(servicesAgreement);
        int servicesEnd = servicesIndexOf + servicesAgreement.length();
        // The colour span is EXCLUSIVE_INCLUSIVE, so text inserted at its end would take the
        // colour. The click span below is EXCLUSIVE_EXCLUSIVE.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_pink)),
                servicesIndexOf, servicesEnd,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new Clickable(servicesAgreementListener, false), servicesIndexOf,
                servicesEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int privacyIndexOf = permissionUseInstructions.indexOf(privacyPolicy);
        int privacyEnd = privacyIndexOf + privacyPolicy.length();
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_pink)),
                privacyIndexOf, privacyEnd,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new Clickable(privacyPolicyListener, false), privacyIndexOf, privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        instructionsText.setText(builder);
        // Without LinkMovementMethod, the clickable spans in the TextView would not receive taps.
        instructionsText.setMovementMethod(LinkMovementMethod.getInstance());
        // The dialog cannot be cancelled, so the user must press agree or disagree. The back key
        // is ignored as well.
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.friend_hint)
                .setDialogView(permissionUseInstructionsView)
                .setButton1(R.string.disagree, mDisagreeListener)
                .setButton2(R.string.agree, mAgreeListener)
                .setDialogCancelable(false)
                .show();
    }

    private void requestPermissions() {
        // When canMakeSmores returns false, the permission check is skipped and the ad step runs
        // directly.
        if (PermissionUtils.canMakeSmores()) {
            PermissionUtils.checkMorePermissions(this, PERMISSIONS, mCheckPermissionCheckCallBack);
        } else {
            loadSplashAD();
        }
    }

    /**
     * onRequestPermissionsResult matches this code and ignores results with any other code.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;
    /**
     * Handles the check made before any system prompt in this flow.
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            loadSplashAD();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            // If the message is null, no dialog appears and the screen stays as it is.
            String message = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(),
                    permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            // Here the callback goes straight to the system request, and
            // mRequestPermissionCheckCallBack handles the outcome.
            PermissionUtils.requestMorePermissions(LoadingActivity.this,
                    PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    };
    /**
     * Handles the state after the system permission prompt returns.
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            loadSplashAD();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String message = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(),
                    permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            // A refusal marked "don't ask again" can only be undone in system settings, so this
            // dialog's button opens them.
            String message = PermissionUtils.getOpenAppPermissionMessage(getBaseContext(),
                    permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.open_permission, mOpenListener);
            }
        }
    };

    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.requestMorePermissions(LoadingActivity.this,
                    PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    };
    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.openAppSetting(LoadingActivity.this);
            // Finishing after opening settings means the next launch runs the whole check again.
            finish();
        }
    };
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The current state of PERMISSIONS is checked again instead of reading grantResults.
            PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS,
                    mRequestPermissionCheckCallBack);
        }
    }

    /**
     * Button1 is always the cancel button and finishes the screen. Button2 runs the caller's
     * listener with the caller's label.
     */
    private void showPermissionsDialog(String message, int textId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.request_permission_title)
                .setDialogMessage(message)
                .setButton1(R.string.cancel_permission, mCancelListener)
                .setButton2(textId, listener)
                .setDialogCancelable(false)
                .show();
    }

    /**
     * Back is ignored, so the user cannot leave during the consent, permission or ad steps.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    private void loadSplashAD() {
        // Both flags must be true to load an ad. If either is false, the delayed path still keeps
        // this screen up for DELAY_TIME.
        if (mDisplayAds && mOnlineDisplayAds) {
            mSplashAD = new SplashAD(this, "YOUR_APP_ID", "YOUR_SPLASH_POS_ID", this);
            if (mSplashAD != null) {
                // Results come back through the listener methods below: dismissal opens the main
                // screen at once, and no ad opens it after the delay.
                mSplashAD.fetchAndShowIn(mContainer);
                LogUtils.i(mTag, mSplashAD.toString());
            }
        } else {
            openMainForDelayed();
        }
    }

    @Override
    public void onADClicked() {
        LogUtils.i(mTag, "onADClicked");
        // Each ad click may earn points, subject to the config check in awardPointsForClickAds.
        awardPointsForClickAds();
    }

    @Override
    public void onADDismissed() {
        LogUtils.i(mTag, "onADDismissed");
        // Opens the main screen without the delay.
        openMain();
    }

    @Override
    public void onADPresent() {
        LogUtils.i(mTag, "onADPresent");
    }

    @Override
    public void onNoAD(AdError error) {
        LogUtils.i(mTag, "onNoAD");
        // When no ad arrives, the screen falls back to the same two-second delay as the ads-off
        // path.
        openMainForDelayed();
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        LogUtils.i(mTag, "onADTick:" + millisUntilFinished);
    }

    @Override
    public void onADExposure() {
        LogUtils.i(mTag, "onADExposure");
    }

    protected void awardPointsForClickAds() {
        // Awards 1 point when the config allows it. The config is marked only if the award
        // succeeds, so a failed award can be retried on a later click.
        if (mConfig.canAwardPointsForClickAds()) {
            if (PointsManager.getInstance().awardPoints(1)) {
                toast(getString(R.string.award_success, String.valueOf(1)));
                mConfig.setAwardPointsForClickAds();
            }
        }
    }

    protected void awardPointsForCheckIn() {
        // The first-launch branch grants 5 points only when the balance is 0 or less. For example,
        // a user who already has 3 points gets nothing here.
        if (!mConfig.getAwardPointsForFirst()) {
            if (PointsManager.getInstance().queryPoints() <= 0) {
                if (PointsManager.getInstance().awardPoints(5)) {
                    toast(getString(R.string.award_success, String.valueOf(5)));
                    mConfig.setAwardPointsForCheckIn();
                }
            }
            // The flag is set whatever the award outcome, so the first-launch branch runs once and
            // later launches take the 1-point check-in path.
            mConfig.setAwardPointsForFirst(true);
        } else if (mConfig.canAwardPointsForCheckIn()) {
            // Later launches grant 1 point only when the config allows it, and the config is
            // marked only on a successful award.
            if (PointsManager.getInstance().awardPoints(1)) {
                toast(getString(R.string.award_success, String.valueOf(1)));
                mConfig.setAwardPointsForCheckIn();
            }
        }
    }

    /**
     * The runnable is removed on destroy, so a recreated splash does not open the main screen twice.
     */
    private void openMainForDelayed() {
        // The runnable is posted on mHandler so that onDestroy can remove it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        }, DELAY_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Passes the flag false under the key extra_to_player to MainActivity.
        intent.putExtra("extra_to_player", false);
        startActivity(intent);
        // Finishing here keeps back from MainActivity from returning to this screen.
        finish();
    }
}
