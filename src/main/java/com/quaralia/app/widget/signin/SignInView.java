/*
 * Display calls the presenter makes on SignInActivity: clock, date, records, layout visibility.
 */
package com.quaralia.app.widget.signin;

import java.util.List;

public interface SignInView {
    void showTime(String time);

    void showDate(String date);

    void showRecords(List<SignInBean> records);

    void showContent(boolean isShow);
}
