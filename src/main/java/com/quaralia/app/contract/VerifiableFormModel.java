package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

public interface VerifiableFormModel extends FormModel {
    /**
     * The callback is raw, unlike the JsonObject-typed loadInfo and load inherited from FormModel.
     */
    void verify(String code, ResponseCallback cb);
}
