/*
 * Lets a web page shown inside a card control the card around it through CardActions. The page can
 * set the header text and image, add a header button and footer buttons, show or hide a tip, set
 * the content height and hide parts of the card. Unlike the host-based bridge APIs, each method
 * here receives the CardActions instead of a host. Most methods act and report success at once.
 * setTitleBtn and addActionBtns instead keep the callback and report clicks on the buttons they
 * add.
 */
package com.quaralia.ejs.api;

import android.view.View;
import android.webkit.WebView;

import com.quaralia.core.util.common.JsonUtil;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ui.widget.cardview.CardActions;
import com.quaralia.ui.widget.cardview.CardView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * card类
 *
 */
public class CardApi implements IBridgeImpl {

    /**
     * Name this API is registered under on the bridge.
     */
    public static String RegisterName = "card";
    /**
     * 设置标题和标题图片
     *
     * @param cardActions
     * @param view
     * @param data
     * @param callback
     */
    public static void setTitle(CardActions cardActions, WebView view, JSONObject data, Callback callback) {
        // Absent text or imageUrl fields are passed on as empty strings.
        String title = data.optString("text");
        String url = data.optString("imageUrl");
        cardActions.setHeaderUrl(title, url);
        callback.applySuccess();
    }

    /**
     * 给标题栏添加一个按钮
     *
     * @param cardActions
     * @param view
     * @param data
     * @param callback
     */
    public static void setTitleBtn(CardActions cardActions, WebView view, JSONObject data, Callback callback) {
        String buttonText = data.optString("text");
        // No answer is sent when the button is added. The callback is applied on every click of
        // the header button.
        cardActions.setActionButton(buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.applySuccess();
            }
        });
    }

    /**
     * 动态添加底部按钮
     *
     * @param cardActions
     * @param view
     * @param data
     * @param callback
     */
    public static void addActionBtns(CardActions cardActions, WebView view, JSONObject data, Callback callback) {
        JSONArray buttonArray = data.optJSONArray("buttonTexts");
        String[] buttons = JsonUtil.toStringArray(buttonArray, null);
        // Fails when buttonTexts is absent or not an array, or when converting it to strings
        // returns null.
        if (buttonArray == null || buttons == null) {
            callback.applyFail("按钮添加失败");
        } else {
            cardActions.setButtons(buttons, new CardView.OnButtonClickListener() {
                @Override
                public void onButtonClick(View v, int which) {
                    // Each click forwards the which value the card view passes for the pressed
                    // button, so one callback serves all added buttons.
                    Map<String, Object> sCallbackInfo = new HashMap<String, Object>();
                    sCallbackInfo.put("which", which);
                    callback.applySuccess(sCallbackInfo);
                }
            });
        }
    }

    /**
     * 打开挽救提示
     *
     * @param cardActions
     * @param view
     * @param data
     * @param callback
     */
    public static void showTip(CardActions cardActions, WebView view, JSONObject data, Callback callback) {
        // An absent tip is passed on as an empty string.
        String tip = data.optString("tip");
        cardActions.setTip(tip);
        callback.applySuccess();
    }

    /**
     * 隐藏挽救提示
     *
     * @param cardActions
     * @param view
     * @param data
     * @param callback
     */
    public static void hideTip(CardActions cardActions, WebView view, JSONObject data, Callback callback) {
        cardActions.hideTip();
        callback.applySuccess();
    }

    /**
     * 设置卡片内容高度
     *
     * @param cardActions
     * @param view
     * @param data
     * @param callback
     */
    public static void setContentHeight(CardActions cardActions, WebView view, JSONObject data, Callback callback) {
        // unit is read as a string and parsed, and a numeric JSON value also works because
        // optString converts it. For example, "1.5" is applied as 1.5. A missing or non-numeric
        // value leaves num at 0 and fails, and so does "-2".
        String number = data.optString("unit");

        float num = 0;
        try {
            num = Float.parseFloat(number);
        } catch (Exception e) {
        }
        if (num <= 0) {
            callback.applyFail("参数不合法");
        } else {
            cardActions.setContentHeightByUnit(num);
            callback.applySuccess();
        }
    }

    /**
     * 关闭卡片
     *
     * @param cardActions
     * @param view
     * @param data
     * @param callback
     */
    public static void hide(CardActions cardActions, WebView view, JSONObject data, Callback callback) {
        // Hides the whole card; the page gets success right after the request.
        cardActions.hideCard();
        callback.applySuccess();
    }

    /**
     * 隐藏卡片标题栏
     *
     * @param cardActions
     * @param view
     * @param data
     * @param callback
     */
    public static void hideTitleBar(CardActions cardActions, WebView view, JSONObject data, Callback callback) {
        // Removes only the header, leaving the content and footer.
        cardActions.hideHeader();
        callback.applySuccess();
    }

    /**
     * 隐藏卡片底部按钮栏
     *
     * @param cardActions
     * @param view
     * @param data
     * @param callback
     */
    public static void hideActionBar(CardActions cardActions, WebView view, JSONObject data, Callback callback) {
        // Removes only the footer button bar.
        cardActions.hideActions();
        callback.applySuccess();
    }
}
