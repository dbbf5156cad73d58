/*
 * On process start, initializes Parse with an application id and client key, sets
 * UnityPlayerProxyActivity as the default push callback, and queues saving the current
 * installation.
 */
package com.norvator;

import android.app.Application;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.prime31.UnityPlayerProxyActivity;

public class ParseProxy extends Application {
	 @Override
	 public void onCreate() {
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		
		PushService.setDefaultPushCallback(this, UnityPlayerProxyActivity.class);
		Log.d("ParseProxy", "ParseProxy");
		
		ParseInstallation.getCurrentInstallation().saveEventually();
	}
}
