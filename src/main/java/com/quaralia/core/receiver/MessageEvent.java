package com.quaralia.core.receiver;

import java.util.Map;

/**
 * In-app EventBus message: an event code (e.g. 4097 page selected, 16640 message state
 * changed) and an optional payload.
 */
public class MessageEvent {

    public int code;

    public Map<String, Object> data;

    public MessageEvent(int code) {
        this.code = code;
    }

    public MessageEvent(int code, Map<String, Object> data) {
        this.code = code;
        this.data = data;
    }
}
