/*
 * Stand-in for the marketing SDK's user identifiers (see Insider).
 */
package com.pelteno.insider;

import java.util.LinkedHashMap;
import java.util.Map;

public final class InsiderIdentifiers {
    private final Map<String, String> identifiers = new LinkedHashMap<>();

    /** Email. */
    public InsiderIdentifiers b(String email) {
        identifiers.put("email", email);
        return this;
    }

    /** Phone number. */
    public InsiderIdentifiers c(String phone) {
        identifiers.put("phone_number", phone);
        return this;
    }

    /** The app's own user id. */
    public InsiderIdentifiers d(String userId) {
        identifiers.put("uuid", userId);
        return this;
    }

    @Override
    public String toString() {
        return identifiers.toString();
    }
}
