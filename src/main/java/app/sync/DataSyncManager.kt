package app.sync

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.util.Base64
import com.gd.aiwnext.deal.Cards.TDLInnerCard
import com.gd.aiwnext.deal.Receivers.AlarmsReceiver
import com.gd.aiwnext.deal.Receivers.DataSyncReceiver
import com.gd.aiwnext.deal.Receivers.NotificationsReceiver
import com.gd.aiwnext.deal.Receivers.TDLReceiver
import com.google.firebase.storage.ListResult
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.alarm.isNetworkAvailable
import app.alarm.parseSnoozeTimes
import app.alarm.toJsonString
import app.alarm.VibrationPatterns
import app.model.AlarmRecord
import app.model.TodoListRecord
import app.model.NoteRecord
import app.sync.dto.AlarmsDto
import app.sync.dto.IndexesDto
import app.sync.dto.NotesDto
import app.sync.dto.SettingsDto
import app.sync.dto.SyncDto
import app.sync.dto.TodoDto
import app.sync.dto.TodoInnerDto
import app.util.tryOrDefault
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.nio.charset.Charset
import java.util.Collections

/**
 * Shared by the main thread, which queues work, and by GlobalScope coroutines and Firebase task
 * listeners, which drain queues, merge files and pop retry markers; hence the synchronized lists
 * and the volatile mergeDone.
 */
class DataSyncManager(val context: Context) {
    /**
     * Root storage reference: getUserReference appends the signed-in uid to it, runSync cancels
     * its activeUploadTasks and hasActiveUploads counts them. It and the three fields below are
     * lateinit, so any method that touches one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var reference: StorageReference
    lateinit var auth: AuthManager
    lateinit var prefs: PreferencesManager
    lateinit var database: ReminderDatabase
    @JvmField
    @Volatile
    var mergeDone = false
    /**
     * Set by resolveSettings to whether the downloaded theme differs from the stored Theme value,
     * default 1, before that value is overwritten; nothing in this class resets it.
     */
    var themeChanged = false

    // Task queues for different data types; synchronized, as the UI thread queues tasks while
    // coroutines on pool threads run and remove them
    val notesTasks = Collections.synchronizedList(arrayListOf<(() -> Unit)>())
    val alarmsTasks = Collections.synchronizedList(arrayListOf<(() -> Unit)>())
    val todosTasks = Collections.synchronizedList(arrayListOf<(() -> Unit)>())
    val innerTodosTasks = Collections.synchronizedList(arrayListOf<(() -> Unit)>())

    /**
     * Used here only for its context and alarmManager, to cancel the PendingIntents of records
     * that a merge deletes.
     */
    private val alarmScheduler = AlarmScheduler(context)

    // One entry per pending upload
    private val retryCounts = Collections.synchronizedList(arrayListOf<Int>())

    /**
     * One Gson instance serves both the SyncDto upload in saveSync and the decoding of every
     * downloaded section.
     */
    val gson = Gson()

    @JvmField
    var onNotesSynced: () -> Unit = {}
    @JvmField
    var onTodosSynced: () -> Unit = {}
    @JvmField
    var onAlarmsSynced: () -> Unit = {}
    @JvmField
    var onThemeChanged: () -> Unit = {}
    @JvmField
    var syncCallbacks: Pair<() -> Unit, () -> Unit> = Pair({}, {})

    /**
     * Starts the queue runners and the start-up sync; called once the reference, auth, prefs and
     * database are assigned
     */
    fun initialize() {
        // The three launches return at once and run on Dispatchers.Default, as none names a
        // dispatcher, so these runners and the listing started by runSync proceed concurrently
        // with no ordering between them.
        GlobalScope.launch { alarmsTaskCoroutine(this@DataSyncManager) }
        GlobalScope.launch { notesSyncCoroutine() }
        GlobalScope.launch { TodosTaskProcessorCoroutine(this@DataSyncManager)() }
        // Unlike the three above it is called directly, so runSync starts only after it returns.
        innerTodosTaskProcessor()
        runSync()
    }

    /**
     * Removes the oldest pending upload entry
     */
    fun popRetry() {
        // Guards against removing from an empty list when more completions arrive than markers;
        // the lock keeps the check and the removal together when two threads pop at once.
        synchronized(retryCounts) {
            if (retryCounts.isNotEmpty()) {
                // Removes index 0; since every entry is 0, which one goes does not matter, only
                // that the count drops by one. The synchronizedList wrapper locks on itself, so
                // this block shares the monitor its own methods use.
                retryCounts.removeAt(0)
            }
        }
    }

    /**
     * Runs the queued uploads and pushes data that was changed locally
     */
    fun uploadLocalChanges() {
        // Each queue gets its own drain coroutine. The closure is taken inside the list's lock, so
        // two drainers never take the same one, and a queue emptied by another drainer between the
        // isNotEmpty check and the removal yields null, which is skipped; the closure is invoked
        // outside the lock, so its work never blocks threads adding to the queue.
        GlobalScope.launch {
            while (notesTasks.isNotEmpty()) {
                synchronized(notesTasks) { notesTasks.removeFirstOrNull() }?.invoke()
            }
        }
        GlobalScope.launch {
            while (alarmsTasks.isNotEmpty()) {
                synchronized(alarmsTasks) { alarmsTasks.removeFirstOrNull() }?.invoke()
            }
        }
        GlobalScope.launch {
            while (todosTasks.isNotEmpty()) {
                synchronized(todosTasks) { todosTasks.removeFirstOrNull() }?.invoke()
            }
        }
        GlobalScope.launch {
            while (innerTodosTasks.isNotEmpty()) {
                synchronized(innerTodosTasks) { innerTodosTasks.removeFirstOrNull() }?.invoke()
            }
        }

        // Each flag is set by the matching queue method or by a resolve method when the local copy
        // must be pushed; a flag never written reads as false.
        val indexesLocally = prefs.get("INDEXES_LOCALLY", false)!!
        val settingsLocally = prefs.get("SETTINGS_LOCALLY", false)!!
        val notesLocally = prefs.get("NOTES_LOCALLY", false)!!
        val alarmsLocally = prefs.get("ALARMS_LOCALLY", false)!!
        val todosLocally = prefs.get("TODOS_LOCALLY", false)!!
        val innerTodosLocally = prefs.get("INNER_TODOS_LOCALLY", false)!!

        // With no section flagged, only the sync state file may need pushing: DATA_SYNCED becomes
        // true when saveSync's upload succeeds, so a state already uploaded is not sent again.
        // Example: all six flags false and DATA_SYNCED false, so getSyncState is uploaded once.
        if (!indexesLocally and !settingsLocally and !notesLocally and !alarmsLocally and !todosLocally and !innerTodosLocally) {
            if (!prefs.get("DATA_SYNCED", false)!!) {
                saveSync(getSyncState())
            }
        } else {
            if (indexesLocally) {
                queueIndexesSync()
            }
            if (settingsLocally) {
                queueSettingsSync()
            }
            if (notesLocally) {
                queueNotesSync()
            }
            if (alarmsLocally) {
                queueAlarmsSync()
            }
            if (todosLocally) {
                queueTodosSync()
            }
            if (innerTodosLocally) {
                queueInnerTodosSync()
            }
        }
    }

    /**
     * Converts a timestamp from Base64 back to a Long
     */
    fun decodeTimestamp(encoded: String): Long {
        return tryOrDefault(SyncIdDecoder(encoded), ZeroLongProvider)
    }

    /**
     * Writes the content to the given path and opens the file for reading
     */
    fun writeAndOpenFile(path: String, content: String): FileInputStream {
        // Opening with append false truncates any earlier content, so the file holds exactly this
        // text. The writer is flushed and closed before the stream is opened so the reader sees
        // the whole content; the caller owns the returned stream.
        val writer = FileWriter(path, false)
        writer.write(content)
        writer.flush()
        writer.close()
        return FileInputStream(File(path))
    }

    /**
     * Converts a timestamp to a Base64 encoded string for storage
     */
    fun encodeTimestamp(timestamp: Long = System.currentTimeMillis()): String {
        // Example: 12345 becomes the text 12345, then its UTF-8 bytes, then the Base64 string
        // MTIzNDU=. NO_WRAP keeps the result on one line with no trailing newline, so it can be
        // stored and compared as a single preference string.
        val string = timestamp.toString()
        val bytes = string.toByteArray(Charset.forName("UTF-8"))
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Synchronizes settings data between local and cloud storage
     */
    suspend fun resolveSettings(
        timestamps: Pair<Long, Long>,
        files: List<StorageReference?>
    ) {
        // The pair is read as remote first, local second, here and in the other resolve methods;
        // equal stamps mean both sides already hold the same data.
        val remoteTimestamp = timestamps.first
        val localTimestamp = timestamps.second

        if (remoteTimestamp == localTimestamp) {
            return
        }

        val settingsBlob = files.firstOrNull { it?.name == "settings.meow" }

        // A missing settings file means the cloud has none yet, so the local settings are flagged
        // for upload.
        if (settingsBlob == null) {
            prefs.put("SETTINGS_LOCALLY", true)
            return
        } else if (remoteTimestamp <= localTimestamp) {
            if (remoteTimestamp < localTimestamp) {
                prefs.put("SETTINGS_LOCALLY", true)
            }
            return
        }

        // Null when no user is signed in, in which case nothing below runs and the stored stamp
        // stays as it was. A failed download throws out of await, so this method then ends without
        // touching any setting.
        val settingsDto = getUserReference()?.let { userRef ->
            val fileRef = userRef.child("settings.meow")
            val settingsFile = downloadData(fileRef, "settings.meow").await()

            val json = settingsFile.readText()
            val settings: SettingsDto = gson.fromJson(json, object : TypeToken<SettingsDto>() {}.type)
            settings
        }

        if (settingsDto != null) {
            // Compared before the write below, against Theme with default 1, so a first run whose
            // remote theme is 1 counts as unchanged.
            themeChanged = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getInt("Theme", 1) != settingsDto.theme

            // apply writes to disk asynchronously, but the new values are visible to later reads
            // in this process at once.
            context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putInt("Theme", settingsDto.theme)
                .putBoolean("Vibrate", settingsDto.vibrate)
                .putInt("Repeat", settingsDto.repeat)
                .putInt("Autocancel", settingsDto.autoCancel)
                .putInt("WeekChange", settingsDto.weekChange)
                .putBoolean("WAKE_SCREEN", settingsDto.wakeScreen)
                .putString("VIBRATION_PATTERNS", VibrationPatterns.serializePatterns(settingsDto.vPatterns))
                .putInt("CURRENT_VIBRATION_PATTERN", settingsDto.currentPattern)
                .putString("SNOOZE_TIMES", toJsonString(settingsDto.snoozeTimes))
                .putBoolean("CUSTOM_SNOOZE", settingsDto.customSnooze)
                .apply()

            // These five values live in the prefs wrapper rather than the Settings file, matching
            // where queueSettingsSync reads them.
            prefs.put("LIMIT_APPLIED", settingsDto.limitApplied)
            prefs.put("LIMIT_USER", settingsDto.limitUser)
            prefs.put("PROFILE_PICTURE", settingsDto.profilePicture)
            prefs.put("USER_RATED", settingsDto.rated)
            prefs.put("IS_24_HOUR_FORMAT", settingsDto.hourFormat)

            // Storing the remote stamp as the local one makes the next comparison equal, so the
            // same file is not applied twice.
            setSyncState(5, encodeTimestamp(remoteTimestamp))
        }
    }

    /**
     * Synchronizes todo items between local and cloud storage
     */
    suspend fun resolveTodos(
        timestamps: Pair<Long, Long>,
        files: List<StorageReference?>
    ) {
        val remoteTimestamp = timestamps.first
        val localTimestamp = timestamps.second

        if (remoteTimestamp == localTimestamp) {
            return
        }

        val todosBlob = files.firstOrNull { it?.name == "todos.meow" }

        if (todosBlob == null) {
            prefs.put("TODOS_LOCALLY", true)
            prefs.put("INNER_TODOS_LOCALLY", true)
            return
        } else if (remoteTimestamp <= localTimestamp) {
            return
        }

        val remoteTodos = getUserReference()?.let { userRef ->
            val fileRef = userRef.child("todos.meow")
            val todosFile = downloadData(fileRef, "todos.meow").await()

            val json = todosFile.readText()
            val todoDto: TodoDto = gson.fromJson(json, object : TypeToken<TodoDto>() {}.type)
            todoDto.todos?.let { ArrayList(it) }
        }

        if (remoteTodos != null) {
            val localTodos = ArrayList(database.loadTodos(false))

            // With local records present, the merge runs in passes: update matches, renumber id
            // clashes, drop records deleted remotely, reorder, then save.
            if (localTodos.isNotEmpty()) {
                val allRemoteTodos = ArrayList<TodoListRecord>()
                // A full copy is kept because remoteTodos shrinks below, while the deletion pass
                // needs every remote id.
                allRemoteTodos.addAll(remoteTodos)

                // Update local todos with newer remote data
                for (localTodo in localTodos) {
                    // A record is the same list only when both recordId and timeCreated match, so
                    // two lists that share an id but were created apart stay distinct.
                    val matchingRemote = remoteTodos.firstOrNull {
                        it.recordId == localTodo.recordId && it.timeCreated == localTodo.timeCreated
                    }

                    if (matchingRemote != null) {
                        // The newer side wins by timeModified; on a tie or an older remote copy
                        // the local record is kept. Either way the match is removed, so what
                        // remains in remoteTodos is only lists unknown locally.
                        if (localTodo.timeModified < matchingRemote.timeModified) {
                            localTodo.timeModified = matchingRemote.timeModified
                            localTodo.name = matchingRemote.name
                            localTodo.sorted = matchingRemote.sorted
                            localTodo.orderIndex = matchingRemote.orderIndex
                        }
                        remoteTodos.remove(matchingRemote)
                    }
                }

                // Handle ID conflicts
                val globalPrefs =
                    context.getSharedPreferences("TDLIndex", Context.MODE_PRIVATE)
                // Kept to tell afterwards whether any id was reassigned.
                val originalCount = globalPrefs.getInt("TDLIndex", 1)

                val newTodos = ArrayList<TodoListRecord>()
                newTodos.addAll(remoteTodos)
                // A new list whose recordId is already used locally gets the next TDLIndex value,
                // one increment per clash. Example: counter 7 and two clashing lists give them ids
                // 8 and 9 and leave the counter at 9. The check runs against all local records,
                // including ones removed below.
                for (newTodo in newTodos) {
                    if (localTodos.map { it.recordId }.contains(newTodo.recordId)) {
                        val newCount = globalPrefs.getInt("TDLIndex", 1) + 1
                        globalPrefs.edit().putInt("TDLIndex", newCount).apply()
                        newTodo.recordId = newCount
                    }
                }

                // Any reassignment changed the shared counter, so the counters are flagged for
                // upload and other devices see the new maximum.
                if (globalPrefs.getInt("TDLIndex", 1) != originalCount) {
                    prefs.put("INDEXES_LOCALLY", true)
                }

                // Find todos to remove
                val toDelete = ArrayList<TodoListRecord>()
                // A local list missing from the full remote set is deleted only if both its
                // creation and its last change predate the local sync stamp; newer ones count as
                // local additions not yet uploaded. Example: local stamp 100, a list created 50
                // and modified 80 is deleted, one modified 120 is kept.
                val removedTodos = localTodos.filter { localTodo ->
                    !allRemoteTodos.map { it.recordId }.contains(localTodo.recordId)
                }
                for (todo in removedTodos) {
                    if (todo.timeCreated < localTimestamp && todo.timeModified < localTimestamp) {
                        toDelete.add(todo)
                    }
                }
                for (todo in toDelete) {
                    localTodos.remove(todo)
                }

                // Renumber local todos first, then the new ones
                if (localTodos.size > 1) {
                    Collections.sort(localTodos, compareBy<TodoListRecord> { it.orderIndex })
                }
                // Surviving local lists keep their relative order and are renumbered from 1; new
                // lists follow in their own remote order. Example: local orderIndex 3 and 1 become
                // 2 and 1, and new lists with 5 and 2 become 4 and 3.
                var externalIndex = 1
                for (todo in localTodos) {
                    todo.orderIndex = externalIndex++
                }

                if (newTodos.size > 1) {
                    Collections.sort(newTodos, compareBy<TodoListRecord> { it.orderIndex })
                }
                for (todo in newTodos) {
                    todo.orderIndex = externalIndex++
                }

                // Save changes to database
                database.tdloDb.beginTransaction()
                // Local rows are saved with false and new ones with true, then deletions run, all
                // inside the transaction begun on tdloDb and closed by commitOuterTransaction.
                for (todo in localTodos) {
                    database.saveTodo(todo, false)
                }
                for (todo in newTodos) {
                    database.saveTodo(todo, true)
                }
                for (todo in toDelete) {
                    database.deleteTodo(todo)
                }
                database.commitOuterTransaction()
                setTodosToLocal()
            } else {
                // No local todos, add all remote todos
                database.tdloDb.beginTransaction()
                // With nothing local there is nothing to match or delete, so every remote list is
                // inserted with its own ids and order, and no flag is set.
                for (todo in remoteTodos) {
                    database.saveTodo(todo, true)
                }
                database.commitOuterTransaction()
            }

            // Reached whenever remote data was read, in either branch, so the next run sees equal
            // stamps.
            setSyncState(3, encodeTimestamp(remoteTimestamp))
        }

        if (remoteTodos == null) {
            setTodosToLocal()
        }
    }

    /**
     * Uploads the sync state file
     */
    fun saveSync(syncData: SyncDto): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            // Until mergeDone is true the job ends without uploading or adding a marker.
            if (mergeDone) {
                // The marker is added and a retry armed before the upload starts, and the success
                // listener pops it again; if no user is signed in, the marker stays until runSync
                // clears the list.
                scheduleSync()

                val userRef = getUserReference()
                if (userRef != null) {
                    val syncRef = userRef.child("sync.meow")

                    // The JSON passes through a file in filesDir named like the remote object and
                    // is streamed from there; each call overwrites that file.
                    val syncFilePath = context.filesDir.path + "/sync.meow"
                    val json = gson.toJson(syncData)

                    val syncInputStream = writeAndOpenFile(syncFilePath, json)

                    // Failure arms another retry through scheduleRetry; success records
                    // DATA_SYNCED, which uploadLocalChanges checks, and removes one marker.
                    syncRef.putStream(syncInputStream).addOnFailureListener {
                        scheduleRetry()
                    }.addOnSuccessListener {
                        prefs.put("DATA_SYNCED", true)
                        popRetry()
                    }
                }
            }
        }
    }

    /**
     * Schedules a sync retry through the broadcast receiver
     */
    fun scheduleRetry() {
        // While SYNC_BROADCAST_SET is true nothing more is scheduled; scheduleDelayedSync sets it,
        // and nothing in this class sets it back to false.
        if (!prefs.get("SYNC_BROADCAST_SET", false)!!) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The app counts as foreground only when the screen is interactive and a running
            // process with this package name has IMPORTANCE_FOREGROUND; a null process list means
            // background.
            val isAppVisible = pm.isInteractive

            val isAppForeground = if (isAppVisible) {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val currentProcess = am.runningAppProcesses?.let { appProcesses ->
                    val packageName = context.packageName
                    appProcesses.find {
                        it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                                it.processName == packageName
                    }
                }
                currentProcess != null
            } else {
                false
            }

            when {
                // In the foreground the retry budget is refilled to 3 and the retry comes in 10
                // seconds.
                isAppForeground -> {
                    prefs.put("DATA_SYNC_TRYOUTS", 3)
                    scheduleDelayedSync(10000)
                }

                else -> {
                    // In the background each failure uses one try: online the delay grows as tries
                    // are used, 10 s at 3, 60 s at 2, 15 min at 1; offline it is always 15 min.
                    // Example from 3 online: retries after 10 s, 60 s and 15 min, then none until
                    // a foreground failure refills the budget.
                    val retryCount = prefs.get("DATA_SYNC_TRYOUTS", 3)!!
                    if (retryCount > 0) {
                        if (isNetworkAvailable(context)) {
                            // A stored count above 3 matches no branch, so online nothing is
                            // scheduled that round, yet the count still drops by one.
                            when (retryCount) {
                                3 -> scheduleDelayedSync(10000)
                                2 -> scheduleDelayedSync(60000)
                                1 -> scheduleDelayedSync(900000)
                            }
                        } else {
                            scheduleDelayedSync(900000)
                        }

                        prefs.put(
                            "DATA_SYNC_TRYOUTS",
                            if (retryCount - 1 < 0) 0 else retryCount - 1
                        )
                        return
                    }
                }
            }
        }
    }

    /**
     * Schedules a delayed sync operation
     */
    fun scheduleDelayedSync(delay: Long) {
        // Set only when an alarm is really scheduled, so a spent retry budget does not block the
        // next foreground retry.
        prefs.put("SYNC_BROADCAST_SET", true)
        // Request code 0 and the same receiver intent give one shared PendingIntent that
        // FLAG_UPDATE_CURRENT reuses, so a new call replaces any earlier alarm rather than adding
        // a second. Android 12 and later require an explicit mutability flag, which FLAG_IMMUTABLE
        // supplies.
        val intent = PendingIntent.getBroadcast(
            context, 0,
            Intent(context, DataSyncReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The delay is in milliseconds from now; 60000 fires one minute later.
        val syncTime = System.currentTimeMillis() + delay

        // setExactAndAllowWhileIdle, available from API 23, also fires while the device idles in
        // Doze; older versions use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(0, syncTime, intent)
        } else {
            alarmManager.setExact(0, syncTime, intent)
        }
    }

    /**
     * Marks todos as local for next sync
     */
    fun setTodosToLocal() {
        prefs.put("TODOS_LOCALLY", true)
        prefs.put("INNER_TODOS_LOCALLY", true)
    }

    /**
     * Marks all data types as local for next sync
     */
    fun setAllToLocal() {
        // With every flag set, the next uploadLocalChanges takes its else branch and queues all
        // six sections.
        prefs.put("INDEXES_LOCALLY", true)
        prefs.put("SETTINGS_LOCALLY", true)
        prefs.put("NOTES_LOCALLY", true)
        prefs.put("ALARMS_LOCALLY", true)
        prefs.put("TODOS_LOCALLY", true)
        prefs.put("INNER_TODOS_LOCALLY", true)
    }

    /**
     * Gets the current user's storage reference
     */
    fun getUserReference(): StorageReference? {
        // The uid names the per-user folder; with no Firebase user this returns null, which the
        // resolve methods and saveSync treat as nothing to download or upload.
        if (auth.firebaseAuth?.currentUser?.uid != null) {
            return reference.child(auth.firebaseAuth?.currentUser?.uid!!)
        }
        return null
    }

    /**
     * Gets current ID counters from shared preferences
     */
    fun getCounters(): IndexesDto {
        val notesPrefs = context.getSharedPreferences("IdCount", Context.MODE_PRIVATE)
        val alarmsPrefs = context.getSharedPreferences("AlarmCount", Context.MODE_PRIVATE)
        val todosPrefs = context.getSharedPreferences("TDLIndex", Context.MODE_PRIVATE)
        val innerTodosPrefs = context.getSharedPreferences("InnerCount", Context.MODE_PRIVATE)
        val notesIndex = notesPrefs.getInt("IdCount", 1)
        val alarmsIndex = alarmsPrefs.getInt("AlarmCount", 1)
        val todosIndex = todosPrefs.getInt("TDLIndex", 1)
        val innerTodosIndex = innerTodosPrefs.getInt("InnerCount", 1)
        return IndexesDto(notesIndex, alarmsIndex, todosIndex, innerTodosIndex)
    }

    /**
     * Gets current sync state from shared preferences
     */
    fun getSyncState(): SyncDto {
        // A section never synced reads as an empty string; the others hold the Base64 stamps
        // written by setSyncState.
        return SyncDto(
            alarmsSyncId = prefs.get("SYNC_ALARMS", "")!!,
            notesSyncId = prefs.get("SYNC_NOTES", "")!!,
            todoSyncId = prefs.get("SYNC_TODOS", "")!!,
            innerTodoSyncId = prefs.get("SYNC_INNER_TODOS", "")!!,
            settingsSyncId = prefs.get("SYNC_SETTINGS", "")!!,
            indexesSyncId = prefs.get("SYNC_INDEXES", "")!!
        )
    }

    /**
     * Downloads a file from Firebase Storage, waiting until the download has ended
     */
    fun downloadData(fileRef: StorageReference, fileName: String): Deferred<File> = GlobalScope.async {
        // The local file reuses the remote name in filesDir, so each section has one cached copy
        // that every download overwrites. The async block runs on Dispatchers.Default, as no
        // dispatcher is named.
        val filePath = context.filesDir.path + "/" + fileName
        val file = File(filePath)
        val url = Uri.fromFile(file)

        val downloadTask = fileRef.getFile(url)

        // Polls the task's own state, which is safe to read from this thread, until it has
        // succeeded or failed. A failed download throws from result, so callers never read a
        // stale or partial file at the path.
        while (!downloadTask.isComplete) {
            // delay suspends rather than blocks, so polling every 100 ms leaves the pool thread
            // free for other coroutines.
            delay(100)
        }
        downloadTask.result

        file
    }

    /**
     * Checks if sync manager is active
     */
    fun isActive() = !mergeDone

    /**
     * Checks if there are pending sync tasks
     */
    fun hasPendingWork(): Boolean {
        // True while any queue holds a closure or any upload marker is left, so an upload whose
        // success listener has not yet run still counts.
        return notesTasks.isNotEmpty() || alarmsTasks.isNotEmpty() ||
                todosTasks.isNotEmpty() || innerTodosTasks.isNotEmpty() || retryCounts.isNotEmpty()
    }

    /**
     * Checks whether uploads under the storage reference are still running
     */
    fun hasActiveUploads(): Boolean {
        return tryOrDefault({ reference.activeUploadTasks.size > 0 }, FalseSupplier)
    }

    /**
     * Queues alarms for synchronization
     */
    fun queueAlarmsSync() {
        // The flag is set before queueing, so if the closure never runs, the next
        // uploadLocalChanges queues alarms again.
        prefs.put("ALARMS_LOCALLY", true)
        // The database is read when the closure runs, not when it is queued, so several queued
        // closures each upload the state at the moment they run.
        alarmsTasks.add {
            val alarms = database.loadAlarms()
            val alarmsDto = AlarmsDto(alarms)

            GlobalScope.launch(Dispatchers.IO) {
                saveAlarmsCoroutine(alarmsDto)
            }
        }
        // The marker is added at queue time, so hasPendingWork reports the upload before the
        // closure has even run.
        scheduleSync()
    }

    /**
     * Uploads the current ID counters
     */
    fun queueIndexesSync() {
        prefs.put("INDEXES_LOCALLY", true)
        // Counters are read on the caller's thread now and uploaded at once on IO, with no queue
        // and no retry marker.
        val counters = getCounters()

        GlobalScope.launch(Dispatchers.IO) {
            saveIndexesCoroutine(counters)
        }
    }

    /**
     * Queues inner todos for synchronization
     */
    fun queueInnerTodosSync() {
        prefs.put("INNER_TODOS_LOCALLY", true)
        innerTodosTasks.add {
            val innerTodos = database.loadInnerCards()
            val innerTodoDto = TodoInnerDto(innerTodos)

            GlobalScope.launch(Dispatchers.IO) {
                SaveInnerTodosCoroutine(this@DataSyncManager, innerTodoDto)()
            }
        }
        scheduleSync()
    }

    /**
     * Queues notes for synchronization
     */
    fun queueNotesSync() {
        prefs.put("NOTES_LOCALLY", true)
        notesTasks.add {
            val notes = database.loadNotes()
            val notesDto = NotesDto(notes)

            GlobalScope.launch(Dispatchers.IO) {
                SaveNotesCoroutine(this@DataSyncManager, notesDto)()
            }
        }
        scheduleSync()
    }

    /**
     * Uploads the current settings
     */
    fun queueSettingsSync() {
        // Settings are read on the caller's thread at call time and uploaded at once on IO; no
        // closure is queued and no marker added.
        prefs.put("SETTINGS_LOCALLY", true)

        val settingsPrefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)

        // These defaults apply when a setting was never stored; Repeat falls back to 10, the
        // others to 0, false or true as written.
        val theme = settingsPrefs.getInt("Theme", 1)
        val vibrate = settingsPrefs.getBoolean("Vibrate", false)
        val repeat = settingsPrefs.getInt("Repeat", 10)
        val autocancel = settingsPrefs.getInt("Autocancel", 0)
        val weekChange = settingsPrefs.getInt("WeekChange", 0)
        val wakeScreen = settingsPrefs.getBoolean("WAKE_SCREEN", true)

        val limitApplied = prefs.get("LIMIT_APPLIED", false)!!
        val limitUser = prefs.get("LIMIT_USER", false)!!
        val profilePicture = prefs.get("PROFILE_PICTURE", 0)!!
        val rated = prefs.get("USER_RATED", false)!!
        val is24HourFormat = prefs.get("IS_24_HOUR_FORMAT", 0)!!

        // Patterns and snooze times are stored as strings and parsed back into lists so the DTO
        // carries structured values; resolveSettings serializes them again after a download.
        val patterns = VibrationPatterns.parsePatterns(settingsPrefs.getString("VIBRATION_PATTERNS", "")!!)
        val currentPattern = settingsPrefs.getInt("CURRENT_VIBRATION_PATTERN", 0)
        val alarmSnoozeTimes =
            parseSnoozeTimes(settingsPrefs.getString("SNOOZE_TIMES", "")!!) as ArrayList<Int>
        val customSnooze = settingsPrefs.getBoolean("CUSTOM_SNOOZE", false)

        // The constructor arguments are positional, so their order must match SettingsDto's
        // parameters.
        val settingsDto = SettingsDto(
            theme, vibrate, repeat, autocancel, weekChange, wakeScreen,
            limitApplied, limitUser, profilePicture, rated, is24HourFormat,
            patterns, currentPattern, alarmSnoozeTimes, customSnooze
        )

        GlobalScope.launch(Dispatchers.IO) {
            SaveSettingsCoroutine(this@DataSyncManager, settingsDto)()
        }
    }

    /**
     * Queues todos for synchronization
     */
    fun queueTodosSync() {
        prefs.put("TODOS_LOCALLY", true)
        todosTasks.add {
            val todos = database.loadTodos()
            val todoDto = TodoDto(todos)

            GlobalScope.launch(Dispatchers.IO) {
                SaveTodosCoroutine(this@DataSyncManager, todoDto)()
            }
        }
        scheduleSync()
    }

    /**
     * Runs the main sync operation by listing the user's files
     */
    fun runSync() {
        // When signed out nothing happens: mergeDone, the markers and running uploads are left as
        // they are.
        if (auth.isSignedIn()) {
            // Clearing mergeDone stops saveSync from uploading until the new merge ends, and the
            // marker list restarts from empty.
            mergeDone = false
            retryCounts.clear()

            val cancelUploads = {
                reference.activeUploadTasks.forEach { it.cancel() }
            }
            // Any exception from cancelling, such as an UninitializedPropertyAccessException from
            // an unassigned reference, is swallowed, so the listing still goes ahead.
            try {
                cancelUploads()
            } catch (e: Exception) {
            }

            val onSuccess: (ListResult) -> Unit = {
                SyncSuccessListener<ListResult>(this, SyncDiffHandler(this)).onSuccess(it)
            }

            // The retry is armed before the failure listener runs.
            val onFailure: (Exception) -> Unit = {
                scheduleRetry()
                FailureListener(RemoteUpdateListener(this)).onFailure(it)
            }
            val userRef = getUserReference()
            // If the auth check passes but no Firebase user is found, nothing is listed and
            // mergeDone stays false.
            if (userRef != null) {
                // Success downloads sync.meow and merges the newer sections before the queues are
                // drained; failure schedules a retry and goes on with the uploads.
                val listTask = userRef.listAll()
                listTask.addOnSuccessListener { onSuccess(it) }
                listTask.addOnFailureListener { onFailure(it) }
            }
        }
    }

    /**
     * Synchronizes alarm data between local and cloud storage
     */
    suspend fun resolveAlarms(
        timestamps: Pair<Long, Long>,
        files: List<StorageReference?>
    ) {
        val remoteTimestamp = timestamps.first
        val localTimestamp = timestamps.second

        if (remoteTimestamp == localTimestamp) {
            return
        }

        val alarmsBlob = files.firstOrNull { it?.name == "alarms.meow" }

        // A missing alarms file flags the local alarms for upload; an older remote copy returns
        // with no flag set.
        if (alarmsBlob == null) {
            prefs.put("ALARMS_LOCALLY", true)
            return
        } else if (remoteTimestamp <= localTimestamp) {
            return
        }

        // Null when signed out or when the file has no alarms array; both end in the
        // ALARMS_LOCALLY flag at the bottom.
        val remoteAlarms = getUserReference()?.let { userRef ->
            val fileRef = userRef.child("alarms.meow")
            val alarmsFile = downloadData(fileRef, "alarms.meow").await()

            val json = alarmsFile.readText()
            val alarmsDto: AlarmsDto = gson.fromJson(json, object : TypeToken<AlarmsDto>() {}.type)
            alarmsDto.alarms?.toMutableList()
        }

        if (remoteAlarms != null) {
            val localAlarms = database.loadAlarms(false).toMutableList()

            if (localAlarms.isNotEmpty()) {
                val allRemoteAlarms = ArrayList<AlarmRecord>()
                allRemoteAlarms.addAll(remoteAlarms)

                // Update local alarms with newer remote data
                for (localAlarm in localAlarms) {
                    val matchingRemote = remoteAlarms.firstOrNull {
                        // Alarms are matched on the creation stamp plus number (pendingId), like
                        // the other records.
                        it.timeCreated == localAlarm.timeCreated && it.pendingId == localAlarm.pendingId
                    }

                    if (matchingRemote != null) {
                        // When the remote copy is newer, the listed fields are copied onto the
                        // local alarm, leaving the identifying timeCreated and pendingId;
                        // otherwise the local alarm stands. The match is then dropped, so only
                        // remote-only alarms remain.
                        if (localAlarm.timeModified < matchingRemote.timeModified) {
                            localAlarm.timeModified = matchingRemote.timeModified
                            localAlarm.info = matchingRemote.info
                            localAlarm.comment = matchingRemote.comment
                            localAlarm.time = matchingRemote.time
                            localAlarm.uri = matchingRemote.uri
                            localAlarm.data = matchingRemote.data
                            localAlarm.running = matchingRemote.running
                            localAlarm.vibrate = matchingRemote.vibrate
                            localAlarm.firstWeek = matchingRemote.firstWeek
                            localAlarm.secondWeek = matchingRemote.secondWeek
                            localAlarm.thirdWeek = matchingRemote.thirdWeek
                            localAlarm.fourthWeek = matchingRemote.fourthWeek
                            localAlarm.type = matchingRemote.type
                            localAlarm.volume = matchingRemote.volume
                            localAlarm.maxWeeks = matchingRemote.maxWeeks
                            localAlarm.currentWeek = matchingRemote.currentWeek
                            localAlarm.repeatEveryday = matchingRemote.repeatEveryday
                            localAlarm.gentleWakeup = matchingRemote.gentleWakeup
                        }
                        remoteAlarms.remove(matchingRemote)
                    }
                }

                // Handle ID conflicts
                val globalPrefs =
                    context.getSharedPreferences("AlarmCount", Context.MODE_PRIVATE)
                val originalCount = globalPrefs.getInt("AlarmCount", 1)

                val newAlarms = ArrayList<AlarmRecord>()
                newAlarms.addAll(remoteAlarms)
                for (newAlarm in newAlarms) {
                    if (localAlarms.map { it.pendingId }.contains(newAlarm.pendingId)) {
                        val newCount = globalPrefs.getInt("AlarmCount", 1) + 1
                        globalPrefs.edit().putInt("AlarmCount", newCount).apply()
                        newAlarm.pendingId = newCount
                    }
                }

                if (globalPrefs.getInt("AlarmCount", 1) != originalCount) {
                    prefs.put("INDEXES_LOCALLY", true)
                }

                // Find alarms to remove
                val toDelete = ArrayList<AlarmRecord>()
                val removedAlarms = localAlarms.filter { localAlarm ->
                    !allRemoteAlarms.map { it.pendingId }.contains(localAlarm.pendingId)
                }
                for (alarm in removedAlarms) {
                    if (alarm.timeCreated < localTimestamp && alarm.timeModified < localTimestamp) {
                        toDelete.add(alarm)
                    }
                }
                for (alarm in toDelete) {
                    localAlarms.remove(alarm)
                }

                // Cancel system alarms
                for (alarm in toDelete) {
                    // The PendingIntent is rebuilt with the alarm's pendingId as request code and
                    // an AlarmsReceiver intent; cancel removes any alarm set with a matching
                    // PendingIntent. This runs before the database write.
                    val pendingIntent = PendingIntent.getBroadcast(
                        alarmScheduler.context,
                        alarm.pendingId,
                        Intent(alarmScheduler.context, AlarmsReceiver::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    alarmScheduler.alarmManager.cancel(pendingIntent)
                }

                // Save changes to database
                database.alarmsDb.beginTransaction()
                // Updates, inserts and deletes commit as one unit: the changes are kept only
                // because setTransactionSuccessful runs before endTransaction.
                for (alarm in localAlarms) {
                    database.saveAlarm(alarm, false)
                }
                for (alarm in newAlarms) {
                    database.saveAlarm(alarm, true)
                }
                for (alarm in toDelete) {
                    database.deleteAlarm(alarm)
                }
                database.alarmsDb.setTransactionSuccessful()
                database.alarmsDb.endTransaction()

                // The merged alarms are flagged so they are uploaded back.
                prefs.put("ALARMS_LOCALLY", true)
            } else {
                // No local alarms, add all remote alarms
                database.alarmsDb.beginTransaction()
                for (alarm in remoteAlarms) {
                    database.saveAlarm(alarm, true)
                }
                database.alarmsDb.setTransactionSuccessful()
                database.alarmsDb.endTransaction()
            }

            setSyncState(2, encodeTimestamp(remoteTimestamp))
        }

        if (remoteAlarms == null) {
            prefs.put("ALARMS_LOCALLY", true)
        }
    }

    /**
     * Merges the ID counters with the ones stored in the cloud
     */
    suspend fun resolveIndexes(
        timestamps: Pair<Long, Long>,
        files: List<StorageReference?>
    ) {
        val remoteTimestamp = timestamps.first
        val localTimestamp = timestamps.second

        if (remoteTimestamp == localTimestamp) {
            return
        }

        val indexesBlob = files.firstOrNull { it?.name == "indexes.meow" }

        // A missing file flags the counters for upload. There is no early return for an older
        // remote copy, so counters are merged whenever the stamps differ.
        if (indexesBlob == null) {
            prefs.put("INDEXES_LOCALLY", true)
            return
        }

        // Null when signed out; no counter then changes, but the stamp logic below still runs.
        val indexesDto = getUserReference()?.let { userRef ->
            val fileRef = userRef.child("indexes.meow")
            val indexesFile = downloadData(fileRef, "indexes.meow").await()

            val json = indexesFile.readText()
            val indexes: IndexesDto = gson.fromJson(json, object : TypeToken<IndexesDto>() {}.type)
            indexes
        }

        if (indexesDto != null) {
            // Taking the larger of each pair means no id already handed out on either side is
            // issued again. Example: a notes counter of 12 locally and 9 remotely stays 12; with
            // 15 remotely it becomes 15.
            val localCounters = getCounters()

            // Use the highest value for each counter to avoid conflicts
            context.getSharedPreferences("IdCount", Context.MODE_PRIVATE)
                .edit()
                .putInt("IdCount", maxOf(localCounters.notesIndex, indexesDto.notesIndex))
                .apply()
            context.getSharedPreferences("AlarmCount", Context.MODE_PRIVATE)
                .edit()
                .putInt("AlarmCount", maxOf(localCounters.alarmsIndex, indexesDto.alarmsIndex))
                .apply()
            context.getSharedPreferences("TDLIndex", Context.MODE_PRIVATE)
                .edit()
                .putInt("TDLIndex", maxOf(localCounters.todosIndex, indexesDto.todosIndex))
                .apply()
            context.getSharedPreferences("InnerCount", Context.MODE_PRIVATE)
                .edit()
                .putInt("InnerCount", maxOf(localCounters.innerTodosIndex, indexesDto.innerTodosIndex))
                .apply()
        }

        // A newer remote file is recorded as synced; an older one leaves the local stamp and flags
        // the counters, now at least as high as the remote ones, for upload.
        if (remoteTimestamp > localTimestamp) {
            setSyncState(6, encodeTimestamp(remoteTimestamp))
        } else if (remoteTimestamp < localTimestamp) {
            prefs.put("INDEXES_LOCALLY", true)
        }
    }

    /**
     * Synchronizes inner todo data between local and cloud storage
     */
    suspend fun resolveInnerTodos(
        timestamps: Pair<Long, Long>,
        files: List<StorageReference?>
    ) {
        val remoteTimestamp = timestamps.first
        val localTimestamp = timestamps.second

        if (remoteTimestamp == localTimestamp) {
            return
        }

        val innerTodosBlob = files.firstOrNull { it?.name == "inner_todos.meow" }

        if (innerTodosBlob == null) {
            prefs.put("TODOS_LOCALLY", true)
            prefs.put("INNER_TODOS_LOCALLY", true)
            return
        } else if (remoteTimestamp <= localTimestamp) {
            return
        }

        // Null when signed out or when the file has no inner array; both end in setTodosToLocal.
        val remoteInnerTodos = getUserReference()?.let { userRef ->
            val fileRef = userRef.child("inner_todos.meow")
            val innerTodosFile = downloadData(fileRef, "inner_todos.meow").await()

            val json = innerTodosFile.readText()
            val inner: TodoInnerDto = gson.fromJson(json, object : TypeToken<TodoInnerDto>() {}.type)
            inner.inner?.let { ArrayList(it) }
        }

        if (remoteInnerTodos != null) {
            val localInnerTodos = ArrayList(database.loadInnerCards())

            if (localInnerTodos.isNotEmpty()) {
                val allRemoteTodos = ArrayList<TDLInnerCard>()
                allRemoteTodos.addAll(remoteInnerTodos)

                // Update local inner todos with newer remote data
                for (localTodo in localInnerTodos) {
                    // An item is matched on pendingId and createdTime together.
                    val matchingRemote = remoteInnerTodos.firstOrNull {
                        it.pendingId == localTodo.pendingId && it.createdTime == localTodo.createdTime
                    }

                    if (matchingRemote != null) {
                        // A newer remote item overwrites the listed fields, including its parent
                        // elementId and its position itemId; the match is then dropped.
                        if (localTodo.modifiedTime < matchingRemote.modifiedTime) {
                            localTodo.modifiedTime = matchingRemote.modifiedTime
                            localTodo.name = matchingRemote.name
                            localTodo.elementId = matchingRemote.elementId
                            localTodo.itemId = matchingRemote.itemId
                            localTodo.checked = matchingRemote.checked
                            localTodo.hasAlarm = matchingRemote.hasAlarm
                            localTodo.time = matchingRemote.time
                            localTodo.date = matchingRemote.date
                            localTodo.isSubtask = matchingRemote.isSubtask
                            localTodo.parentId = matchingRemote.parentId
                        }
                        remoteInnerTodos.remove(matchingRemote)
                    }
                }

                // Handle ID conflicts
                val globalPrefs =
                    context.getSharedPreferences("InnerCount", Context.MODE_PRIVATE)
                val originalCount = globalPrefs.getInt("InnerCount", 1)

                val newTodos = ArrayList<TDLInnerCard>()
                newTodos.addAll(remoteInnerTodos)
                for (newTodo in newTodos) {
                    // Clashing pendingIds are renumbered from the InnerCount counter, one step per
                    // clash, and the counters are flagged if any changed.
                    if (localInnerTodos.map { it.pendingId }.contains(newTodo.pendingId)) {
                        val newCount = globalPrefs.getInt("InnerCount", 1) + 1
                        globalPrefs.edit().putInt("InnerCount", newCount).apply()
                        newTodo.pendingId = newCount
                    }
                }

                if (globalPrefs.getInt("InnerCount", 1) != originalCount) {
                    prefs.put("INDEXES_LOCALLY", true)
                }

                // Find todos to remove
                val toDelete = ArrayList<TDLInnerCard>()
                val removedTodos = localInnerTodos.filter { localTodo ->
                    !allRemoteTodos.map { it.pendingId }.contains(localTodo.pendingId)
                }
                for (todo in removedTodos) {
                    if (todo.createdTime < localTimestamp && todo.modifiedTime < localTimestamp) {
                        toDelete.add(todo)
                    }
                }
                for (todo in toDelete) {
                    localInnerTodos.remove(todo)
                }

                // Reorganize todos by parent list and position
                val processedTodos = ArrayList<TDLInnerCard>()
                // allTodos holds every surviving item, new ones first; it only feeds the parent
                // list below.
                val allTodos = ArrayList<TDLInnerCard>()
                allTodos.addAll(newTodos)
                allTodos.addAll(localInnerTodos)

                // Lists each parent that still has a card, whether new or local, and each parent
                // of a card in toDelete, so that a list whose cards were all deleted elsewhere
                // loses its rows too.
                val parentGroups = (allTodos + toDelete).map { it.elementId }.distinct()

                // Each parent's items are rebuilt as unchecked then checked, numbered from 0
                // across both parts.
                for (parentId in parentGroups) {
                    // Unchecked todos: local ones first, new ones inserted by position
                    val unchecked = ArrayList<TDLInnerCard>()
                    val localUnchecked = localInnerTodos.filter { it.elementId == parentId && !it.checked }
                    for (innerTodo in localUnchecked.sortedBy { it.itemId }) {
                        unchecked.add(innerTodo)
                    }
                    val newUnchecked = newTodos.filter { !it.checked && it.elementId == parentId }
                    // Each new item, in itemId order, goes before the first item whose itemId is
                    // at least its own, or at the end if none is. Example: local itemIds 0 and 2
                    // and a new item with 1 give 0, new, 2; a new item with 2 would go before the
                    // local 2.
                    for (newTodo in newUnchecked.sortedBy { it.itemId }) {
                        if (unchecked.size > 0) {
                            // The range is fixed when the loop starts, so the append on its last
                            // index ends the loop, and the break ends it after an insert.
                            for (i in 0 until unchecked.size) {
                                if (newTodo.itemId <= unchecked[i].itemId) {
                                    unchecked.add(i, newTodo)
                                    break
                                }
                                if (i == unchecked.size - 1) {
                                    unchecked.add(newTodo)
                                }
                            }
                        } else {
                            unchecked.add(newTodo)
                        }
                    }

                    // Checked todos: local ones first, new ones inserted by position
                    val checked = ArrayList<TDLInnerCard>()
                    val localChecked = localInnerTodos.filter { it.elementId == parentId && it.checked }
                    for (innerTodo in localChecked.sortedBy { it.itemId }) {
                        checked.add(innerTodo)
                    }
                    val newChecked = newTodos.filter { it.checked && it.elementId == parentId }
                    for (newTodo in newChecked.sortedBy { it.itemId }) {
                        if (checked.size > 0) {
                            for (i in 0 until checked.size) {
                                if (newTodo.itemId <= checked[i].itemId) {
                                    checked.add(i, newTodo)
                                    break
                                }
                                if (i == checked.size - 1) {
                                    checked.add(newTodo)
                                }
                            }
                        } else {
                            checked.add(newTodo)
                        }
                    }

                    // Renumber todos
                    var currentOrder = 0
                    // Checked items continue the count after the unchecked ones. Example: three
                    // unchecked items get 0, 1 and 2, and the first checked one gets 3.
                    for (innerTodo in unchecked) {
                        innerTodo.itemId = currentOrder++
                    }
                    processedTodos.addAll(unchecked)

                    for (innerTodo in checked) {
                        innerTodo.itemId = currentOrder++
                    }
                    processedTodos.addAll(checked)
                }

                // Cancel system alarms
                for (todo in toDelete) {
                    // Deleted items' alarms are cancelled the same way as deleted alarms, with
                    // pendingId as request code and a TDLReceiver intent.
                    val pendingIntent = PendingIntent.getBroadcast(
                        alarmScheduler.context,
                        todo.pendingId,
                        Intent(alarmScheduler.context, TDLReceiver::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    alarmScheduler.alarmManager.cancel(pendingIntent)
                }

                // Save changes to database
                database.tdliDb.beginTransaction()
                // Every row under each affected parent is deleted, matched by external_index
                // against the parent's elementId, and the rebuilt items are then inserted; deleted
                // items go with these rows, as they are not in processedTodos.
                for (parentId in parentGroups) {
                    database.tdliDb.delete(
                        "TDLI",
                        "external_index = ?",
                        arrayOf(parentId.toString())
                    )
                }
                for (todo in processedTodos) {
                    database.saveInnerCard(todo, true)
                }
                database.tdliDb.setTransactionSuccessful()
                database.tdliDb.endTransaction()

                // The rebuilt items, and the lists with them, are flagged for upload.
                setTodosToLocal()
            } else {
                // No local inner todos, add all remote inner todos
                database.tdliDb.beginTransaction()
                for (todo in remoteInnerTodos) {
                    database.saveInnerCard(todo, true)
                }
                database.tdliDb.setTransactionSuccessful()
                database.tdliDb.endTransaction()
            }

            setSyncState(4, encodeTimestamp(remoteTimestamp))
        }

        if (remoteInnerTodos == null) {
            setTodosToLocal()
        }
    }

    /**
     * Synchronizes notes between local and cloud storage
     */
    suspend fun resolveNotes(
        timestamps: Pair<Long, Long>,
        files: List<StorageReference?>
    ) {
        val remoteTimestamp = timestamps.first
        val localTimestamp = timestamps.second

        if (remoteTimestamp == localTimestamp) {
            return
        }

        val notesBlob = files.firstOrNull { it?.name == "notes.meow" }

        if (notesBlob == null) {
            prefs.put("NOTES_LOCALLY", true)
            return
        } else if (remoteTimestamp <= localTimestamp) {
            return
        }

        val remoteNotes = getUserReference()?.let { userRef ->
            val fileRef = userRef.child("notes.meow")
            val notesFile = downloadData(fileRef, "notes.meow").await()

            val json = notesFile.readText()
            val notesDto: NotesDto = gson.fromJson(json, object : TypeToken<NotesDto>() {}.type)
            notesDto.notes?.let { ArrayList(it) }
        }

        if (remoteNotes != null) {
            val localNotes = ArrayList(database.loadNotes(false))

            if (localNotes.isNotEmpty()) {
                val allRemoteNotes = ArrayList<NoteRecord>()
                allRemoteNotes.addAll(remoteNotes)

                // Update local notes with newer remote data
                for (localNote in localNotes) {
                    // Notes are matched on priority and timeCreated; priority serves as the note's
                    // id throughout this merge, for clashes, deletion and alarm cancelling.
                    val matchingRemote = remoteNotes.firstOrNull {
                        it.priority == localNote.priority && it.timeCreated == localNote.timeCreated
                    }

                    if (matchingRemote != null) {
                        // A newer remote note also overwrites pendingId and externalIndex, so its
                        // position follows the remote order before renumbering.
                        if (localNote.timeModified < matchingRemote.timeModified) {
                            localNote.timeModified = matchingRemote.timeModified
                            localNote.title = matchingRemote.title
                            localNote.text = matchingRemote.text
                            localNote.color = matchingRemote.color
                            localNote.time = matchingRemote.time
                            localNote.info = matchingRemote.info
                            localNote.date = matchingRemote.date
                            localNote.pendingId = matchingRemote.pendingId
                            localNote.externalIndex = matchingRemote.externalIndex
                            localNote.checked = matchingRemote.checked
                        }
                        remoteNotes.remove(matchingRemote)
                    }
                }

                // Handle ID conflicts
                val globalPrefs =
                    context.getSharedPreferences("IdCount", Context.MODE_PRIVATE)
                val originalCount = globalPrefs.getInt("IdCount", 1)

                val newNotes = ArrayList<NoteRecord>()
                newNotes.addAll(remoteNotes)
                for (newNote in newNotes) {
                    // Clashing priorities take the next IdCount value, one step per clash.
                    if (localNotes.map { it.priority }.contains(newNote.priority)) {
                        val newCount = globalPrefs.getInt("IdCount", 1) + 1
                        globalPrefs.edit().putInt("IdCount", newCount).apply()
                        newNote.priority = newCount
                    }
                }

                if (globalPrefs.getInt("IdCount", 1) != originalCount) {
                    prefs.put("INDEXES_LOCALLY", true)
                }

                // Find notes to remove
                val toDelete = ArrayList<NoteRecord>()
                // Deletion keys on priority, with the same stamp rule as the other sections.
                val removedNotes = localNotes.filter { localNote ->
                    !allRemoteNotes.map { it.priority }.contains(localNote.priority)
                }
                for (note in removedNotes) {
                    if (note.timeCreated < localTimestamp && note.timeModified < localTimestamp) {
                        toDelete.add(note)
                    }
                }
                for (note in toDelete) {
                    localNotes.remove(note)
                }

                // Renumber local notes first, then the new ones
                if (localNotes.size > 1) {
                    Collections.sort(localNotes, compareBy<NoteRecord> { it.externalIndex })
                }
                // Positions run from 1, local notes first in externalIndex order, then new ones.
                // Example: local 4 and 2 become 2 and 1, and one new note becomes 3.
                var currentOrder = 1
                for (note in localNotes) {
                    note.externalIndex = currentOrder++
                }
                if (newNotes.size > 1) {
                    Collections.sort(newNotes, compareBy<NoteRecord> { it.externalIndex })
                }
                for (note in newNotes) {
                    note.externalIndex = currentOrder++
                }

                // Cancel system alarms
                for (note in toDelete) {
                    // The cancel uses the note's priority as request code and a
                    // NotificationsReceiver intent.
                    val pendingIntent = PendingIntent.getBroadcast(
                        alarmScheduler.context,
                        note.priority,
                        Intent(alarmScheduler.context, NotificationsReceiver::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    alarmScheduler.alarmManager.cancel(pendingIntent)
                }

                // Save changes to database
                database.notesDb.beginTransaction()
                for (note in localNotes) {
                    database.saveNote(note, false)
                }
                for (note in newNotes) {
                    database.saveNote(note, true)
                }
                for (note in toDelete) {
                    database.deleteNote(note)
                }
                database.notesDb.setTransactionSuccessful()
                database.notesDb.endTransaction()

                // The merged notes are flagged for upload.
                prefs.put("NOTES_LOCALLY", true)
            } else {
                // No local notes, add all remote notes
                database.notesDb.beginTransaction()
                for (note in remoteNotes) {
                    database.saveNote(note, true)
                }
                database.notesDb.setTransactionSuccessful()
                database.notesDb.endTransaction()
            }

            setSyncState(1, encodeTimestamp(remoteTimestamp))
        }

        // Covers a signed-out user and a file with no notes array.
        if (remoteNotes == null) {
            prefs.put("NOTES_LOCALLY", true)
        }
    }

    /**
     * Updates the sync state in preferences
     */
    fun setSyncState(type: Int, timestamp: String) {
        when (type) {
            1 -> prefs.put("SYNC_NOTES", timestamp)
            2 -> prefs.put("SYNC_ALARMS", timestamp)
            3 -> prefs.put("SYNC_TODOS", timestamp)
            4 -> prefs.put("SYNC_INNER_TODOS", timestamp)
            5 -> prefs.put("SYNC_SETTINGS", timestamp)
            6 -> prefs.put("SYNC_INDEXES", timestamp)
        }
    }

    /**
     * Registers a pending upload and schedules a sync retry
     */
    fun scheduleSync() {
        // Adds one marker per pending upload; popRetry removes it once the upload succeeds.
        retryCounts.add(0)
        // Each marker also arms a retry, so a pending upload has a DataSyncReceiver alarm behind
        // it unless SYNC_BROADCAST_SET is already true or the background budget is spent.
        scheduleRetry()
    }
}
