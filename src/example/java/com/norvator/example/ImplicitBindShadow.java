package com.norvator.example;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android's part: binding a service by an implicit intent, which Android allows to apps that target
 * SDK 20 or lower (SAAdapter binds the accessory framework so) and Robolectric refuses whatever the
 * target.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitBindShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {}
}
