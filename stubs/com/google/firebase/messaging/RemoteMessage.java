/*
 * Stand-in for Firebase Cloud Messaging's received message (com.google.firebase.messaging.RemoteMessage),
 * with the members the code calls: getFrom() and getData(). It reads the delivered
 * fields: "from" is the sender, and the data is every other string field except the "google." and "gcm."
 * fields that the messaging service adds.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
