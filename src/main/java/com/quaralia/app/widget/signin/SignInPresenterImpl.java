/*
 * Drives the sign-in page. start sends queued records, then fetches the server time; on success it
 * shows the time and date, begins a once-a-second ticker on the main looper, and loads today's
 * records. The ticker advances the repository's clock locally and redisplays it, then reposts
 * itself, so the clock keeps running only while a single posted chain exists. handleLocationResult
 * submits a sign-in and reloads the records on success. stop ends the ticker, and the stopped flag
 * keeps a late server-time answer from restarting it.
 */
package com.quaralia.app.widget.signin;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;

/**
 * Presenter of the sign-in widget: uploads queued sign-ins, shows the server clock ticking each
 * second with today's records, and submits a picked location as a new sign-in.
 */
public class SignInPresenterImpl implements SignInPresenter {

    private final PageControl pageControl;
    private final SignInView view;
    private final SignInRepository repository;
    /**
     * Posting through the main looper runs the ticker on the UI thread, whichever thread started
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This flag is checked when the server time arrives, so an answer that lands after stop() does
     * not start the ticker again.
     */
    private boolean stopped;
    /**
     * The clock is never refetched: each tick adds one second to the last server time held by the
     * repository.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            repository.addOneSecond();
            view.showTime(repository.getDateTime());
            // The repost is timed from the end of this run, so the displayed clock can lag behind
            // real time over a long session.
            handler.postDelayed(this, 1000);
        }
    };

    public SignInPresenterImpl(PageControl pageControl, SignInView view) {
        this.pageControl = pageControl;
        this.view = view;
        // The repository is built from the hosting activity's intent.
        this.repository = new SignInRepositoryImpl(pageControl.getContext(), pageControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        stopped = false;
        // The queued upload starts without a callback and does not delay the time request.
        repository.uploadCachedRecords();
        pageControl.showLoading();
        repository.fetchServerTime(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String dateTime) {
                pageControl.hideLoading();
                // An empty time hides the loader and stops there, so neither the ticker nor the
                // records start.
                if (TextUtils.isEmpty(dateTime)) {
                    return;
                }
                view.showTime(dateTime);
                view.showDate(dateTime);
                // Removing the pending tick first means that calling start twice keeps one chain;
                // two chains would advance the clock two seconds each second.
                handler.removeCallbacks(ticker);
                if (!stopped) {
                    handler.postDelayed(ticker, 1000);
                }
                // Records load only after a successful time fetch.
                loadRecords();
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject data) {
                pageControl.hideLoading();
                pageControl.toast(message);
            }
        });
    }

    private void loadRecords() {
        repository.fetchRecords(new ResponseCallback<List<SignInBean>>() {
            @Override
            public void onSuccess(List<SignInBean> records) {
                // The list is taken from the repository, not from the callback's argument.
                view.showRecords(repository.getRecords());
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject data) {
                pageControl.toast(message);
            }
        });
    }

    @Override
    public void handleLocationResult(String result) {
        // An empty or null result sends no request and shows no loader.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        pageControl.showLoading();
        repository.submitLocation(result, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                pageControl.hideLoading();
                // Reloading makes the new sign-in appear in the list.
                loadRecords();
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject data) {
                pageControl.hideLoading();
                pageControl.toast(message);
            }
        });
    }

    @Override
    public void stop() {
        // Requests already in flight are not cancelled, and their callbacks still run.
        stopped = true;
        handler.removeCallbacks(ticker);
    }
}
