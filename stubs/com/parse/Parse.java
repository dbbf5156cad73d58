// Stand-in for the Parse client: the game's server cannot be had, so nothing leaves the machine.
// Each call is logged (tag "Parse") so a run can read what the app asked of its server.
package com.parse;

import android.content.Context;
import android.util.Log;

public class Parse {
    static String applicationId;
    static String clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
        Log.i("Parse", "initialize " + applicationId + " " + clientKey);
    }
}
