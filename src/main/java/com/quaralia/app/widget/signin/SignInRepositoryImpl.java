/*
 * Keeps the sign-in data for one screen: the server date-time string, today's records, and a queue
 * of sign-ins that failed to send. The queue is stored as JSON in AppConfig under a per-login key
 * so it survives a restart. fetchServerTime must succeed before fetchRecords, addOneSecond or
 * submitLocation are useful, because all of them read dateTime. submitLocation encrypts one entry
 * and sends it, queuing the record on failure. uploadCachedRecords resends the whole queue and
 * drops what was sent once the server accepts it.
 */
package com.quaralia.app.widget.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.util.security.AesUtil;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInRepositoryImpl implements SignInRepository {
    /**
     * Today's records. The same list object is cleared and refilled by fetchRecords and handed out
     * by getRecords, so anyone holding it sees the updates.
     */
    private List<SignInBean> records;
    /**
     * Failed sign-ins waiting for upload, mirrored to the cache entry under cacheKey.
     */
    private List<SignInBean> pendingRecords;
    private String cacheKey;
    private Gson gson;
    private Context context;
    /**
     * "date time" as sent by the server, e.g. "<date> 08:30:15"; null until fetchServerTime
     * succeeds.
     */
    private String dateTime;
    /**
     * Device id, put in parentheses at the end of every location string.
     */
    private String fallbackLocation;
    private String restUrl;
    /**
     * Comes from intent extra key2, while key1 goes to cipherIv; both are used as raw bytes for
     * AES.
     */
    private String cipherKey;
    private String cipherIv;


    public SignInRepositoryImpl(Context ctx, Intent intent) {
        context = ctx;
        records = new ArrayList<>();
        pendingRecords = new ArrayList<>();
        fallbackLocation = DeviceUtil.getDeviceId(context);
        cacheKey = AppConfig.getInstance().getUserInfo().optString("loginid") + "_kaoqindata";
        gson = new Gson();
        restUrl = intent.getStringExtra("rest-url");
        cipherIv = intent.getStringExtra("key1");
        cipherKey = intent.getStringExtra("key2");
        // Loading in the constructor makes queued records from an earlier session available to the
        // first uploadCachedRecords call.
        loadCache();
    }

    private void loadCache() {
        String cacheJson = AppConfig.getConfigValue(cacheKey);
        // Gson returns null for a missing cache value, hence the null check.
        List<SignInBean> templist = gson.fromJson(cacheJson, new TypeToken<List<SignInBean>>() {
        }.getType());
        if (templist != null) {
            pendingRecords.addAll(templist);
        }
    }

    // Advances an "HH:mm:ss" time, carrying into minutes and hours, and zero-pads each part.
    private String addSecondsToTime(String startTime, int secondsToAdd) {
        String times[] = startTime.split(":");
        int hour = Integer.parseInt(times[0]);
        int min = Integer.parseInt(startTime.split(":")[1]);
        int sec = Integer.parseInt(startTime.split(":")[2]);

        // Worked for one second: "12:34:59" reaches 60 seconds and, with minute 34, becomes
        // "12:35:00". "09:59:59" also carries the minute, since 1 + 59 = 60, giving "10:00:00".
        // Otherwise only the seconds grow by one.
        if (sec + secondsToAdd == 60) {
            if (secondsToAdd + min == 60) {
                sec = 0;
                min = 0;
                hour++;
            } else {
                min++;
                sec = 0;
            }
        } else {
            sec = sec + 1;
        }

        // Each padding block below rebuilds the whole string, so hour 8, minute 5 and second 9 end
        // as "08:05:09", built by the last block.
        String endTime = hour + "";
        endTime += ":" + min;
        endTime += ":" + sec;

        if (sec < 10) {
            endTime = hour + "";
            endTime += ":" + min;
            endTime += ":" + "0" + sec;
        }
        if (min < 10) {
            endTime = hour + "";
            endTime += ":" + "0" + min;
            if (sec < 10) {
                endTime += ":" + "0" + sec;
            } else {
                endTime += ":" + sec;
            }
        }

        if (hour < 10) {
            endTime = "0" + hour + "";
            if (min < 10) {
                endTime += ":" + "0" + min;
            } else {
                endTime += ":" + min;
            }
            if (sec < 10) {
                endTime += ":" + "0" + sec;
            } else {
                endTime += ":" + sec;
            }
        }
        return endTime;
    }

    @Override
    public String getDateTime() {
        return dateTime;
    }

    @Override
    public List<SignInBean> getRecords() {
        return records;
    }

    @Override
    public void uploadCachedRecords() {
        // An empty queue sends nothing.
        if (pendingRecords.size() > 0) {
            JsonObject attendObj = new JsonObject();
            // Each queued bean is serialised whole into the attendlocation array.
            JsonArray attendInfo = new JsonParser().parse(gson.toJson(pendingRecords)).getAsJsonArray();
            attendObj.add("attendlocation", attendInfo);
            // AES-encrypted with key1 as IV and key2 as key, then Base64-encoded
            String enPwd = Base64.encodeToString(AesUtil.encrypt(attendObj.toString().getBytes(),
                    cipherIv.getBytes(), new SecretKeySpec(cipherKey.getBytes(), "AES")), Base64.DEFAULT);
            Call<ResponseBody> handle = SignInRequests.submitAttendance(restUrl, enPwd);
            // Snapshot of what is being sent. Records queued by a failing submitLocation while
            // this request runs are not in it, so they stay queued after success.
            final List<SignInBean> sentRecords = new ArrayList<>(pendingRecords);
            SimpleRequest request = new SimpleRequest(context, handle, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject dataObj) {
                    // Memory and cache drop the sent records together so a restart does not upload
                    // the same records again.
                    pendingRecords.removeAll(sentRecords);
                    if (pendingRecords.isEmpty()) {
                        AppConfig.deleteConfigValue(cacheKey);
                    } else {
                        AppConfig.setConfigValue(cacheKey, gson.toJson(pendingRecords));
                    }
                }

                // On failure, queue and cache are left as they are, to be tried again on the next
                // call.
                @Override
                public void onFailure(int code, String msg, JsonObject dataObj) {

                }
            });
            request.call();
        }
    }

    @Override
    public void submitLocation(String response, ResponseCallback callback) {
        try {
            // Without a usable locations array, the record is just the parenthesised device id.
            String location = "(" + fallbackLocation + ")";
            JSONObject result = new JSONObject(response);
            // A missing "locations" key, or an empty array at getJSONObject(0), throws
            // JSONException; nothing is sent and callback gets onFailure with code 0.
            if (result.get("locations") instanceof JSONArray) {
                JSONObject firstObj = result.getJSONArray("locations").getJSONObject(0);
                // The entry reads address, name, the signin_near text, then the parenthesised
                // device id.
                location = firstObj.optString("address") + firstObj.optString("name") + context.getString(R.string.signin_near) + location;
            }
            SignInBean bean = new SignInBean();
            bean.attendlocation = location;
            // The time comes from the server clock kept in dateTime, not from the device clock.
            bean.attendtime = dateTime;

            JsonArray attendInfo = new JsonArray();
            JsonObject attendObj = new JsonObject();
            attendObj.addProperty("location", location);
            // The sent entry carries an empty time; the bean's time is used only if the record is
            // queued.
            attendObj.addProperty("time", "");
            attendInfo.add(attendObj);
            JsonObject attendList = new JsonObject();
            attendList.add("attendlocation", attendInfo);
            String enPwd = Base64.encodeToString(AesUtil.encrypt(attendList.toString().trim().getBytes(),
                    cipherIv.getBytes(), new SecretKeySpec(cipherKey.getBytes(), "AES")), Base64.DEFAULT);
            Call<ResponseBody> handle = SignInRequests.submitAttendance(restUrl, enPwd);
            SimpleRequest request = new SimpleRequest(context, handle, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject dataObj) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(int code, String msg, JsonObject dataObj) {
                    // Keep the failed record locally so it can be uploaded later
                    int resultCode = 0;
                    // The record is queued only when both time and location are set; dateTime is
                    // null before the server time arrives.
                    if (!TextUtils.isEmpty(bean.attendtime) && !TextUtils.isEmpty(bean.attendlocation)) {
                        pendingRecords.add(bean);
                        // An add that brings the queue to 20 drops the oldest entry at index 0, so
                        // 19 queued records plus a new one still leave 19.
                        if (pendingRecords.size() >= 20) {
                            pendingRecords.remove(0);
                        }
                        AppConfig.setConfigValue(cacheKey, gson.toJson(pendingRecords));
                        // Code 1 tells the caller the record was saved for later, and 0 that it
                        // was not; the server's code is not passed on.
                        resultCode = 1;
                    }
                    if (callback != null) {
                        callback.onFailure(resultCode, msg, dataObj);
                    }
                }
            });
            request.call();
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(0, e.getMessage(), null);
            }
        }
    }

    @Override
    public void addOneSecond() {
        // dateTime must be set and contain a space. Only the time part advances, e.g. "<date>
        // 08:30:59" becomes "<date> 08:31:00", and the date part is kept as it is.
        String time = dateTime.split(" ")[1];
        dateTime = dateTime.split(" ")[0] + " " + addSecondsToTime(time, 1);
    }

    @Override
    public void fetchServerTime(ResponseCallback callback) {
        Call<ResponseBody> handle = SignInRequests.fetchServerTime(AppConfig.getInstance().getPlatformUrl());
        // When NetClient cannot build the api, success is reported with null and dateTime is left
        // unchanged; callback is not null-checked on this path.
        if (handle == null) {
            callback.onSuccess(null);
            return;
        }
        SimpleRequest request = new SimpleRequest(context, handle, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject dataObj) {
                // Takes the datetime string from the response; later ticks and record fetches work
                // from this value.
                dateTime = dataObj.get("datetime").getAsString();
                if (callback != null) {
                    callback.onSuccess(dateTime);
                }
            }

            @Override
            public void onFailure(int code, String msg, JsonObject dataObj) {
                if (callback != null) {
                    callback.onFailure(code, msg, dataObj);
                }
            }
        });
        request.setAutoRefreshToken(false).call();
    }

    @Override
    public void fetchRecords(ResponseCallback callback) {
        // Without a server time, nothing is sent and callback is never invoked.
        if (!TextUtils.isEmpty(dateTime) && dateTime.split(" ").length > 0) {
            // Only the date part is sent, as the query day.
            Call<ResponseBody> handle = SignInRequests.fetchAttendanceRecords(restUrl, dateTime.split(" ")[0]);
            if (handle == null) {
                callback.onSuccess(null);
                return;
            }
            SimpleRequest request = new SimpleRequest(context, handle, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject dataObj) {
                    List<SignInBean> list = gson.fromJson(dataObj.getAsJsonArray("kqinfo"), new TypeToken<List<SignInBean>>() {
                    }.getType());
                    // Clearing and refilling keeps the same list object, which SignInAdapter may
                    // be holding.
                    records.clear();
                    records.addAll(list);
                    if (callback != null) {
                        callback.onSuccess(records);
                    }
                }

                @Override
                public void onFailure(int code, String msg, JsonObject dataObj) {
                    if (callback != null) {
                        callback.onFailure(code, msg, dataObj);
                    }
                }
            });
            request.call();
        }
    }
}
