/*
 * Handles SDK setup and the calls made after it. setup runs its steps in order: it rejects an
 * empty key, then checks stored preferences and saved capture config against their expected JSON
 * keys, clearing the SDK preferences and files on a mismatch. It then stores frame rate and
 * rendering mode, installs crash, ANR, network and screen lifecycle tracking, and stores the key.
 * isSetUp records success, and checkSetup reads it to gate identify and trackEvent. Handlers come
 * from Lazy fields that reach ServiceLocator only on first use.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.smartlook.sdk.smartlook.RenderingMode;
import com.smartlook.sdk.smartlook.RenderingModeOption;
import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewState;
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewType;

import app.core.analytics.SessionHandler;
import app.session.Session;
import app.core.analytics.connection.ConnectionTrackingHandler;
import app.core.analytics.connection.NetworkStateCallback;
import app.core.analytics.error.AnrListener;
import app.core.analytics.error.AnrTrackingHandler;
import app.core.analytics.error.AnrWatchdog;
import app.core.analytics.error.CrashExceptionHandler;
import app.core.analytics.error.CrashTrackingHandler;
import analytics.events.AnalyticsManager;
import app.core.analytics.video.config.FrameRateConfig;
import app.core.analytics.video.events.RenderingModeChangeEvent;
import app.core.analytics.video.handlers.ScreenLifecycleHandler;
import app.core.analytics.video.handlers.VideoCaptureHandler;
import app.core.analytics.video.model.VideoSize;
import app.core.api.ApiEnvironment;
import app.core.api.model.InitResponse;
import app.core.api.model.settings.AnalyticsSettings;
import app.core.api.model.settings.Consent;
import app.core.api.model.settings.RecordingSettings;
import app.core.api.model.settings.SdkOptions;
import app.core.di.ApiSettings;
import app.core.di.ServiceLocator;
import app.core.json.JsonValidator;
import app.core2.AppContext;
import app.core2.FileStorage;
import app.core2.Logger;
import app.core.util.Preferences;

import java.io.File;
import java.lang.ref.WeakReference;

import kotlin.Lazy;

import org.json.JSONObject;

public abstract class SdkBase {

    /**
     * Each Lazy calls its provider singleton only on first getValue, so constructing an instance
     * touches no handler; kotlin's default lazy is synchronized, so concurrent first calls still
     * resolve once.
     */
    public final Lazy<CrashTrackingHandler> crashTrackingHandler = kotlin.LazyKt.lazy(CrashTrackingHandlerProvider.instance);
    public final Lazy<AnrTrackingHandler> anrTrackingHandler = kotlin.LazyKt.lazy(AnrTrackingHandlerProvider.instance);
    public final Lazy<ConnectionTrackingHandler> connectionTrackingHandler = kotlin.LazyKt.lazy(ConnectionTrackingHandlerProvider.instance);
    public final Lazy<ScreenLifecycleHandler> screenLifecycleHandler = kotlin.LazyKt.lazy(ScreenLifecycleHandlerProvider.instance);
    public final Lazy<AnalyticsManager> tracker = kotlin.LazyKt.lazy(TrackerProvider.instance);
    public final Lazy<SessionHandler> sessionHandler = kotlin.LazyKt.lazy(SessionHandlerProvider.instance);
    /**
     * Becomes true only at the end of a setup with a non-empty key; afterwards setup does nothing
     * and checkSetup returns true. An empty key leaves it false, so setup may be called again.
     */
    public boolean isSetUp;
    public boolean isActive;
    public String apiKey;

    public void setup(String smartlookAPIKey, Activity activity, boolean experimental, Integer frameRate, @RenderingMode String renderingMode, @RenderingModeOption String renderingModeOption) {

        if (!this.isSetUp) {
            boolean keyValid = true;
            // TextUtils.isEmpty treats both null and zero-length keys as empty; either case only
            // logs, and isSetUp stays false.
            if (TextUtils.isEmpty(smartlookAPIKey)) {
                Logger.error(0, "Smartlook", "Smartlook api key cannot be empty!");
                keyValid = false;
            }
            if (keyValid) {
                SharedPreferences preferences = AppContext.INSTANCE.getAppContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
                boolean needsConsistencyCheck;
                // The check is forced whenever the stored version is missing or differs from the
                // one written below, even if CONSISTENCY_CHECKED is still true from an earlier
                // version. With a matching version, it runs only until CONSISTENCY_CHECKED is set.
                if ("1.4.2-native".equals(preferences.getString("LAST_KNOWN_SDK_VERSION", null))) {
                    needsConsistencyCheck = !preferences.getBoolean("CONSISTENCY_CHECKED", false);
                } else {
                    needsConsistencyCheck = true;
                }

                if (!needsConsistencyCheck) {
                    Logger.debug(9, "Consistency", "SDK files and preferences consistency already checked.");
                } else {
                    // Each stored JSON entry is tested against the key set of its model class. The
                    // && chain stops at the first failure, and a failure skips the file check, so
                    // consistent stays false.
                    boolean preferencesConsistent = Preferences.isConsistent("FOLDER_SIZE", FileStorage.FolderSize.JSON_KEYS)
                            && Preferences.isConsistent("SDK_VIDEO_SIZE", VideoSize.JSON_KEYS)
                            && Preferences.isConsistent("SDK_INIT_RESPONSE", InitResponse.JSON_KEYS)
                            && Preferences.isConsistent("SDK_ANALYTICS_SETTINGS", AnalyticsSettings.JSON_KEYS)
                            && Preferences.isConsistent("SDK_RECORDING_SETTINGS", RecordingSettings.JSON_KEYS)
                            && Preferences.isConsistent("SDK_OPTIONS", SdkOptions.JSON_KEYS)
                            && Preferences.isConsistent("SDK_CONSENT", Consent.JSON_KEYS);

                    boolean consistent = false;
                    if (preferencesConsistent) {
                        // Only the first recorded session's raw config is checked
                        File[] rootFiles = new File(FileStorage.rootPath).listFiles();
                        boolean configConsistent;
                        // listFiles gives null for a missing folder and guarantees no order.
                        // Absent folders, empty folders and a null readText result all count as
                        // consistent.
                        if (rootFiles != null && rootFiles.length != 0) {
                            File[] imageFiles = new File(rootFiles[0], "video_images").listFiles();
                            if (imageFiles != null && imageFiles.length != 0) {
                                String rawConfig = FileStorage.readText(new File(imageFiles[0], "config_raw.txt"));
                                configConsistent = rawConfig == null || JsonValidator.containsKeys(rawConfig, VideoCaptureHandler.CaptureConfig.JSON_KEYS);
                            } else {
                                configConsistent = true;
                            }
                        } else {
                            configConsistent = true;
                        }
                        consistent = configConsistent;
                    }

                    if (consistent) {
                        Logger.debug(9, "Consistency", "SDK files and preferences are consistent.");
                    } else {
                        Logger.warn(9, "Consistency", "SDK files and preferences are inconsistent -> removing all");
                        // Clears the whole SMART_LOOK_SDK preferences file, including the stored
                        // version and CONSISTENCY_CHECKED, then deletes every entry under the root
                        // path.
                        preferences.edit().clear().apply();
                        FileStorage.deleteFiles(new File(FileStorage.rootPath).listFiles());
                    }
                    // Written even after a wipe, so the next setup with the same version skips the
                    // check.
                    Preferences.putBoolean(true, "CONSISTENCY_CHECKED");
                }

                Preferences.putString("1.4.2-native", "LAST_KNOWN_SDK_VERSION");
                // The left side is always the constant nativeapp, which equals none of the listed
                // names. This is therefore false, and GL_SURFACE_CAPTURE below simply mirrors
                // experimental.
                boolean glCapturePlatform = "nativeapp".equals("unreal") || "nativeapp".equals("unity")
                        || "nativeapp".equals("unityLite") || "nativeapp".equals("cocos")
                        || "nativeapp".equals("flutter");
                Preferences.putBoolean(experimental, "SDK_EXPERIMENTAL");
                Preferences.putBoolean(glCapturePlatform || experimental, "GL_SURFACE_CAPTURE");

                // A null or invalid frameRate leaves the rate adjustable and restores
                // LAST_CHECK_FRAMERATE, falling back to 2 when nothing is stored. Example: null
                // with no stored value gives rate 2 and allowFrameRateChange true, while a value n
                // accepted by isValid gives n and false.
                if (frameRate == null) {
                    FrameRateConfig.allowFrameRateChange = true;
                    Integer lastFrameRate = Preferences.getInt("LAST_CHECK_FRAMERATE");
                    FrameRateConfig.frameRate = lastFrameRate == null ? 2 : lastFrameRate.intValue();
                } else if (!FrameRateConfig.isValid(frameRate)) {
                    FrameRateConfig.allowFrameRateChange = true;
                    Integer lastFrameRate = Preferences.getInt("LAST_CHECK_FRAMERATE");
                    FrameRateConfig.frameRate = lastFrameRate == null ? 2 : lastFrameRate.intValue();
                    String message = String.format("Framerate has to be in range between min: %d fps - max: %d fps -> using default: %d fps",
                            Integer.valueOf(1), Integer.valueOf(10), Integer.valueOf(2));
                    Logger.error(0, "SdkBase", message);
                } else {
                    FrameRateConfig.allowFrameRateChange = false;
                    FrameRateConfig.frameRate = frameRate;
                }
                Logger.debug(-1, "SdkBase",
                        String.format("Frame rate setup: frameRate=[%d] allowFrameRateChange=[%s]",
                        Integer.valueOf(FrameRateConfig.frameRate), Boolean.toString(FrameRateConfig.allowFrameRateChange)));
                Preferences.putInt(FrameRateConfig.frameRate, "SDK_FRAME_RATE");
                setRenderingMode(renderingMode, renderingModeOption);

                CrashTrackingHandler crashHandler = this.crashTrackingHandler.getValue();
                // The existing default handler is read before it is replaced. Swapping these two
                // lines would store the new CrashExceptionHandler as its own previous handler.
                crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(crashHandler));

                AnrTrackingHandler anrHandler = this.anrTrackingHandler.getValue();
                AnrWatchdog watchdog = new AnrWatchdog(new AnrListener(anrHandler), 0L, 2);
                watchdog.running = true;
                watchdog.start();

                ConnectionTrackingHandler connectionHandler = this.connectionTrackingHandler.getValue();
                // registerDefaultNetworkCallback exists only from API 24, so older devices get no
                // network callback, and networkCallback is not assigned here.
                if (Build.VERSION.SDK_INT >= 24) {
                    connectionHandler.networkCallback = new NetworkStateCallback(connectionHandler);
                    ((ConnectivityManager) connectionHandler.connectivityManager.getValue()).registerDefaultNetworkCallback(connectionHandler.networkCallback);
                }

                // Callbacks are registered in both branches, and a given activity is attached only
                // after registration. setupAndStartRecording always takes the no-activity branch.
                if (activity != null) {
                    ScreenLifecycleHandler lifecycleHandler = getScreenLifecycleHandler();
                    lifecycleHandler.registerCallbacks();
                    lifecycleHandler.attachActivity(activity);
                } else {
                    getScreenLifecycleHandler().registerCallbacks();
                }

                // Keys starting with "beta_" switch ApiSettings to ApiEnvironment(1) and are stored
                // without that prefix.
                if (kotlin.text.StringsKt.startsWith(smartlookAPIKey, "beta_", false)) {
                    ApiSettings.environment = new ApiEnvironment(1);
                    // StringsKt.replace removes every occurrence, not only the leading one:
                    // beta_abc becomes abc, and beta_a_beta_b becomes a_b. A key without the
                    // prefix leaves ApiSettings.environment as it was.
                    Preferences.putString(kotlin.text.StringsKt.replace(smartlookAPIKey, "beta_", "", false), "SDK_SETTING_KEY");
                } else {
                    Preferences.putString(smartlookAPIKey, "SDK_SETTING_KEY");
                }

                // Set only after every step above, so any later call to setup returns at its first
                // check.
                isSetUp = true;
            }
        }
    }

    /**
     * Passes no activity. Recording is asked for even when setup was rejected; startRecording()
     * then refuses it.
     */
    public void setupAndStartRecording(String smartlookAPIKey, boolean experimental, Integer frameRate, @RenderingMode String renderingMode, @RenderingModeOption String renderingModeOption) {

        setup(smartlookAPIKey, null, experimental, frameRate, renderingMode, renderingModeOption);
        Smartlook.startRecording();
    }

    /**
     * The identifier and properties are stored before anything is decided, so they are overwritten
     * even when setup or consent is missing. identifier must not be null, because its length is
     * read.
     */
    public final void identify(String identifier, JSONObject userProps) {

        String storedId = Preferences.getCustomUserId();
        String storedProps = Preferences.getCustomUserProperties();

        boolean changed;
        // Unchanged means the stored id matches and the properties match, either both null or both
        // present with equal toString text. Example: stored u1 with no props, called with u1 and
        // null, is unchanged; called with u1 and an empty JSONObject, it is changed.
        if (storedId != null && storedId.equals(identifier)
                && (userProps == null || storedProps != null && storedProps.equals(userProps.toString()))
                && (userProps != null || storedProps == null)) {
            changed = false;
        } else {
            changed = true;
        }

        Preferences.putString(identifier, "SESSION_CUSTOM_USER_ID");
        Preferences.putString(userProps != null ? userProps.toString() : null, "SESSION_CUSTOM_USER_PROPS");

        // An empty identifier skips checkSetup, so no setup error is logged. Consent must be
        // stored and granted before sendIdentify runs, and a changed identity first clears
        // IDENTIFY_ALREADY_DONE.
        if (identifier.length() > 0 && checkSetup()) {
            Consent consent = Preferences.getObject("SDK_CONSENT", Consent.class);
            if (consent != null && consent.granted) {
                if (changed) {
                    Preferences.putBoolean(false, "IDENTIFY_ALREADY_DONE");
                }
                ServiceLocator.getIdentifyHandler().sendIdentify();
                return;
            }
        }
        // When nothing is sent, the flag ends false for a changed identity and keeps its value for
        // an unchanged one. An unchanged, done identity returns early, and writing false over
        // false changes nothing.
        if (!changed) {
            SharedPreferences preferences = AppContext.INSTANCE.getAppContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
            if (preferences.getBoolean("IDENTIFY_ALREADY_DONE", false)) {
                return;
            }
        }
        Preferences.putBoolean(false, "IDENTIFY_ALREADY_DONE");
    }

    /**
     * Gated by checkSetup, so events sent before setup are dropped with a logged error.
     */
    public final void trackEvent(String eventName, JSONObject eventProperties) {
        if (checkSetup()) {
            getTracker().trackEvent(eventName, eventProperties);
        }
    }

    /**
     * Not gated by checkSetup; it reaches the session handler, resolving it on first use, whether
     * or not setup succeeded.
     */
    public final void trackView(String name, @ViewType String viewType, @ViewState String viewState) {
        getSessionHandler().trackView(name, viewType, viewState);
    }

    /**
     * Views are held through WeakReference, so these lists do not keep a view from being garbage
     * collected. Like trackView, neither add is gated by setup.
     */
    public final void addBlockedView(View view) {
        getSessionHandler().blockedViews.add(new WeakReference(view));
    }

    public final void addUnblockedView(View view) {
        getSessionHandler().unblockedViews.add(new WeakReference(view));
    }

    public final boolean checkSetup() {
        boolean setUp = this.isSetUp;
        if (!setUp) {
            Logger.error(0, "Smartlook", "Smartlook setup failed! Did you call setup() with correct Smartlook api key? ");
        }
        return setUp;
    }

    /**
     * Checks run in order: the platform guard, the power-user guard, then the mode and option
     * table. Either guard returns without storing anything, while any other invalid input logs and
     * stores null through applyRenderingMode.
     */
    public final void setRenderingMode(@RenderingMode String renderingMode, @RenderingModeOption String renderingModeOption) {

        // The constant nativeapp equals nativeapp, so the second operand is false, and this guard
        // never fires here.
        if ("wireframe".equals(renderingMode) && !"nativeapp".equals("nativeapp") && !"nativeapp".equals("react") && !"nativeapp".equals("reactLite")) {
            Logger.error(0, "Smartlook", "setRenderingMethod(): Wireframe rendering mode only allowed on Native and React!");
            return;
        }
        SdkOptions options = Preferences.getOptions();
        // Only a stored SdkOptions with powerUser false blocks wireframe; with no stored options,
        // wireframe is allowed.
        if (options != null && !options.powerUser && "wireframe".equals(renderingMode)) {
            Logger.error(0, "Smartlook", "setRenderingMethod(): Only POWER users can change rendering mode!");
            return;
        }
        if (renderingMode != null) {
            // The hashCode switch is confirmed with equals, so a string with a colliding hash
            // falls through to the invalid path. Native or no_rendering with a null option store
            // the mode. Wireframe with a null or wireframe option stores wireframe, and wireframe
            // with icon_blueprint or blueprint stores that option. Example: native with blueprint
            // logs an invalid combination and stores null.
            switch (renderingMode.hashCode()) {
                case -1052618729:
                    if (renderingMode.equals("native")) {
                        if (renderingModeOption == null) {
                            applyRenderingMode(renderingMode);
                            return;
                        }
                        Logger.error(0, "Smartlook", "setRenderingMethod(): Invalid combination of renderingMode and renderingModeOption!");
                        applyRenderingMode(null);
                        return;
                    }
                    break;
                case -941784056:
                    if (renderingMode.equals("wireframe")) {
                        if (renderingModeOption == null) {
                            applyRenderingMode("wireframe");
                            return;
                        }
                        // An option other than the three accepted ones breaks out here and reaches
                        // the invalid-method error, which stores null.
                        switch (renderingModeOption.hashCode()) {
                            case -941784056:
                                if (renderingModeOption.equals("wireframe")) {
                                    applyRenderingMode("wireframe");
                                    return;
                                }
                                break;
                            case 1297309261:
                                if (renderingModeOption.equals("icon_blueprint")) {
                                    applyRenderingMode("icon_blueprint");
                                    return;
                                }
                                break;
                            case 1965271699:
                                if (renderingModeOption.equals("blueprint")) {
                                    applyRenderingMode("blueprint");
                                    return;
                                }
                                break;
                        }
                    }
                    break;

                case -228167282:
                    if (renderingMode.equals("no_rendering")) {
                        if (renderingModeOption == null) {
                            applyRenderingMode(renderingMode);
                            return;
                        }
                        Logger.error(0, "Smartlook", "setRenderingMethod(): Invalid combination of renderingMode and renderingModeOption!");
                        applyRenderingMode(null);
                        return;
                    }
                    break;

                default:
                    break;
            }
        }

        Logger.error(0, "Smartlook", "setRenderingMethod(): You have entered invalid rendering method!");
        applyRenderingMode(null);
    }

    /**
     * The mode is stored first, then read back through Preferences.getRenderingMode for the event,
     * which is timestamped now. The event joins the current session only while it is recording and
     * stopOnce is still false; otherwise it is discarded, though the stored mode remains.
     */
    public final void applyRenderingMode(String renderingMode) {
        Preferences.putString(renderingMode, "INTERNAL_RENDERING_MODE");
        SessionHandler sessionHandler = getSessionHandler();
        RenderingModeChangeEvent event = new RenderingModeChangeEvent(Preferences.getRenderingMode(), System.currentTimeMillis());
        if (sessionHandler.currentSession != null && sessionHandler.state.isRecording()) {
            Session recorder = sessionHandler.currentSession;
            if (!recorder.stopOnce.get()) {
                recorder.events.add(event);
            }
        }
    }

    /**
     * Each getter resolves its Lazy on the first call and returns that same instance afterwards.
     */
    public final ScreenLifecycleHandler getScreenLifecycleHandler() {
        return this.screenLifecycleHandler.getValue();
    }

    public final SessionHandler getSessionHandler() {
        return this.sessionHandler.getValue();
    }

    public final AnalyticsManager getTracker() {
        return this.tracker.getValue();
    }
}
