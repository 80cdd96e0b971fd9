/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. Opens its preference files.
 */
package com.pelteno.insider;

import android.content.Context;
import android.content.SharedPreferences;

public final class x0_2 {
    private x0_2() {
    }

    public static SharedPreferences i(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
