/*
 * Robolectric tests of GearProxy on GearHost's FrameworkStandIn and WatchStandIn. The first test
 * drives a whole session: agent registration, watch connection, one message each way, link loss
 * and teardown, checking what Unity hears through the "Unity" log tag. The second checks how the
 * agent reacts when the framework connection fails. Work is handed on asynchronously, so each step
 * idles the host with GearHost.idle or idleUntil before asserting.
 */
package com.norvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvator.example.GearHost;
import com.samsung.accessory.api.FrameworkStandIn;
import com.samsung.accessory.api.WatchStandIn;
import com.samsung.android.example.helloaccessoryprovider.service.HelloAccessoryProviderService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GearProxyTest {
    /**
     * Messages logged under the "Unity" tag, in order; the test reads them as the calls forwarded
     * to Unity.
     */
    private static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void watchTalksWithUnityThroughTheAgent() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
        FrameworkStandIn framework = GearHost.install(UnityPlayer.currentActivity.getApplication());

        GearProxy.onCreate(null);
        assertTrue("agent registered", GearHost.idleUntil(() -> framework.services() == 1));
        assertFalse(GearProxy.isGearConnected());
        // Sending before any watch connects must not throw, and it reaches no one: the watch's
        // writes later hold only "hello".
        GearProxy.sendToGear("x");

        WatchStandIn watch = new WatchStandIn(framework);
        watch.requestConnection();
        GearHost.idle();
        assertTrue(GearProxy.isGearConnected());
        assertEquals(Arrays.asList("GearConnector.onConnectionEstablished()"), unity());

        GearProxy.sendToGear("hello");
        assertTrue("watch got hello", GearHost.idleUntil(() -> !watch.written().isEmpty()));
        // Each write is recorded as number:payload, and 28652 is the same number the watch uses
        // below to send back.
        assertEquals(Arrays.asList("28652:hello"), watch.written());

        watch.send(28652, "hi".getBytes());
        watch.dropLink();
        // The link drop is seen without idling: the connection flag is already false and the loss
        // is already logged to Unity.
        assertFalse(GearProxy.isGearConnected());
        assertEquals(Arrays.asList("GearConnector.onConnectionEstablished()", "GearConnector.onReceiveFromGear(hi)",
                "GearConnector.onConnectionLost()"), unity());

        GearProxy.onDestroy();
        GearHost.idle();
        assertEquals("framework connection ended", 0, framework.services());
    }

    @Test
    public void agentFailsWhenTheFrameworkConnectionFails() {
        FrameworkStandIn framework = new FrameworkStandIn(RuntimeEnvironment.getApplication());
        framework.dead = true;
        GearHost.install(RuntimeEnvironment.getApplication(), framework);

        assertTrue("agent told", GearHost.idleUntil(() -> ShadowLog.getLogsForTag(HelloAccessoryProviderService.TAG)
                .stream().anyMatch(log -> log.msg.equals("No accessory framework"))));
        assertEquals(0, framework.services());
    }
}
