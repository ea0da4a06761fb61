/*
 * Enforces per-channel touch caps by counting rows in the SQLite table t_channel_trigger for this
 * task's app, push ID and channel within each configured calendar window. Each saved trigger
 * inserts a row stamped with the current time. parseConfig turns a JSON-string rule list into
 * (window, maxTimes) pairs in records, all bounded by the task period's range. The ChannelRecord
 * holding the query keys is built lazily from app ID, audience key and channel ID by whichever of
 * countTriggers or save runs first.
 */
package cn.thinkingdata.strategy.core.frequency;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import cn.thinkingdata.strategy.core.period.CalendarPeriod;
import cn.thinkingdata.strategy.core.period.PeriodConfig;
import cn.thinkingdata.strategy.core.period.PeriodFactory;
import cn.thinkingdata.strategy.core.period.PeriodParams;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.storage.db.ChannelRecord;
import cn.thinkingdata.strategy.storage.db.StrategyDatabase;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.Logger2;
import cn.thinkingdata.strategy.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelTouchLimit extends FrequencyLimit {
    public ChannelRecord storage;

    /**
     * Both bounds are inclusive. Returns -1 when the database file is flagged as changed or the
     * query throws, and isExceeded then skips that window.
     */
    @Override
    public final int countTriggers(long startTimeStamp, long endTimeStamp) {
        if (storage == null) {
            storage = new ChannelRecord(task.appId, task.getAudienceKey(), task.channelId);
        }
        Logger2.log("Touch Limit PushID: " + storage.pushId + " Start : " + CommonUtils.formatTime(startTimeStamp) + " End : " + CommonUtils.formatTime(endTimeStamp));
        SQLiteOpenHelper helper = StrategyDatabase.getInstance();
        if (!StrategyDatabase.isDbFileChanged()) {
            Cursor cursor = null;
            try {
                cursor = helper.getReadableDatabase()
                        .rawQuery("SELECT COUNT(*) FROM t_channel_trigger WHERE app_id=? AND push_id=?  AND channel_id=?  AND trigger_time>=?  AND trigger_time<=?",
                                new String[]{storage.appId, storage.pushId, storage.channelId, "" + startTimeStamp, "" + endTimeStamp});
                cursor.moveToFirst();
                return cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return -1;
    }

    @Override
    public final void save() {
        SQLiteOpenHelper helper = StrategyDatabase.getInstance();
        if (storage == null) {
            storage = new ChannelRecord(task.appId, task.getAudienceKey(), task.channelId);
        }
        try {
            ContentValues values = new ContentValues();
            values.put("app_id", storage.appId);
            values.put("push_id", storage.pushId);
            values.put("channel_id", storage.channelId);
            values.put("trigger_time", TimeUtils.now());
            // insert returns -1 on failure, so the modify time is updated only after a row is
            // written.
            if (helper.getWritableDatabase().insert("t_channel_trigger", null, values) > 0L) {
                StrategyDatabase.updateModifyTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void parseConfig(JSONObject conf) {
        // Assigns enabled from the flag; when it is false, no records are built.
        if (!(enabled = conf.optBoolean("enableChannelTouchLimits"))) {
            return;
        }
        JSONArray channelRule = null;
        String channelTouchLimitsRuleDef = conf.optString("channelTouchLimitsRuleDef");
        // A missing key yields an empty string, which fails to parse and leaves channelRule null.
        // The limit then stays enabled with no records, and isExceeded returns false.
        try {
            channelRule = new JSONArray(channelTouchLimitsRuleDef);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channelRule == null) {
            return;
        }
        // Every window shares the task period's start and end; only count and unit differ per
        // rule.
        Pair<Long, Long> range = task.period.getRange();
        PeriodParams params = new PeriodParams();
        params.startTime = range.first;
        params.endTime = range.second;
        //noinspection DuplicatedCode
        for (int i = 0; i < channelRule.length(); i++) {
            JSONObject item = channelRule.optJSONObject(i);
            if (item != null) {
                // A missing maxTimes reads as 0, which with isExceeded's +1 makes any active
                // window exceeded.
                int deviceMaxTimes = item.optInt("maxTimes");
                PeriodConfig initCfg = new PeriodConfig();
                initCfg.count = item.optInt("timeCycleNumber");
                initCfg.unit = PeriodFactory.parseUnit(item.optString("timeCycleUnit"));
                records.add(new Pair<>(new CalendarPeriod(params, initCfg), deviceMaxTimes));
            }
        }
    }


    /**
     * The base constructor calls parseConfig after creating records, so rules parsed here land in
     * an existing list.
     */
    public ChannelTouchLimit(StrategyTask task, JSONObject initArg) {
        super(task, initArg);
    }


    /**
     * Saves on every flush, without the base class's enabled and records checks.
     */
    @Override
    public final void flush() {
        save();
    }

}
