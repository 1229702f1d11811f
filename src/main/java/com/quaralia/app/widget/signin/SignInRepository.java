/*
 * Data contract for sign-in: server time fetch with local ticking, today's records, location
 * submit, and upload of cached failed submissions.
 */
package com.quaralia.app.widget.signin;

import com.quaralia.core.net.ResponseCallback;

import java.util.List;

public interface SignInRepository {
    void fetchServerTime(ResponseCallback callback);

    void fetchRecords(ResponseCallback callback);

    void submitLocation(String response, ResponseCallback callback);

    void uploadCachedRecords();

    void addOneSecond();

    String getDateTime();

    List<SignInBean> getRecords();
}
