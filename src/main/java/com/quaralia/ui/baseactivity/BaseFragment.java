/*
 * Gives fragments the same page machinery as the app's activities. onCreateView builds a
 * DefaultPageControl from the fragment and returns that control's view. The lifecycle callbacks
 * and permission results are then forwarded to it, and the helpers hand title, layout, views,
 * toasts and loading to it. setLayout, findViewById, setTitle and the navigation getters do not
 * check for null, so they need onCreateView to have run; toast and the loading helpers do nothing
 * before it.
 */
package com.quaralia.ui.baseactivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.ui.baseactivity.control.DefaultPageControl;
import com.quaralia.ui.baseactivity.control.NavigationBar;
import com.quaralia.ui.baseactivity.control.NavigationView;
import com.quaralia.ui.baseactivity.control.PageControl;

/**
 * Base of the app's fragments: like FrmBaseActivity, it hands its page to a DefaultPageControl
 * (built in onCreateView, with its own navigation bar unless argument pageStyle is -1) and takes
 * the bar's events. Back closes the host activity.
 */
public abstract class BaseFragment extends Fragment implements NavigationBar.NavigationListener {

    /**
     * Stays null until onCreateView runs; subclasses may reach the control directly.
     */
    public PageControl pageControl;

    /** The host activity, set when the fragment is attached. */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreateView, so subclasses can use it while building their page.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new control is built on every onCreateView, so a view re-created after onDestroyView
        // gets a fresh one.
        pageControl = new DefaultPageControl(this, this);
        return pageControl.createView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageControl != null) {
            pageControl.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageControl != null) {
            pageControl.onPause();
        }
    }

    @Override
    public void onStop() {
        // The control is stopped here, and destroyed below, before the superclass callback runs;
        // resume and pause forward after it.
        if (pageControl != null) {
            pageControl.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (pageControl != null) {
            pageControl.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pageControl != null) {
            pageControl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Fills the page's content area with the layout and binds the fragment's views.
     */
    public void setLayout(int layoutId) {
        // Throws NullPointerException if called before onCreateView, because pageControl is not
        // checked here.
        pageControl.setLayout(layoutId);
    }

    public View findViewById(int id) {
        return pageControl.findViewById(id);
    }

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    public void setTitle(@StringRes int titleId) {
        // getString needs the fragment to be attached to resolve the resource.
        pageControl.setTitle(getString(titleId));
    }

    public NavigationBar.NavigationViewHolder getNbViewHolder() {
        return pageControl.getNavigationBar().getViewHolder();
    }

    public NavigationView getNavigationView() {
        return pageControl.getNavigationView();
    }

    public void toast(String msg) {
        if (pageControl != null) {
            pageControl.toast(msg);
        }
    }

    public void showLoading(String message) {
        if (pageControl != null) {
            pageControl.showLoadingMessage(message);
        }
    }

    public void hideLoading() {
        if (pageControl != null) {
            pageControl.hideLoading();
        }
    }

    @Override
    public void onNbBack() {
        // getActivity is null once the fragment is detached; back then does nothing.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The other bar events do nothing here; subclasses override the ones they handle.
     */
    @Override
    public void onNbLeft(View view) {
    }

    @Override
    public void onNbRight(View v, int position) {
    }

    @Override
    public void onNbSearch(String key) {
    }

    @Override
    public void onNbSearchClear() {
    }

    @Override
    public void onNbTitle(View v) {
    }
}
