package analytics.events

import analytics.events.model.Event
import analytics.events.model.SelectorEvent
import analytics.events.model.TimedEventFinished
import android.content.Context
import app.core.di.ServiceLocator
import app.core.analytics.SessionHandler
import app.core.session.interaction.selector.Selector
import app.core.upload.payload.EventPayload
import app.core2.AppContext
import app.core2.ErrorLogger
import app.core2.FileStorage
import app.core2.Logger
import app.core.util.Preferences
import app.core2.merge
import app.core2.monitorJSONModifications
import app.core2.update
import org.json.JSONObject
import sdk.api.handlers.UploadApiHandler
import java.io.File
import java.util.UUID
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class AnalyticsManager() {

    /**
     * Lazy, so the ServiceLocator is only queried on first use.
     */
    internal val uploadApiHandler: UploadApiHandler by lazy {
        ServiceLocator.instance.getUploadApiHandler()
    }

    /** All pending events to be flushed out to a file at specified interval. */
    internal var pendingEvents = ArrayList<Event>()

    /** Executor which runs the flush task every [FLUSH_INTERVAL_MILLIS]. */
    internal var flushExecutor: ScheduledThreadPoolExecutor? = null

    internal val sessionHandler: SessionHandler by lazy {
        ServiceLocator.instance.getSessionHandler()
    }

    /**
     * Helper method to write analytics events in a new file of the stored session folder.
     *
     * The file is named `<n>_analytics_data`, where n is the number of files already present in the
     * stored session folder of the session's current record.
     *
     * @param analyticsEvents List of analyticsEvents to be written in a new `<n>_analytics_data` file
     * @param key key of the memory cached session the events belong to
     * @return File which has been written with given values
     */
    internal fun writeStoredEvents(analyticsEvents: ArrayList<Event>, key: String): File {
        val storedSessionFolder = FileStorage.getStoredSessionFolder(
            true,
            true,
            sessionHandler.getMemoryCachedSession(key).sessionName,
            sessionHandler.getMemoryCachedSession(key).recordNumber.toString()
        )
        // The file index is the count of entries already in the folder. With 3 entries the new
        // file is "3_analytics_data". If listFiles() returns null, the name is "0_analytics_data".
        return File(storedSessionFolder, "${storedSessionFolder.listFiles()?.size ?: 0L}_analytics_data")
            .also { FileStorage.writeEvents(it, analyticsEvents) }
    }

    /**
     * Same as [writeStoredEvents], but writes into the session folder of the session's current record.
     */
    internal fun writeCachedEvents(analyticsEvents: ArrayList<Event>, key: String): File {
        val cachedSessionFolder = FileStorage.getSessionFolder(
            true,
            true,
            sessionHandler.getMemoryCachedSession(key).sessionName,
            sessionHandler.getMemoryCachedSession(key).recordNumber.toString()
        )

        // Same naming rule as the stored folder, but counted in the cached session folder, so the
        // two indices can differ.
        return File(cachedSessionFolder, "${cachedSessionFolder.listFiles()?.size ?: 0L}_analytics_data")
            .also { FileStorage.writeEvents(it, analyticsEvents) }
    }

    var isFinished = false

    /**
     * Check if there is no current session, or the session is active, tracking has not finished and the
     * tracking mode allows tracking of events.
     *
     * @return true if events can be tracked, false otherwise
     */
    internal fun canTrack(): Boolean {
        // With no current session, events are tracked whatever the mode or isFinished says.
        return sessionHandler.currentSession === null ||
            (sessionHandler.isSessionActive() && !isFinished && hasInteractionTracking())
    }

    /**
     * Starts a timed event.
     *
     * @param eventName event name
     * @param properties properties associated with the event; can be null
     * @return id referring to the newly started event, or null if events cannot be tracked
     */
    internal fun startTimedEvent(eventName: String, properties: JSONObject?): String? {
        Logger.log(
            -1,
            tag,
            "startTimedCustomEvent(): eventName=[$eventName] canTrack=[${canTrack()}]"
        )

        return if (canTrack()) {
            // Each call gets a random id, so several timed events with the same name can run at
            // once.
            UUID.randomUUID().toString().also { eventId ->
                timedEvents[eventId] = TimedEvent(eventName, properties)
            }
        } else {
            null
        }
    }

    /**
     * Adds [event] to the pending events, starts the periodic flush if not running yet and flushes
     * right away once more than 100 events are pending.
     *
     * @param event Event to be tracked
     */
    internal fun addEvent(event: Event) {
        synchronized(this) { pendingEvents.add(event) }
        val flushTask = FlushTask(this)
        // An executor is created only when none exists. Only the task built with that first event
        // is scheduled.
        if (flushExecutor === null) {
            flushExecutor = ScheduledThreadPoolExecutor(2).apply {
                // The first run comes 20 s after the first event, then every 20 s.
                scheduleAtFixedRate(flushTask, FLUSH_INTERVAL_MILLIS, FLUSH_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
            }
        }

        // A flush runs right away when the 101st event is pending.
        if (pendingEvents.size > 100) {
            flushPendingEvents()
        }
    }

    internal class TimedEvent(val eventName: String, val props: JSONObject?) {
        /**
         * Captured when startTimedEvent() creates the entry, so durations run from that moment.
         */
        val startTime = System.currentTimeMillis()
    }

    /** Timed events in progress, keyed by event id. */
    internal val timedEvents = HashMap<String, TimedEvent>()

    /**
     * Adds a new Selector to pending events which will be flushed later
     */
    internal fun trackSelector(eventName: String, selector: Selector) {
        if (canTrack()) {
            addEvent(SelectorEvent(eventName, selector, mergedProps))
        }
    }

    /**
     * Helper method to track custom event while keeping preconditions checks inside
     */
    fun trackEvent(eventName: String, properties: JSONObject?) {
        Logger.log(-1, tag, "track(): eventName=[$eventName] canTrack=[${canTrack()}]")
        if (canTrack()) {
            // listOfNotNull drops a null properties or mergedProps before merging.
            val mergedProperties = listOfNotNull(properties, mergedProps).merge(false)
            val event = Event(
                name = eventName,
                rawProps = mergedProperties
            )
            addEvent(event)
        }
    }

    /**
     * Helper method to cancel a custom timed event without additional event props.
     *
     * @see [cancelTimedEventWithProps]
     */
    internal fun cancelTimedEvent(eventId: String, canceledReason: String?) {
        cancelTimedEventWithProps(eventId, canceledReason, null)
    }

    internal fun cancelTimedEventWithProps(eventId: String, canceledReason: String?, eventProps: JSONObject?) {
        Logger.log(-1, tag, "cancelTimedCustomEvent(): eventId=[$eventId]canTrack=[${canTrack()}]")
        if (canTrack()) {
            if (timedEvents.containsKey(eventId)) {
                // containsKey() is checked first, so remove() returns the entry here. An unknown
                // or already finished id is silently ignored.
                timedEvents.remove(eventId)!!.let {
                    val mergedProperties = listOfNotNull(it.props, eventProps, mergedProps).merge(false)
                    // Started at 1000 ms and cancelled at 4500 ms gives 3500 ms.
                    val timeSpentMillis = System.currentTimeMillis() - it.startTime
                    val event = TimedEventFinished(
                        it.eventName,
                        timeSpentMillis,
                        mergedProperties,
                        canceledReason
                    )
                    addEvent(event)
                }
            }
        }
    }

    /**
     * Helper method to stop a timed event; the finished event gets an empty reason.
     */
    internal fun stopTimedEvent(eventId: String, eventProps: JSONObject?) {
        Logger.log(-1, tag, "stopTimedCustomEvent(): eventId=[$eventId] canTrack=[${canTrack()}]")
        if (canTrack()) {
            if (timedEvents.containsKey(eventId)) {
                timedEvents.remove(eventId)!!.let {
                    val mergedProperties = listOfNotNull(it.props, eventProps, mergedProps).merge(false)
                    val timeSpentMillis = System.currentTimeMillis() - it.startTime
                    // Stopping passes an empty reason, whereas cancelling passes the caller's
                    // reason, which may be null.
                    addEvent(TimedEventFinished(it.eventName, timeSpentMillis, mergedProperties, ""))
                }
            }
        }
    }

    /**
     * Helper method which returns true if the tracking mode is either "full_tracking" or
     * "ignore_user_interaction"
     */
    fun hasInteractionTracking() = Preferences.getTrackingMode().let {
        // Only these two modes allow tracking; any other value returns false.
        it == "full_tracking" ||
            it == "ignore_user_interaction"
    }

    /**
     * Checks whether the tracking mode is "full_tracking"
     */
    internal fun isFullTrackingEnabled() = Preferences.getTrackingMode() == "full_tracking"

    /**
     * Swaps in a fresh list under the manager's lock, which addEvent also takes, so events added
     * after the swap land in the new list and the caller owns the returned copy. With nothing
     * pending it returns an empty list.
     */
    internal fun takePendingEvents(): ArrayList<Event> {
        synchronized(this) {
            val eventsCopy = ArrayList(pendingEvents)
            pendingEvents = ArrayList()

            return eventsCopy
        }
    }

    fun flushPendingEvents() {
        // Returns early so an empty batch never creates an "_analytics_data" file.
        if (pendingEvents.isEmpty())
            return

        val events = takePendingEvents()

        if (sessionHandler.isCaching()) {
            writeStoredEvents(events, sessionHandler.getMemoryCachedSession("").sessionName)
        }

        val analyticsDataFile = writeCachedEvents(events, sessionHandler.getMemoryCachedSession("").sessionName)
        val currentSession = sessionHandler.currentSession

        // Uploads only if the session has a cache, the current record has an entry in cachedFiles,
        // and the session is active. Otherwise the events stay on disk only.
        if (currentSession?.cache != null &&
            currentSession.cachedFiles[currentSession.recordNumber.toString()] != null &&
            sessionHandler.isSessionActive()
        ) {
            // upload the events
            uploadApiHandler.upload(analyticsDataFile, null, EventPayload(events), false, sessionHandler.currentSession.recordNumber.toString())
        }
    }

    /**
     * Global properties, read from the shared preferences on first access and cached.
     *
     * This instance can be reset by setting the value to null to force read from the shared preferences on next
     * [globalProps] read.
     */
    internal var globalProps: JSONObject? = null
        get() {
            // A null field triggers a read. If the key is absent or parsing fails, the field stays
            // null and the next read tries again; a parse error is only logged.
            return field ?: run {
                try {
                    val sharedPreferences = AppContext.getAppContext().getSharedPreferences(
                        "SMART_LOOK_SDK", Context.MODE_PRIVATE
                    )
                    sharedPreferences.getString("ANALYTICS_GLOBAL_PROPS", null)?.let {
                        field = JSONObject(it)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(-1, tag, e)
                }

                field
            }
        }

    internal var immutableProps: JSONObject? = null
        get() {
            // Same lazy read as globalProps, from its own preferences key.
            return field ?: run {
                try {
                    val sharedPreferences = AppContext.getAppContext().getSharedPreferences(
                        "SMART_LOOK_SDK", Context.MODE_PRIVATE
                    )
                    sharedPreferences.getString("ANALYTICS_GLOBAL_IMMUTABLE_PROPS", null)?.let {
                        field = JSONObject(it)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(-1, tag, e)
                }

                field
            }
        }

    /**
     * Global properties that need to be attached to each event.
     *
     * This instance can be reset by setting the value to null to force merge [globalProps] and [immutableProps]
     * on next read.
     */
    internal var mergedProps: JSONObject? = null
        get() {
            return field ?: run {
                // Computed once from globalProps and immutableProps, then cached until reset to
                // null.
                field = listOfNotNull(globalProps, immutableProps).merge(false)
                field
            }
        }

    /**
     * Sets or updates the global props that will get attached to all events. Both kinds are saved to the
     * settings; if [isImmutable] is set to true, they are kept apart from the other global props.
     *
     * @param props what props need to be set/updated
     * @param isImmutable whether or not props are set to persist across sessions
     */
    internal fun setGlobalProps(props: JSONObject?, isImmutable: Boolean) {
        // Null props change nothing.
        props?.run {
            monitorJSONModifications(this)

            if (isImmutable) {
                val updatedProps = immutableProps.update(this, isImmutable)
                immutableProps = updatedProps
                // Cleared so the next mergedProps read includes the updated props.
                mergedProps = null
                Preferences.putString(updatedProps.toString(), "ANALYTICS_GLOBAL_IMMUTABLE_PROPS")
            } else {
                val updatedProps = globalProps.update(this, isImmutable)
                globalProps = updatedProps
                mergedProps = null
                Preferences.putString(updatedProps.toString(), "ANALYTICS_GLOBAL_PROPS")
            }
        }
    }

    /**
     * Writes the pending events and uploads the events found in each record folder of the current session.
     */
    fun flush(
        isSessionFinished: Boolean,
        forceWriteEvents: Boolean,
        key: String
    ) {
        Logger.log(
            -1,
            tag,
            String.format("Flushing events: isSessionFinished=[%b]", isSessionFinished)
        )

        if (isSessionFinished) {
            // Once set, canTrack() returns false while a session exists. Shutting down the
            // executor stops later periodic flushes, and clearing it lets the next addEvent()
            // start a new one.
            isFinished = true
            flushExecutor?.shutdown()
            flushExecutor = null
        }
        // Pending events are written before the record folders are read, so readEvents below also
        // picks them up.
        val events = takePendingEvents()
        if (events.isNotEmpty()) {
            if (sessionHandler.isCaching()) {
                writeStoredEvents(events, key)
            }

            writeCachedEvents(events, key)
        }

        // Each child of the session folder is a record folder. Its name is used as the record key
        // for cachedFiles and as the record id of the upload.
        for (recordFolder in FileStorage.getSessionFolder(true, true, sessionHandler.sessionName).listFiles() ?: emptyArray()) {
            val analyticsFolder = FileStorage.getSessionFolder(true, true, sessionHandler.sessionName, recordFolder.name)
            val analyticsEvents = FileStorage.readEvents(analyticsFolder)

            val cachedEventsFiles = ArrayList<File>().apply {
                addAll(recordFolder.listFiles().toList())
            }

            Logger.log(
                -1,
                tag,
                "flush(): just before loadAnalyticsEventsFromFolder: isSessionFinished=[$isSessionFinished]"
            )

            // forceWriteEvents only writes to disk and skips every upload. Folders with no events
            // are skipped too.
            if (!forceWriteEvents && analyticsEvents.isNotEmpty()) {
                Logger.log(
                    -1,
                    tag,
                    String.format("flush(): analyticsFolderPath=[%s]", analyticsFolder.path)
                )
                cachedEventsFiles.forEach { file: File ->
                    Logger.log(
                        -1,
                        tag,
                        String.format("flush(): cachedEventsFiles=[%s]", file.path)
                    )
                }
                val currentSession = sessionHandler.currentSession
                if (currentSession?.cache != null &&
                    currentSession.cachedFiles[recordFolder.name] != null &&
                    sessionHandler.isSessionActive()
                ) {
                    // upload the events
                    uploadApiHandler.upload(if (isSessionFinished) analyticsFolder else null, cachedEventsFiles.toTypedArray(), EventPayload(analyticsEvents), false, recordFolder.name)
                }
            }
        }
    }

    companion object {

        private val tag = AnalyticsManager::class.java.simpleName

        /** Milliseconds after which pending events are flushed. */
        private val FLUSH_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(20)
    }
}
