package com.quaralia.stubs.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's trusted-device check (checkUser, addReliableDevice), for tests and
 * the start class only: a user's device is trusted once it was added with the code the platform
 * issued for that user (what the user would get from the administrator); kept in memory.
 */
class DeviceService {

    /** login id -> the devices the user added */
    private final Map<String, Set<String>> devices = new HashMap<>();
    /** login id -> the code issued for adding a device */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** checkUser's code: 1 for an added device, 1010 (a code issued) for another, 1002 for no known user. */
    int check(JsonObject user, String deviceId) {
        if (user == null) return 1002;
        String id = user.get("loginid").getAsString();
        if (devices.getOrDefault(id, new HashSet<>()).contains(deviceId)) return 1;
        if (!codes.containsKey(id)) {
            codes.put(id, String.format("%06d", random.nextInt(1000000)));
            System.out.println("[platform-server] device code for " + id + ": " + codes.get(id));
        }
        return 1010;
    }

    /** Adds the device when the code is the one issued for the user (then used up). */
    boolean add(JsonObject user, String deviceId, String code) {
        if (user == null || deviceId.isEmpty()) return false;
        String id = user.get("loginid").getAsString();
        if (!code.equals(codes.get(id))) return false;
        codes.remove(id);
        devices.computeIfAbsent(id, k -> new HashSet<>()).add(deviceId);
        return true;
    }

    String code(String loginId) {
        return codes.get(loginId);
    }
}
