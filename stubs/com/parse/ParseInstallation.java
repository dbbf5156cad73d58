// Stand-in for Parse's installation record: one per app, with a random id; saves are only queued.
package com.parse;

import android.util.Log;

import java.util.UUID;

public class ParseInstallation {
    private static ParseInstallation current;

    private final String installationId = UUID.randomUUID().toString();
    boolean saveQueued;

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            current = new ParseInstallation();
        }
        Log.i("Parse", "getCurrentInstallation " + current.installationId);
        return current;
    }

    public void saveEventually() {
        saveQueued = true;
        Log.i("Parse", "saveEventually " + installationId);
    }
}
