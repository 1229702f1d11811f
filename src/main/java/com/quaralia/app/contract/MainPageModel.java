package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.core.net.ResponseCallback;

import java.util.List;

public interface MainPageModel {
    void loadMain(Context context, ResponseCallback cb);
    List<MainPageBean> getPages();
    /**
     * Takes the list together with a position, so both are set in one call.
     */
    void setPages(List<MainPageBean> pages, int position);
    void refreshMain(Context context, ResponseCallback cb);
    boolean isLoaded();
    int getPageCount();
    void loadMore(Context context, ResponseCallback cb);
    boolean hasMore();
}
