/*
 * Walks the user through drawing a lock pattern twice, then stores it. The pattern listener drives
 * a small state machine. A first drawing of at least four cells is copied into firstPattern and
 * shown on the indicator, a shorter one is rejected, and every later drawing is compared with that
 * copy. updateStatus sets the message text and colour from the PatternStage. On a match it saves
 * the pattern's bytes under the gesture key and finishes with RESULT_OK. The reset button returns
 * to the first step, and Back finishes with RESULT_CANCELED.
 */
package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.util.lockpattern.gesture.GestureUtils;
import com.quaralia.ui.util.lockpattern.gesture.storage.GestureStorage;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockpattern.widget.LockPatternIndicator;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class CreateGestureActivity extends FrmBaseActivity {

    private LockPatternView patternView;
    private TextView messageTv, resetBtn;

    private LockPatternIndicator indicator;

    /**
     * Null while the user is still drawing the first pattern, and non-null once the flow has moved
     * to the confirmation step.
     */
    private List<LockPatternView.Cell> firstPattern = null;

    private GestureStorage gestureStore;

    /**
     * Each stage pairs a message string resource with a text colour resource, which updateStatus
     * applies before handling the stage itself.
     */
    private enum PatternStage {

        DEFAULT(R.string.create_gesture_default, R.color.text_black), CORRECT(R.string.create_gesture_correct,
            R.color.text_black), LESSERROR(R.string.create_gesture_less_error, R.color.red_warning), CONFIRMERROR(
                    R.string.create_gesture_confirm_error,
                    R.color.red_warning), CONFIRMCORRECT(R.string.create_gesture_confirm_correct, R.color.text_black);

        private int textRes;
        private int colorRes;

        private PatternStage(int textRes, int colorRes) {
            this.textRes = textRes;
            this.colorRes = colorRes;
        }
    }

    @Override
    public void onBackPressed() {
        onNbBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_create_gesture_activity);
        setTitle(getResources().getString(R.string.create_gesture_title));
        indicator = (LockPatternIndicator) findViewById(R.id.lockPatterIndicator);
        patternView = (LockPatternView) findViewById(R.id.lockPatternView);
        resetBtn = (TextView) findViewById(R.id.resetBtn);
        messageTv = (TextView) findViewById(R.id.messageTv);
        setupListeners();
    }

    private void setupListeners() {
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing firstPattern sends the next drawing back through the minimum-length
                // check as a fresh first attempt.
                firstPattern = null;
                indicator.reset();
                updateStatus(PatternStage.DEFAULT, null);
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
            }
        });
        gestureStore = GestureStorage.getInstance(this);
        patternView.setOnPatternListener(patternListener);
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // Example: with no first pattern, a 3-cell drawing gives LESSERROR and leaves
            // firstPattern null. A 5-cell drawing becomes firstPattern. Once firstPattern is set,
            // length is not checked again.
            if (firstPattern == null && pattern.size() >= 4) {
                // Keeps its own copy of the list passed in, so the later comparison does not
                // depend on that list staying unchanged.
                firstPattern = new ArrayList<>(pattern);
                updateStatus(PatternStage.CORRECT, pattern);
            } else if (firstPattern == null && pattern.size() < 4) {
                updateStatus(PatternStage.LESSERROR, pattern);
            } else if (firstPattern != null) {
                // List.equals needs the same length and pairwise-equal cells in the same order.
                // The same cells drawn in another order count as a mismatch. On a mismatch
                // firstPattern is kept, so only the confirmation has to be redrawn.
                if (firstPattern.equals(pattern)) {
                    updateStatus(PatternStage.CONFIRMCORRECT, pattern);
                } else {
                    updateStatus(PatternStage.CONFIRMERROR, pattern);
                }
            }
        }

        @Override
        public void onPatternCleared() {
            patternView.clearPattern();
            patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }
    };

    /**
     * Writes under the same key that GestureLoginActivity reads back when it checks a drawing.
     */
    private void saveGesture(List<LockPatternView.Cell> pattern) {
        byte[] bytes = GestureUtils.toBytes(pattern);
        gestureStore.saveBytes(GestureUtils.getGestureKey(), bytes);
    }

    private void returnResult() {
        setResult(RESULT_OK);
        finish();
    }

    private void updateIndicator() {
        if (firstPattern == null) {
            return;
        }
        indicator.setIndicator(firstPattern);
    }

    private void updateStatus(PatternStage status, List<LockPatternView.Cell> pattern) {
        messageTv.setTextColor(getResources().getColor(status.colorRes));
        messageTv.setText(status.textRes);

        switch (status) {
            case DEFAULT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CORRECT:
                updateIndicator();
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case LESSERROR:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                patternView.showErrorFor(600L);
                break;
            case CONFIRMCORRECT:
                // Here pattern is the confirming drawing, which equals firstPattern. Saving comes
                // before returnResult finishes the activity.
                saveGesture(pattern);
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                returnResult();
                break;
        }
    }

    /**
     * 跳转到创建手势密码界面
     * 
     * @param activity
     */
    public static void go(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CreateGestureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到创建手势密码界面
     * 
     * @param fragment
     */
    public static void go(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CreateGestureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * onBackPressed also routes here, so the caller gets RESULT_CANCELED for both the hardware
     * Back key and the navigation bar's back.
     */
    @Override
    public void onNbBack() {
        setResult(RESULT_CANCELED);
        super.onNbBack();
    }
}
