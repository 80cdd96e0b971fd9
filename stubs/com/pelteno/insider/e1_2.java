/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. The names of its preference files.
 */
package com.pelteno.insider;

public enum e1_2 {
    INSIDER("insider");

    private final String name;

    e1_2(String name) {
        this.name = name;
    }

    public String b() {
        return name;
    }
}
