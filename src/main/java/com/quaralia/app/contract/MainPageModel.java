/*
 * loginPlatform, loginChat and refreshToken each take a Context and a raw ResponseCallback; the
 * menu list, menu index and two boolean checks are read or set synchronously.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.core.net.ResponseCallback;

import java.util.List;

public interface MainPageModel {
    void loginPlatform(Context context, ResponseCallback cb);
    List<MainPageBean> getMenus();
    void setMenus(List<MainPageBean> menus, int menuIndex);
    void loginChat(Context context, ResponseCallback cb);
    boolean isFromLogin();
    int getMenuIndex();
    void refreshToken(Context context, ResponseCallback cb);
    boolean checkFirstTime();
}
