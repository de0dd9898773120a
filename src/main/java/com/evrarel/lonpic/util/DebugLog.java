/*
 * Logs its arguments, joined into one string, at debug level under the "applog" tag.
 */
package com.evrarel.lonpic.util;

import android.util.Log;

public class DebugLog {

    public static void log(Object... args) {
        if (args != null) {
            Log.d("applog", AppUtils.concat(args));
        }
    }

}
