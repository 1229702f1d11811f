package com.quaralia.ui.component.lockfinger.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.lock.gesture.util.codes.RequestCodes;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;

/**
 * Fingerprint unlock screen. The splash opens it when the fingerprint lock is on; the security
 * settings open it for a result before the lock is switched. A matching fingerprint opens the
 * given main class (if any), returns RESULT_OK and closes. When the sensor locks out, the user
 * must log in again with the password. Back closes the screen without unlocking.
 */
public class FingerLoginActivity extends FrmBaseActivity {

    /** The sensor's own lock-out after too many mismatches (temporary and permanent). */
    private static final int ERROR_LOCKOUT = 7;
    private static final int ERROR_LOCKOUT_PERMANENT = 9;
    /** The listening was cancelled (by this screen going to the background). */
    private static final int ERROR_CANCELED = 5;

    private TextView statusTv;
    private String mainClassName;
    private CancellationSignal cancellationSignal;
    private boolean lockedOut;

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_finger_login_activity);
        pageControl.getNavigationBar().hide();
        mainClassName = getIntent().getStringExtra("mainClassName");
        TextView nameTv = (TextView) findViewById(R.id.tv_finger_name);
        nameTv.setText(AppConfig.getInstance().getUserInfo().optString("displayname"));
        statusTv = (TextView) findViewById(R.id.tv_finger_status);
        findViewById(R.id.tv_finger_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogHelper.showConfirmDialog(getActivity(), getString(R.string.prompt),
                        getString(R.string.finger_confirm_password_login), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppContext.getInstance().logout(getContext());
                            }
                        }, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        startListening();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopListening();
    }

    private void startListening() {
        if (lockedOut) {
            return;
        }
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
        if (!manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            // Nothing to check against: only the password login is left.
            showStatus(getString(R.string.finger_unavailable));
            return;
        }
        stopListening();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        showStatus(getString(R.string.finger_hint));
        manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                cancellationSignal = null;
                onUnlockSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                showStatus(getString(R.string.finger_mismatch));
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                showStatus(String.valueOf(helpString));
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                if (cancellationSignal == signal) {
                    cancellationSignal = null;
                }
                if (errMsgId == ERROR_CANCELED) {
                    return;
                }
                if (errMsgId == ERROR_LOCKOUT || errMsgId == ERROR_LOCKOUT_PERMANENT) {
                    onLockedOut();
                } else {
                    showStatus(TextUtils.isEmpty(errString) ? getString(R.string.finger_mismatch) : errString.toString());
                }
            }
        }, null);
    }

    private void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private void showStatus(String text) {
        if (statusTv != null) {
            statusTv.setText(text);
        }
    }

    /**
     * The sensor locked out: the lock cannot be passed any more, the user logs in again.
     */
    private void onLockedOut() {
        lockedOut = true;
        showStatus(getString(R.string.finger_locked_out));
        AlertDialogHelper.showAlert(this, getString(R.string.prompt), getString(R.string.finger_locked_out), false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppContext.getInstance().logout(getContext());
                    }
                });
    }

    /**
     * Opens the main class when one was given, then returns RESULT_OK. A class that cannot be
     * found is only printed; the screen still closes with RESULT_OK.
     */
    private void onUnlockSuccess() {
        try {
            if (!TextUtils.isEmpty(mainClassName)) {
                startActivity(new Intent(this, Class.forName(mainClassName)));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Opens the unlock screen; after a match it opens mainClass.
     */
    public static void go(Context context, Class mainClass) {
        Intent intent = new Intent(context, FingerLoginActivity.class);
        intent.putExtra("mainClassName", mainClass.getName());
        context.startActivity(intent);
    }

    /**
     * Opens the unlock screen for a result (RequestCodes.FINGER_TOGGLE); RESULT_OK after a match.
     */
    public static void startForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FingerLoginActivity.class), RequestCodes.FINGER_TOGGLE);
    }
}
