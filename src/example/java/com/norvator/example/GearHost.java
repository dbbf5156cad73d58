package com.norvator.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.accessory.api.FrameworkStandIn;
import com.samsung.accessory.api.ISAFrameworkManager;
import com.samsung.android.example.helloaccessoryprovider.service.HelloAccessoryProviderService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/**
 * Android's part for the watch link under Robolectric: the accessory framework app on the phone
 * (a FrameworkStandIn behind its bind intent), and the life of the agent service that GearProxy
 * binds: created for the bind, handed the intents started for it, destroyed once unbound.
 */
public class GearHost {
    private static Application app;
    private static Intent bindIntent;
    private static ServiceController<HelloAccessoryProviderService> agent;
    private static int startId;

    private GearHost() {
    }

    /**
     * Installs the framework stand-in (as an app of version 2 answering the framework's bind
     * intent) and creates the agent service for GearProxy's bind. Returns the framework stand-in.
     */
    public static FrameworkStandIn install(Application application) {
        return install(application, new FrameworkStandIn(application));
    }

    /** As install(application), with the framework stand-in given. */
    public static FrameworkStandIn install(Application application, FrameworkStandIn framework) {
        app = application;
        ComponentName component = new ComponentName("accessory.framework.standin", FrameworkStandIn.class.getName());
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        info.versionCode = 2;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(ISAFrameworkManager.class.getName()));
        ShadowApplication shadow = shadowOf(app);
        // As on Android, unbinding calls no onServiceDisconnected.
        shadow.setUnbindServiceCallsOnServiceDisconnected(false);
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(ISAFrameworkManager.class.getName()),
                component, framework);

        bindIntent = new Intent(app, HelloAccessoryProviderService.class);
        agent = Robolectric.buildService(HelloAccessoryProviderService.class, bindIntent).create();
        shadow.setComponentNameAndServiceForBindServiceForIntent(bindIntent, bindIntent.getComponent(),
                agent.get().onBind(bindIntent));
        return framework;
    }

    /**
     * Runs what is posted to the main thread, hands the agent the intents started for it, and
     * destroys it once its client has unbound.
     */
    public static void idle() {
        ShadowApplication shadow = shadowOf(app);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadow.getNextStartedService()) != null;) {
            // Robolectric lists bind intents among the started ones.
            if (agent != null && bindIntent.getComponent().equals(started.getComponent())
                    && !bindIntent.filterEquals(started)) {
                agent.withIntent(started).startCommand(0, ++startId);
            }
        }
        if (agent != null && !shadow.getUnboundServiceConnections().isEmpty()) {
            agent.destroy();
            agent = null;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until done holds, 10 s at most; tells whether it holds. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
