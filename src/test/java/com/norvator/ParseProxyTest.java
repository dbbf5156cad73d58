/*
 * Checks that starting the Robolectric application, a ParseProxy, registers with Parse by reading
 * the calls logged under the "Parse" tag in order, and that the manifest declares the accessory
 * provider service.
 */
package com.norvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ParseProxyTest {
    @Test
    public void appStartRegistersWithParse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ParseProxy);
        assertEquals("com.norvator.wings", app.getPackageName());
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app,
                "com.samsung.android.example.helloaccessoryprovider.service.HelloAccessoryProviderService"), 0));

        List<String> parse = ShadowLog.getLogsForTag("Parse").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        // Exactly four calls are expected, so any extra Parse call fails the test here.
        assertEquals(4, parse.size());
        assertEquals("initialize YOUR_PARSE_APPLICATION_ID YOUR_PARSE_CLIENT_KEY", parse.get(0));
        assertEquals("setDefaultPushCallback com.prime31.UnityPlayerProxyActivity", parse.get(1));
        // The installation id can't be known ahead, so it is cut from the third log line and must
        // be the one passed to saveEventually.
        String id = parse.get(2).substring("getCurrentInstallation ".length());
        assertEquals("saveEventually " + id, parse.get(3));
    }
}
