/*
 * Sends debug messages to Android's Log.d under the given tag.
 */
package main.opalyer.Root.OrgLog;

import android.util.Log;

public class OLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
