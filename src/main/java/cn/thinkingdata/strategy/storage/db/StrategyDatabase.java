/*
 * Defines the strategy tables in a local SQLite file and serves them through one lazily created
 * shared helper. Every write that changes at least one row records the file's last-modified time
 * in preferences through updateModifyTime. queryTasks and queryEvents first call isDbFileChanged,
 * which compares that stored time with the file's current time. When the two differ by more than a
 * minute, it clears the stored time and tells the registered listener to sync its cache, and the
 * query returns an empty result. The trim methods cap a table at 1000 rows by cutting it back to
 * its newest 900. Errors are printed and swallowed, so callers never see an exception and may get
 * empty or partial results instead.
 */
package cn.thinkingdata.strategy.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.thinkingdata.core.utils.ZipUtils;
import cn.thinkingdata.strategy.TDStrategy;
import cn.thinkingdata.strategy.core.task.StrategyTaskManager.TaskManagerListener;
import cn.thinkingdata.strategy.utils.PrefsManager;
import cn.thinkingdata.strategy.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库
 */
public final class StrategyDatabase extends SQLiteOpenHelper {

    /**
     * Shared helper handed out by getInstance; it is rebuilt once its database file no longer
     * exists on disk.
     */
    public static StrategyDatabase instance;
    /**
     * Location of td_strategy.db, set by the constructor and read by getInstance and the
     * modify-time checks.
     */
    public static File databaseFile;
    // 监听数据修改
    public static DatabaseListener listener;

    /**
     * Reuses the cached helper unless the known file has been removed. In that case a new helper
     * is built from TDStrategy.mContext, so SQLite creates a fresh file and runs onCreate on the
     * next open.
     */
    public static StrategyDatabase getInstance() {
        if (instance != null && (databaseFile == null || databaseFile.exists())) {
            return instance;
        } else {
            instance = new StrategyDatabase(TDStrategy.mContext);
            return instance;
        }

    }

    public StrategyDatabase(Context context) {
        // Schema version 2, so opening a version-1 file runs onUpgrade.
        super(context, "td_strategy.db", null, 2);
        // getDatabasePath only resolves the path; the file itself may not exist yet.
        databaseFile = context.getDatabasePath("td_strategy.db");
    }

    /**
     * The stored listener is the one isDbFileChanged notifies; passing null turns that
     * notification off.
     */
    public static void setListener(TaskManagerListener listener) {
        StrategyDatabase.listener = listener;
    }

    /**
     * Returns true only when a stored time exists and the file's current lastModified differs from
     * it by more than 60000 ms. For example, a stored 1000000 and a file time of 1070000 give
     * 70000, which is over 60000, so the result is true. A missing file, or any exception, returns
     * false.
     */
    public static boolean isDbFileChanged() {
        boolean flag = false;
        try {
            if (databaseFile != null && databaseFile.exists()) {
                long currentTime = databaseFile.lastModified();
                SharedPreferences preferences = PrefsManager.getInstance().preferences;
                String modifyTime = preferences == null ? "" : preferences.getString("td_modify_time", "");
                long lastSaveTime = -1;
                try {
                    lastSaveTime = Long.parseLong(modifyTime);
                } catch (Exception ignore) {
                }
                // An absent or unparsable stored value leaves lastSaveTime at -1. The current file
                // time then becomes the baseline and the file counts as unchanged.
                if (lastSaveTime <= 0) {
                    PrefsManager.getInstance().setModifyTime(currentTime + "");
                    return false;
                }
                // abs makes a file time either earlier or later than the stored one count as a
                // change.
                flag = Math.abs(currentTime - lastSaveTime) > 1000 * 60;
                if (flag) {
                    //数据库被外部修改了
                    PrefsManager.getInstance().setModifyTime("");
                    if (listener != null) {
                        // Lets the cache owner reload. The query that triggered this check still
                        // returns empty this time.
                        listener.syncToCache();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Runs after each successful write, so this helper's own changes move the baseline and are not
     * later taken for outside edits.
     */
    public static void updateModifyTime() {
        try {
            if (databaseFile != null && databaseFile.exists()) {
                long currentTime = databaseFile.lastModified();
                PrefsManager.getInstance().setModifyTime(currentTime + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * raw_data holds the ZipUtils.gzip output of the task body; task_version may be null.
     */
    public static final String CREATE_TASK_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL,%s TEXT NOT NULL, %s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER NULL)",
            "t_task", "id", "app_id", "client_uid", "task_id", "raw_data", "task_version");

    /**
     * event_time is set from TimeUtils.now() when a row is inserted. It drives both the range
     * filter in queryEvents and the oldest-first order in trimEvents.
     */
    public static final String CREATE_EVENT_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL,%s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s TEXT NOT NULL, %s TEXT NULL, %s NUMERIC NULL, %s INTEGER NULL)",
            "t_event", "id", "app_id", "client_uid", "task_id", "trigger_id", "key", "event", "num", "event_time");

    /**
     * Rows here are trimmed by trigger_time and removed per task by the methods below.
     */
    public static final String CREATE_TASK_TRIGGER_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL,%s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER NOT NULL)",
            "t_task_trigger", "id", "app_id", "client_uid", "task_id", "trigger_time");


    /**
     * Keyed by app, push_id and channel_id rather than by client_uid like the other tables.
     */
    public static final String CREATE_CHANNEL_TRIGGER_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL,%s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER NOT NULL)",
            "t_channel_trigger", "id", "app_id", "push_id", "channel_id", "trigger_time");


    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run even when a table is already present.
        db.execSQL(CREATE_TASK_TABLE);
        db.execSQL(CREATE_EVENT_TABLE);
        db.execSQL(CREATE_TASK_TRIGGER_TABLE);
        db.execSQL(CREATE_CHANNEL_TRIGGER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; any other version pair leaves the schema as it is.
        // Events are copied into memory, the table is dropped and recreated, and the rows are
        // reinserted. Each row gets a new id and an event_time of now, so the old ids and times
        // are not kept.
        if (oldVersion == 1 && newVersion == 2) {
            ArrayList<EventRecord> events = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM t_event", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        EventRecord event = new EventRecord();
                        event.id = cursor.getLong(cursor.getColumnIndex("id"));
                        event.appId = cursor.getString(cursor.getColumnIndex("app_id"));
                        event.clientUid = cursor.getString(cursor.getColumnIndex("client_uid"));
                        event.taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                        event.triggerId = cursor.getInt(cursor.getColumnIndex("trigger_id"));
                        event.key = cursor.getString(cursor.getColumnIndex("key"));
                        event.num = cursor.getDouble(cursor.getColumnIndex("num"));
                        event.event = cursor.getString(cursor.getColumnIndex("event"));
                        cursor.getLong(cursor.getColumnIndex("event_time"));
                        events.add(event);
                    }
                }
            } catch (Exception e) {
                // A read failure leaves only the rows read so far in events; the drop and recreate
                // below still run.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            db.execSQL("DROP TABLE t_event");
            db.execSQL(CREATE_EVENT_TABLE);
            // result keeps only the row id of the last insert, so the time is recorded when that
            // final insert succeeds. With no events, result stays 0 and nothing is recorded.
            long result = 0;
            try {
                for (int i = 0; i < events.size(); i++) {
                    EventRecord event = events.get(i);
                    ContentValues values = new ContentValues();
                    values.put("app_id", event.appId);
                    values.put("client_uid", event.clientUid);
                    values.put("task_id", event.taskId);
                    values.put("trigger_id", event.triggerId);
                    values.put("key", event.key);
                    values.put("num", event.num);
                    values.put("event", event.event);
                    values.put("event_time", TimeUtils.now());
                    result = db.insert("t_event", null, values);
                }
                if (result > 0) {
                    updateModifyTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses rawData before storing it. Nothing in the schema makes task_id unique, so
     * inserting an existing task adds a second row.
     */
    public final void insertTask(TaskRecord task) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("app_id", task.appId);
            values.put("client_uid", task.clientUid);
            values.put("task_id", task.taskId);
            values.put("raw_data", ZipUtils.gzip(task.rawData));
            values.put("task_version", task.taskVersion);
            // insert returns -1 on failure and row ids start at 1, so a value above 0 means a row
            // was written.
            long result = db.insert("t_task", null, values);
            if (result > 0) {
                updateModifyTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the tasks of one app and user, keyed by taskId, with raw_data decompressed. The map
     * is empty when an outside change is detected. If reading fails partway, it holds the rows
     * read before the error.
     */
    public final HashMap queryTasks(String appId, String clientUid) {
        if (isDbFileChanged()) {
            return new HashMap();
        }
        HashMap<String, TaskRecord> results = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().query("t_task", null, "app_id=? AND client_uid=?", new String[]{appId, clientUid}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TaskRecord task = new TaskRecord();
                    task.appId = cursor.getString(cursor.getColumnIndex("app_id"));
                    task.clientUid = cursor.getString(cursor.getColumnIndex("client_uid"));
                    task.taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                    task.rawData = ZipUtils.unGzip(cursor.getString(cursor.getColumnIndex("raw_data")));
                    task.taskVersion = cursor.getLong(cursor.getColumnIndex("task_version"));
                    // Duplicate task ids overwrite one another, so the last row the cursor yields
                    // wins.
                    results.put(task.taskId, task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * When the count exceeds 1000, deletes the count-900 rows with the lowest ids, leaving 900.
     * For example, 1005 rows delete 105 of them.
     */
    public final void trimTasks() {
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM t_task", null);
            cursor.moveToFirst();
            long count = cursor.getInt(0);
            cursor.close();
            if (count > 1000) {
                SQLiteDatabase db = getWritableDatabase();
                // The limit is a long computed here, so splicing it into the SQL involves no
                // caller input.
                final String sub = "(SELECT id FROM t_task ORDER BY id ASC LIMIT " + (count - 900) + ")";
                int rows = db.delete("t_task", "id IN " + sub, null);
                if (rows > 0) {
                    updateModifyTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on app, user and task id and changes only raw_data and task_version. If no row
     * matches, rows is 0: nothing is inserted and no time is recorded.
     */
    public final void updateTask(TaskRecord task) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("raw_data", ZipUtils.gzip(task.rawData));
            values.put("task_version", task.taskVersion);
            int rows = db.update("t_task", values, "app_id=? AND client_uid=?  AND task_id=?", new String[]{task.appId, task.clientUid, task.taskId});
            if (rows > 0) {
                updateModifyTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row of the task, duplicates included.
     */
    public final void deleteTasks(String appId, String clientUid, String taskId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            int rows = db.delete("t_task", "app_id=? AND client_uid=? AND task_id=?", new String[]{appId, clientUid, taskId});
            if (rows > 0) {
                updateModifyTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * event_time is taken from TimeUtils.now() rather than from the record, and SQLite assigns the
     * id, so event.id is ignored.
     */
    public final void insertEvent(EventRecord event) {
        try {
            ContentValues values = new ContentValues();
            values.put("app_id", event.appId);
            values.put("client_uid", event.clientUid);
            values.put("task_id", event.taskId);
            values.put("trigger_id", event.triggerId);
            values.put("key", event.key);
            values.put("num", event.num);
            values.put("event", event.event);
            values.put("event_time", TimeUtils.now());
            SQLiteDatabase db = this.getWritableDatabase();
            long result = db.insert("t_event", null, values);
            if (result > 0) {
                updateModifyTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns events matching the record's app, user, task and trigger id whose event_time lies
     * within minQueryTime and maxQueryTime, both ends included, newest first. It returns an empty
     * list when an outside change is detected.
     */
    public final ArrayList queryEvents(EventRecord record, long minQueryTime, long maxQueryTime) {
        if (isDbFileChanged()) {
            return new ArrayList();
        }
        ArrayList<EventRecord> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder("SELECT * FROM t_event");
            query.append(" WHERE app_id=?");
            query.append(" AND client_uid=? ");
            query.append(" AND task_id=? ");
            query.append(" AND trigger_id=? ");
            query.append(" AND event_time>=? ");
            query.append(" AND event_time<=?");
            query.append(" ORDER BY event_time DESC");
            // Every argument is bound as text. For the INTEGER columns, SQLite's numeric affinity
            // converts the trigger id and the two times before comparing.
            String[] args = new String[]{record.appId, record.clientUid, record.taskId, "" + record.triggerId, "" + minQueryTime, "" + maxQueryTime};
            cursor = this.getReadableDatabase().rawQuery(query.toString(), args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    EventRecord event = new EventRecord();
                    event.id = cursor.getLong(cursor.getColumnIndex("id"));
                    event.appId = cursor.getString(cursor.getColumnIndex("app_id"));
                    event.clientUid = cursor.getString(cursor.getColumnIndex("client_uid"));
                    event.taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                    event.triggerId = cursor.getInt(cursor.getColumnIndex("trigger_id"));
                    event.key = cursor.getString(cursor.getColumnIndex("key"));
                    event.num = cursor.getDouble(cursor.getColumnIndex("num"));
                    event.event = cursor.getString(cursor.getColumnIndex("event"));
                    cursor.getLong(cursor.getColumnIndex("event_time"));
                    results.add(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Uses the same 1000-to-900 cap as trimTasks, but oldest means earliest event_time. For
     * example, 1200 rows delete the 300 earliest.
     */
    public final void trimEvents() {
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM t_event", null);
            cursor.moveToFirst();
            long count = cursor.getInt(0);
            cursor.close();
            if (count > 1000) {
                SQLiteDatabase db = getWritableDatabase();
                final String sub = "(SELECT id FROM t_event ORDER BY event_time ASC LIMIT " + (count - 900) + ")";
                final String where = "id IN " + sub;
                int rows = db.delete("t_event", where, null);
                if (rows > 0) {
                    updateModifyTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all of a task's events, across every trigger id.
     */
    public final void deleteEvents(String appId, String clientUid, String taskId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            int rows = db.delete("t_event", "app_id=? AND client_uid=? AND task_id=?", new String[]{appId, clientUid, taskId});
            if (rows > 0) {
                updateModifyTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes events, across all apps, users and tasks, whose key is in keys but is not eventKey.
     * For example, keys a, b, c with eventKey b delete rows keyed a or c. A null or empty list
     * does nothing.
     */
    public final void deleteEventsByKey(String eventKey, ArrayList<String> keys) {
        try {
            if (keys != null && keys.size() != 0) {
                ArrayList<String> arrayList = new ArrayList<>();
                for (int i = 0; i < keys.size(); i++) {
                    if (!TextUtils.equals(keys.get(i), eventKey)) {
                        arrayList.add(keys.get(i));
                    }
                }
                // One ? per kept key, so the values are bound rather than spliced into the SQL
                // text.
                String[] placeholders = new String[arrayList.size()];
                Arrays.fill(placeholders, "?");
                String key = TextUtils.join(",", placeholders);
                SQLiteDatabase db = this.getWritableDatabase();
                int rows = db.delete("t_event", "key IN (" + key + ")", arrayList.toArray(new String[arrayList.size()]));
                if (rows > 0) {
                    updateModifyTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the events whose row ids are given as strings, each bound through its own
     * placeholder. A null list ends in the catch block and deletes nothing.
     */
    public final void deleteEventsByIds(List<String> ids) {
        try {
            String[] placeholders = new String[ids.size()];
            Arrays.fill(placeholders, "?");
            String id = TextUtils.join(",", placeholders);
            SQLiteDatabase db = this.getWritableDatabase();
            int rows = db.delete("t_event", "id IN (" + id + ")", ids.toArray(new String[ids.size()]));
            if (rows > 0) {
                updateModifyTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same 1000-to-900 cap on t_task_trigger, with the oldest rows chosen by trigger_time.
     */
    public final void trimTaskTriggers() {
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM t_task_trigger", null);
            cursor.moveToFirst();
            long count = cursor.getInt(0);
            cursor.close();
            if (count > 1000) {
                SQLiteDatabase db = this.getWritableDatabase();
                final String sub = "(SELECT id FROM t_task_trigger ORDER BY trigger_time ASC LIMIT " + (count - 900) + ")";
                int rows = db.delete("t_task_trigger", "id IN " + sub, null);
                if (rows > 0) {
                    updateModifyTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all trigger rows of one task for the given app and user.
     */
    public final void deleteTaskTriggers(String appId, String clientUid, String taskId) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            int rows = db.delete("t_task_trigger", "app_id=? AND client_uid=? AND task_id=?", new String[]{appId, clientUid, taskId});
            if (rows > 0) {
                updateModifyTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from isDbFileChanged when the file's time moves more than a minute away from the last
     * recorded write, so a cached copy can be reloaded.
     */
    public interface DatabaseListener {
        void syncToCache();
    }
}
