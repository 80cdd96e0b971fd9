/*
 * Stand-in for the marketing SDK's user (see Insider). A fluent holder of the user's attributes;
 * each one set is logged.
 */
package com.pelteno.insider;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InsiderUser {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    InsiderUser() {
    }

    private synchronized InsiderUser set(String key, Object value) {
        attributes.put(key, value);
        Insider.log("user " + key + "=" + value);
        return this;
    }

    /** Name. */
    public InsiderUser C(String name) {
        return set("name", name);
    }

    /** Email opt-in. */
    public InsiderUser v(boolean optin) {
        return set("email_optin", optin);
    }

    /** Language. */
    public InsiderUser z(String language) {
        return set("language", language);
    }

    /** Locale. */
    public InsiderUser A(String locale) {
        return set("locale", locale);
    }

    public InsiderUser s(String key, int value) {
        return set(key, value);
    }

    public InsiderUser p(String key, boolean value) {
        return set(key, value);
    }

    /** Push opt-in. */
    public InsiderUser H(boolean optin) {
        return set("push_optin", optin);
    }

    public InsiderUser t(String key, String value) {
        return set(key, value);
    }

    public InsiderUser q(String key, Date value) {
        return set(key, value);
    }

    /** Birthday. */
    public InsiderUser l(Date birthday) {
        return set("birthday", birthday);
    }

    /** Logs the user in with these identifiers. */
    public synchronized InsiderUser j(InsiderIdentifiers identifiers) {
        Insider.log("login " + identifiers + " with " + attributes);
        return this;
    }
}
