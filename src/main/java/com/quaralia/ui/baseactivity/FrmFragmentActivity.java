package com.quaralia.ui.baseactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quaralia.ui.R;

/**
 * A page that only hosts one fragment: go(context, FragmentClass[, arguments]) opens it with the
 * fragment, which brings its own navigation bar, so this page's bar stays hidden.
 */
public class FrmFragmentActivity extends FrmBaseActivity {

    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARGUMENTS = "arguments";

    public static void go(Context context, Class<? extends Fragment> fragmentClass) {
        go(context, fragmentClass, null);
    }

    public static void go(Context context, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        Intent intent = new Intent(context, FrmFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        if (arguments != null) {
            intent.putExtra(EXTRA_ARGUMENTS, arguments);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setToolbarVisible(false);
        setLayout(R.layout.frm_fragment_activity);

        String className = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (className == null) {
            finish();
            return;
        }
        // After a re-creation the fragment manager has restored the fragment already.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, className, getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().replace(R.id.frm_fragment_container, fragment).commit();
        }
    }
}
