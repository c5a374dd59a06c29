/*
 * Static facade over one shared SmartlookImpl. setup must run first; startRecording checks for it
 * and quietly does nothing otherwise. Event tracking and user identification forward straight to
 * the same instance, with no setup check here.
 */
package com.smartlook.sdk.smartlook;

import org.json.JSONObject;

import app.core.SmartlookImpl;

/**
 * The app's entry to its session-analytics code: each call goes to the one SmartlookImpl.
 */
public final class Smartlook {

    /**
     * Public so other code, tests included, can read the instance's state directly.
     */
    public static final SmartlookImpl instance = new SmartlookImpl();

    private Smartlook() {
    }

    public static void setup(String apiKey) {
        // Only the key is supplied; the remaining setup arguments are passed as null or false.
        instance.setup(apiKey, null, false, null, null, null);
    }

    /**
     * Starts recording a session; needs a completed setup.
     */
    public static void startRecording() {
        if (instance.checkSetup()) {
            instance.getSessionHandler().startRecording();
        }
    }

    /**
     * Forwarded as is, without the checkSetup guard that startRecording has.
     */
    public static void trackCustomEvent(String eventName, JSONObject eventProperties) {
        instance.trackEvent(eventName, eventProperties);
    }

    public static void setUserIdentifier(String identifier, JSONObject userProperties) {
        instance.identify(identifier, userProperties);
    }
}
