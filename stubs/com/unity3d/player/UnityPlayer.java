// Stand-in for Unity's player: Unity, the engine that loads this plug-in, is not rebuilt.
// Each message to the game is logged (tag "Unity") so a run can read what Unity was told.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
