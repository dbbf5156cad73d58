// Stand-in for a third-party plug-in's Unity player activity (the activity a push opens).
package com.prime31;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
