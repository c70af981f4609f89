package com.ralsadex.navigator.connectionService;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The app targets SDK 19, where a service may be started, stopped or bound by its action alone
 * (the platform refuses that from target 21 on). Robolectric refuses it whatever the target; this
 * shadow lets such intents through, so they are recorded like explicit ones. It is on for every test
 * (src/test/resources/robolectric.properties).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class TargetSdk19ContextShadow extends ShadowContextImpl {
	@Override
	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
