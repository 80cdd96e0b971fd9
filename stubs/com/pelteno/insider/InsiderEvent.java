/*
 * Stand-in for the marketing SDK's custom event (see Insider). Parameters are kept until build,
 * which logs the event.
 */
package com.pelteno.insider;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InsiderEvent {
    private final String name;
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    InsiderEvent(String name) {
        this.name = name;
    }

    public InsiderEvent addParameterWithString(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public InsiderEvent addParameterWithDouble(String key, double value) {
        parameters.put(key, value);
        return this;
    }

    public InsiderEvent addParameterWithInt(String key, int value) {
        parameters.put(key, value);
        return this;
    }

    public InsiderEvent addParameterWithDate(String key, Date value) {
        parameters.put(key, value);
        return this;
    }

    public void build() {
        Insider.log("tagEvent " + name + " " + parameters);
    }
}
