/*
 * Stores and loads alarms, notes, to-do lists and to-do cards in separate SQLite databases, with
 * each writable database opened as soon as an instance is built. Each load method queries a whole
 * table and turns the text columns into records, skipping one placeholder row. When its delete
 * flag is true, a load method removes archived rows from the table instead of returning them. Each
 * save method puts booleans and numbers into ContentValues as strings that the loaders parse back,
 * inserting when the record is new and otherwise updating the row that matches its key. loadTodos
 * calls loadInnerCards first and uses those cards to work out how many checked cards each list
 * has.
 */
package app.sync

import android.content.ContentValues
import android.content.Context
import app.database.AlarmsDbHelper
import app.database.LinksDatabaseHelper
import app.database.NotesDbHelper
import app.database.TdliDbHelper
import app.database.TdloDbHelper
import app.model.AlarmRecord
import app.model.NoteRecord
import app.model.TodoListRecord
import com.gd.aiwnext.deal.Cards.TDLInnerCard
import com.gd.aiwnext.deal.R

/**
 * Building an instance opens four writable databases and the links database on the calling thread,
 * so construction does disk work and can create or upgrade schemas.
 */
class ReminderDatabase(val context: Context) {
    val notesDbHelper = NotesDbHelper(context)
    /**
     * SQLiteOpenHelper.getWritableDatabase creates or upgrades the database through the helper on
     * first use and then returns the same open connection.
     */
    val notesDb = notesDbHelper.writableDatabase
    val alarmsDbHelper = AlarmsDbHelper(context)
    val alarmsDb  = alarmsDbHelper.writableDatabase
    val tdloDbHelper = TdloDbHelper(context)
    val tdloDb = tdloDbHelper.writableDatabase
    val tdliDbHelper = TdliDbHelper(context)
    val tdliDb = tdliDbHelper.writableDatabase
    /**
     * No database field is kept for the links helper; it is only opened in init.
     */
    val linksDbHelper  = LinksDatabaseHelper(context)

    init {
        // Opens the links database so it gets created or upgraded
        linksDbHelper.writableDatabase
    }

    /**
     * The caller must already have begun a transaction on tdloDb on this thread, or
     * setTransactionSuccessful throws IllegalStateException. Marking the transaction successful
     * before ending it is what makes it commit rather than roll back.
     */
    fun commitOuterTransaction() {
        tdloDb.setTransactionSuccessful()
        tdloDb.endTransaction()
    }
    /**
     * Removes every Alarms row whose pi text equals pendingId as a string, which is the same key
     * that saveAlarm and updateAlarm use.
     */
    fun deleteAlarm(alarm: AlarmRecord) {
        alarmsDb.delete("Alarms", "pi = ?", arrayOf(alarm.pendingId.toString()))
    }

    /**
     * Notes rows are keyed by priority, and saveNote writes the same value to pi.
     */
    fun deleteNote(note: NoteRecord) {
        notesDb.delete("Notes", "pi = ?", arrayOf(note.priority.toString()))
    }

    /**
     * To-do lists are keyed by recordId in index_ext, just as in saveTodo and updateTodo.
     */
    fun deleteTodo(todo: TodoListRecord) {
        tdloDb.delete("TDLO", "index_ext = ?", arrayOf(todo.recordId.toString()))
    }

    /**
     * Returns alarms in table order. With delete false, archived alarms are included. With delete
     * true, they are deleted and left out. An empty table gives an empty list.
     */
    fun loadAlarms(delete: Boolean = false): List<AlarmRecord> {
        val array = ArrayList<AlarmRecord>()
        val cursor = alarmsDb.query("Alarms", null, null, null, null, null, null)

        if (cursor.moveToFirst()) {
            // Column indexes are looked up once, after moveToFirst. A missing column gives -1, and
            // reading with it fails.
            val pendingIndex = cursor.getColumnIndex("pi")
            val timeIndex = cursor.getColumnIndex("time")
            val commentaryIndex = cursor.getColumnIndex("commentary")
            val infoIndex = cursor.getColumnIndex("info")
            val runningIndex = cursor.getColumnIndex("run")
            val uriIndex = cursor.getColumnIndex("uri")
            val currentWeekIndex = cursor.getColumnIndex("currentweek")
            val firstWeekIndex = cursor.getColumnIndex("firstweek")
            val secondWeekIndex = cursor.getColumnIndex("secondweek")
            val thirdWeekIndex = cursor.getColumnIndex("thirdweek")
            val fourthWeekIndex = cursor.getColumnIndex("fourthweek")
            val alarmTypeindex = cursor.getColumnIndex("type")
            val timeCreatedIndex = cursor.getColumnIndex("time_created")
            val timeModifiedIndex = cursor.getColumnIndex("time_modified")
            val volumeindex = cursor.getColumnIndex("volume")
            val maxWeekIndex = cursor.getColumnIndex("maxweeks")
            val vibrateindex = cursor.getColumnIndex("vibrate")
            val repeatindex = cursor.getColumnIndex("repeat_everyday")
            val gentleindex= cursor.getColumnIndex("gentle_wakeup")
            val deletedindex = cursor.getColumnIndex("archived")
            do {
                // The placeholder row (pi "0") is skipped; an alarm in the first row is not
                if (cursor.getString(pendingIndex) != "0") {
                    var info = cursor.getString(infoIndex)
                    // type, pi, time_created, time_modified and volume are parsed with toInt or
                    // toLong, so a null or non-numeric value throws and ends the whole load.
                    val type = cursor.getString(alarmTypeindex).toInt()
                    var text = ""
                    // For type 3, info is replaced by the week column chosen by currentweek. For
                    // example, currentweek "2" takes secondweek. Any value outside 1 to 4 leaves
                    // the info column, and text becomes the CurrentWeek string. For other types,
                    // text stays empty.
                    if (type == 3) {
                        val currentweek = cursor.getString(currentWeekIndex).toInt()
                        text = context.resources.getString(R.string.CurrentWeek)
                        if (currentweek == 1) {
                            info = cursor.getString(firstWeekIndex)
                        } else if (currentweek == 2) {
                            info = cursor.getString(secondWeekIndex)
                        } else if (currentweek == 3) {
                            info = cursor.getString(thirdWeekIndex)
                        } else if (currentweek == 4) {
                            info = cursor.getString(fourthWeekIndex)
                        }
                    }
                    val note = cursor.getString(commentaryIndex)
                    val title = cursor.getString(timeIndex)
                    val priority = cursor.getString(pendingIndex).toInt()
                    // toBoolean yields true only for "true" in any letter case. The !! makes a
                    // null run value throw.
                    val checked = cursor.getString(runningIndex)!!.toBoolean()
                    val name = cursor.getString(uriIndex)
                    val itemTimeCreated = cursor.getString(timeCreatedIndex).toLong()
                    val cfirstweek = cursor.getString(firstWeekIndex)
                    val ctwoweek = cursor.getString(secondWeekIndex)
                    val cthreeweek = cursor.getString(thirdWeekIndex)
                    val cfourweek = cursor.getString(fourthWeekIndex)
                    val cvolume = cursor.getString(volumeindex).toInt()
                    val ctype = cursor.getString(alarmTypeindex).toInt()
                    // maxweeks and currentweek fall back to 0 when their text is null or not a
                    // number, unlike the other numeric columns.
                    val cmaxweeks = try {
                        cursor.getString(maxWeekIndex).toInt()
                    } catch (e: Exception) {
                        0
                    }
                    val ccurrentweek = try {
                        cursor.getString(currentWeekIndex).toInt()
                    } catch (e: Exception) {
                        0
                    }
                    val cvibrate = cursor.getString(vibrateindex)!!.toBoolean()
                    val cstop = cursor.getString(repeatindex)!!.toBoolean()
                    val cgentleon = cursor.getString(gentleindex)!!.toBoolean()
                    val item = AlarmRecord(note, title, priority, checked, info, name, text,
                        itemTimeCreated, cfirstweek,
                        ctwoweek,
                        cthreeweek,
                        cfourweek, cvolume, ctype, cmaxweeks, ccurrentweek,
                        cvibrate, cstop, cgentleon)
                    // timeModified is not a constructor argument, so it is set afterwards.
                    item.timeModified = cursor.getString(timeModifiedIndex).toLong()
                    val deleted: Boolean = cursor.getString(deletedindex).toBoolean()

                    // Not archived means kept. Archived with delete false is also kept. Archived
                    // with delete true is deleted through deleteAlarm and left out of the result.
                    if (!deleted) {
                        array.add(item)
                    } else if (!delete) {
                        array.add(item)
                    } else {
                        deleteAlarm(item)
                    }
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return array
    }

    /**
     * Returns notes in table order, always dropping the first row whatever it holds. The archived
     * and delete handling is the same as in loadAlarms.
     */
    fun loadNotes(delete: Boolean = false): List<NoteRecord> {
        val notesArray = ArrayList<NoteRecord>()
        val cursor = notesDb.query("Notes", null, null, null, null, null, null)

        if (cursor.moveToFirst()) {
            val noteIndex = cursor.getColumnIndex("note")
            val titleindex = cursor.getColumnIndex("title")
            val dateIndex = cursor.getColumnIndex("date")
            val timeIndex = cursor.getColumnIndex("time")
            val intervalIndex = cursor.getColumnIndex("interval")
            val intpickerIndex = cursor.getColumnIndex("intpicker")
            val priorityIndex = cursor.getColumnIndex("pi")
            val checkedIndex = cursor.getColumnIndex("run")
            val itemTimeCreatedIndex = cursor.getColumnIndex("time_created")
            val itemTimeModifiedIndex = cursor.getColumnIndex("time_modified")
            val orderindex = cursor.getColumnIndex("order_id")
            val coloridex = cursor.getColumnIndex("color")
            val deletedindex = cursor.getColumnIndex("archived")

            // v counts the rows visited, so only the row at position 0 is dropped.
            var v = 0

            do {

                    // The record is built even for the first row before it is dropped, so that row
                    // still needs parseable pi, time_created and time_modified values, or the load
                    // throws.
                    val note = cursor.getString(noteIndex)
                    val title = cursor.getString(titleindex)
                    val date = cursor.getString(dateIndex)
                    val time = cursor.getString(timeIndex)
                    val tag = cursor.getString(intervalIndex)
                    val interval = cursor.getString(intpickerIndex)
                    val priority = cursor.getString(priorityIndex).toInt()
                    val checked = cursor.getString(checkedIndex)!!.toBoolean()
                    val itemTimeCreated =
                        cursor.getString(itemTimeCreatedIndex).toLong()
                    // order_id and color are read with getInt, not parsed from text like the other
                    // numeric columns.
                    val orderID = cursor.getInt(orderindex)
                    val color = cursor.getInt(coloridex)
                    val item =  NoteRecord(note,
                        title,
                        date,
                        time,
                        tag,
                        interval,
                        priority,
                        checked,
                        itemTimeCreated,
                        orderID,
                        color)
                    item.timeModified = cursor.getString(itemTimeModifiedIndex).toLong()
                    // The first row is skipped
                    if (v > 0) {
                        // archived is read only for rows after the first.
                        val deleted: Boolean = cursor.getString(deletedindex).toBoolean()
                        if (!deleted) {
                            notesArray.add(item)
                        } else if (!delete) {
                            notesArray.add(item)
                        } else {
                            deleteNote(item)
                        }
                    }

                v++
            } while (cursor.moveToNext())
        }
        cursor.close()
        return notesArray
    }

    /**
     * Builds list records and loads every TDLI card first, then scans all cards once for each list
     * row, so the work grows with lists times cards. The archived and delete handling matches
     * loadAlarms.
     */
    fun loadTodos(delete: Boolean = false): List<TodoListRecord> {
        val array = ArrayList<TodoListRecord>()
        val arrays = loadInnerCards()
        val cursor = tdloDb.query("TDLO", null, null, null, null, null, null)

        if (cursor.moveToFirst()) {
            val nameIndex = cursor.getColumnIndex("name")
            val indexIndex = cursor.getColumnIndex("index_ext")
            val countIndex = cursor.getColumnIndex("count")
            val sortedIndex = cursor.getColumnIndex("sorted")
            val timeCreatedIndex = cursor.getColumnIndex("time_created")
            val timeModifiedIndex = cursor.getColumnIndex("time_modified")
            val orderindex = cursor.getColumnIndex("order_id")
            val deletedindex = cursor.getColumnIndex("archived")
            var i = 0
            do {
                // The first row is skipped
                if (i > 0) {
                    // itemarray holds the subtasks whose elementId equals this list's index_ext.
                    val itemarray = ArrayList<TDLInnerCard>()
                    for (item in arrays) {
                        val c = item.elementId == cursor.getString(indexIndex).toInt()
                        if (c) {
                            if (item.isSubtask) {
                                itemarray.add(item)
                            }
                        }
                    }
                    val itemarrayio = ArrayList<TDLInnerCard>()
                    for (el in itemarray) {
                        if (arrays[arrays.indexOf(el)].checked) {
                            itemarrayio.add(el)
                        }
                    }
                    // pv keeps every parentId, duplicates included. The toSet below keeps one of
                    // each.
                    val pv = ArrayList<Int>()
                    for (e in itemarrayio) {
                        pv.add(e.parentId)
                    }
                    // pvv starts as the number of distinct parentId entries among this list's
                    // checked subtasks. For example, 4 checked cards of which 3 are subtasks with
                    // parentId 10, 10 and 12 give 2 here, and pvv becomes 4 - 2 = 2.
                    var pvv = pv.toSet().size
                    val name = cursor.getString(nameIndex)
                    val sorted = cursor.getString(sortedIndex)!!.toBoolean()
                    val count = cursor.getString(countIndex).toInt()
                    // mark collects every checked card of this list, subtasks and plain cards
                    // alike.
                    val mark = ArrayList<TDLInnerCard>()
                    for (item in arrays) {
                        if (item.elementId == cursor.getString(indexIndex).toInt()) {
                            if (item.checked) {
                                mark.add(item)
                            }
                        }
                    }
                    // Checked cards of this list minus the distinct parents of its checked subtasks
                    pvv = mark.size - pvv
                    val itemTimeCreated =
                        cursor.getString(timeCreatedIndex).toLong()
                    val orderID = cursor.getInt(orderindex)

                    // index_ext is parsed again as the record id, and pvv goes in as the fifth
                    // argument.
                    val item =  TodoListRecord(name,
                        cursor.getString(indexIndex).toInt(),
                        sorted,
                        count,
                        pvv,
                        itemTimeCreated,
                        orderID,)
                    item.timeModified = cursor.getString(timeModifiedIndex).toLong()
                    val deleted: Boolean = cursor.getString(deletedindex).toBoolean()
                    if (!deleted) {
                        array.add(item)
                    } else if (!delete) {
                        array.add(item)
                    } else {
                        deleteTodo(item)
                    }
                }

                i++
            } while (cursor.moveToNext())
        }
        cursor.close()
        return array
    }

    /**
     * Returns every TDLI row except the first, in table order, without looking at any archived
     * column. loadTodos relies on this full list.
     */
    fun loadInnerCards(): List<TDLInnerCard> {
        val array = arrayListOf<TDLInnerCard>()
        val cursor = tdliDb.query("TDLI", null, null, null, null, null, null)

        if (cursor.moveToFirst()) {
            val mainIndex = cursor.getColumnIndex("external_index")
            val indexIndex = cursor.getColumnIndex("internal_index")
            val noteIndex = cursor.getColumnIndex("note")
            val checkedIndex = cursor.getColumnIndex("checked")
            val dateIndex = cursor.getColumnIndex("date")
            val timeIndex = cursor.getColumnIndex("time")
            val accessIndex = cursor.getColumnIndex("has_alarm")
            val priorityIndex = cursor.getColumnIndex("pending_id")
            val idIndex = cursor.getColumnIndex("time_created")
            val itemTimeModifiedIndex = cursor.getColumnIndex("time_modified")
            val selectedIndex = cursor.getColumnIndex("is_subtask")
            val pvIndex = cursor.getColumnIndex("parent_task")
            var v = 0
            do {
                // The first row is skipped
                if (v > 0) {
                    // The constructor takes the time column before the date column. has_alarm,
                    // checked and is_subtask are parsed with toBoolean.
                    val item = TDLInnerCard(cursor.getString(mainIndex).toInt(),
                        cursor.getString(indexIndex).toInt(),
                        cursor.getString(noteIndex),
                        cursor.getString(timeIndex),
                        cursor.getString(dateIndex),
                        cursor.getString(checkedIndex)!!.toBoolean(),
                        cursor.getString(accessIndex)!!.toBoolean(),
                        cursor.getString(priorityIndex).toInt(),
                        cursor.getString(idIndex).toLong(),
                        cursor.getString(selectedIndex)!!.toBoolean(),
                        cursor.getInt(pvIndex))
                    // modifiedTime is not a constructor argument, so it is set after the card is
                    // built.
                    item.modifiedTime = cursor.getString(itemTimeModifiedIndex).toLong()
                    array.add(item)
                }
                v++
            } while (cursor.moveToNext())
        }
        cursor.close()

        return array
    }

    /**
     * Writes every alarm field as text. When new is true, the row is inserted with pi taken from
     * pendingId. Otherwise, pi is left out of the values, so the key never changes, and the
     * matching row is updated through updateAlarm.
     */
    fun saveAlarm(alarm: AlarmRecord, new: Boolean) {
        val values = ContentValues()
        if (new) {
            values.put("pi", alarm.pendingId.toString())
        }
        values.put("time_modified", alarm.timeModified.toString())
        values.put("time_created", alarm.timeCreated.toString())
        values.put("commentary", alarm.comment)
        values.put("data", alarm.data)
        values.put("time", alarm.time)
        values.put("firstweek", alarm.firstWeek)
        values.put("secondweek", alarm.secondWeek)
        values.put("thirdweek", alarm.thirdWeek)
        values.put("fourthweek", alarm.fourthWeek)
        values.put("run", alarm.running.toString())
        values.put("vibrate", alarm.vibrate.toString())
        values.put("uri", alarm.uri)
        values.put("type", alarm.type.toString())
        values.put("volume", alarm.volume.toString())
        values.put("maxweeks", alarm.maxWeeks.toString())
        values.put("currentweek", alarm.currentWeek.toString())
        values.put("info", alarm.info)
        values.put("repeat_everyday", alarm.repeatEveryday.toString())
        values.put("gentle_wakeup", alarm.gentleWakeup.toString())


        // The insert result is ignored. An update that matches no pi changes zero rows without any
        // error.
        if (new) {
            alarmsDb.insert("Alarms", null, values)
        } else {
            updateAlarm(alarm.pendingId, values)
        }
    }

    /**
     * Writes a card to TDLI. Booleans and ids are stored as strings that loadInnerCards parses
     * back.
     */
    fun saveInnerCard(inner: TDLInnerCard, new: Boolean) {
        val values = ContentValues()
        // pending_id is the row key, taken from pendingId. It is set only on insert and used
        // to match on update.
        if (new) {
            values.put("pending_id", inner.pendingId.toString())
        }
        values.put("time_modified", inner.modifiedTime.toString())
        values.put("time_created", inner.createdTime.toString())
        values.put("external_index", inner.elementId.toString())
        values.put("internal_index", inner.itemId.toString())
        values.put("checked", inner.checked.toString())
        values.put("date", inner.date)
        values.put("time", inner.time)
        values.put("has_alarm", inner.hasAlarm.toString())
        values.put("note", inner.name)
        values.put("is_subtask", inner.isSubtask.toString())
        // parent_task holds the parent's itemId. loadTodos counts distinct values of it among
        // checked subtasks.
        values.put("parent_task", inner.parentId)

        if (new) {
            tdliDb.insert("TDLI", null, values)
        } else {
            tdliDb.update("TDLI", values, "pending_id = ?", arrayOf(inner.pendingId.toString()))
        }
    }

    /**
     * Column names do not match field names. interval holds info and is read back by loadNotes as
     * the tag. intpicker holds pendingId and comes back as the interval. order_id holds
     * externalIndex and comes back as orderID.
     */
    fun saveNote(note: NoteRecord, new: Boolean) {
        val values = ContentValues()
        if (new) {
            values.put("pi", note.priority.toString())
        }
        values.put("time_modified", note.timeModified.toString())
        values.put("time_created", note.timeCreated.toString())
        values.put("time", note.time)
        values.put("date", note.date)
        values.put("note", note.text)
        values.put("title", note.title)
        values.put("interval", note.info)
        values.put("intpicker", note.pendingId)
        values.put("run", note.checked.toString())
        values.put("order_id", note.externalIndex)
        values.put("color", note.color)



        if (new) {
            notesDb.insert("Notes", null, values)
        } else {
            // Updates go straight to the table here with the same pi key, rather than through
            // updateNote.
            notesDb.update("Notes", values, "pi = ?", arrayOf(note.priority.toString()))
        }
    }

    /**
     * Inserts a list with index_ext taken from recordId when new is true. Otherwise, it updates
     * the row matching recordId and leaves index_ext unchanged.
     */
    fun saveTodo(todo: TodoListRecord, new: Boolean) {
        val values = ContentValues()
        if (new) {
            values.put("index_ext", todo.recordId.toString())
        }
        values.put("time_modified", todo.timeModified.toString())
        values.put("time_created", todo.timeCreated.toString())
        // The count column holds itemCount, and loadTodos reads it back as the list's count
        // argument.
        values.put("count", todo.itemCount.toString())
        values.put("sorted", todo.sorted.toString())
        values.put("name", todo.name)
        // order_id is stored without toString, and loadTodos reads it with getInt.
        values.put("order_id", todo.orderIndex)


        if (new) {
            tdloDb.insert("TDLO", null, values)
        } else {
            updateTodo(todo.recordId, values)
        }
    }

    /**
     * The int key is compared as text against pi. Every column in values is overwritten on each
     * matching row.
     */
    fun updateAlarm(main: Int, values: ContentValues) {
        alarmsDb.update("Alarms", values, "pi = ?", arrayOf(main.toString()))
    }
    /**
     * Updates the TDLO rows whose index_ext equals main. saveTodo uses this for existing lists.
     */
    fun updateTodo(main: Int, values: ContentValues) {
        tdloDb.update("TDLO", values, "index_ext = ?", arrayOf(main.toString()))
    }
    /**
     * Updates the Notes rows whose pi equals main, the same key that saveNote and deleteNote use.
     */
    fun updateNote(main: Int, values: ContentValues) {
        notesDb.update("Notes", values, "pi = ?", arrayOf(main.toString()))
    }
}
