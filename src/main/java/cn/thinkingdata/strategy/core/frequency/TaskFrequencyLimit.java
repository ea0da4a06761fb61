/*
 * Counts and records a task's triggers in the SQLite table t_task_trigger, and turns the task's
 * frequency config into at most one period window with its maximum count. Rows are keyed by app
 * id, the inherited pushId and task id. The key is built lazily on the first call to countTriggers
 * or save and kept after that. parseConfig sets the inherited enabled flag and records list from
 * the first rule. countTriggers returns the stored count between two inclusive timestamps, and
 * save inserts one row stamped with TimeUtils.now().
 */
package cn.thinkingdata.strategy.core.frequency;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import cn.thinkingdata.strategy.core.period.BasePeriod;
import cn.thinkingdata.strategy.core.period.ClientStartPeriod;
import cn.thinkingdata.strategy.core.period.DayPeriod;
import cn.thinkingdata.strategy.core.period.LookbackPeriod;
import cn.thinkingdata.strategy.core.period.MonthPeriod;
import cn.thinkingdata.strategy.core.period.PeriodConfig;
import cn.thinkingdata.strategy.core.period.PeriodFactory;
import cn.thinkingdata.strategy.core.period.PeriodParams;
import cn.thinkingdata.strategy.core.period.PeriodSchedule;
import cn.thinkingdata.strategy.core.period.PeriodWindow;
import cn.thinkingdata.strategy.core.period.WeekPeriod;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.storage.db.StorageRecord;
import cn.thinkingdata.strategy.storage.db.StrategyDatabase;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.Logger2;
import cn.thinkingdata.strategy.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskFrequencyLimit extends FrequencyLimit {
    /**
     * Built once from task.appId, pushId and task.taskId by whichever of countTriggers or save
     * runs first. Later changes to pushId do not change the key.
     */
    public StorageRecord storage;

    @Override
    public final int countTriggers(long startTimeStamp, long endTimeStamp) {
        if (storage == null) {
            storage = new StorageRecord();
            storage.appId = task.appId;
            storage.clientUid = pushId;
            storage.taskId = task.taskId;
        }
        Logger2.log("Frequency Limit UserID: " + storage.clientUid + " Start : " +
                CommonUtils.formatTime(startTimeStamp) + " End : " +
                CommonUtils.formatTime(endTimeStamp));
        SQLiteOpenHelper helper = StrategyDatabase.getInstance();
        // While StrategyDatabase reports its file as changed, no query runs and the method falls
        // through to -1.
        if (!StrategyDatabase.isDbFileChanged()) {
            Cursor cursor = null;
            try {
                // Both time bounds are inclusive.
                cursor = helper.getReadableDatabase()
                        .rawQuery("SELECT COUNT(*) FROM t_task_trigger WHERE app_id=? AND client_uid=?  AND task_id=?  AND trigger_time>=?  AND trigger_time<=?",
                                new String[]{storage.appId, storage.clientUid, storage.taskId, "" + startTimeStamp, "" + endTimeStamp});
                // COUNT(*) always yields exactly one row, so the moveToFirst result is not
                // checked.
                cursor.moveToFirst();
                // Returns -1 when the database is unavailable or the query throws, and isExceeded
                // then skips the window.
                return cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the cursor on both the return path and the exception
                // path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return -1;
    }

    @Override
    public final void save() {
        // Each call adds one row, so a later count over a range that covers the stored
        // trigger_time grows by one.
        SQLiteOpenHelper helper = StrategyDatabase.getInstance();
        if (storage == null) {
            storage = new StorageRecord();
            storage.appId = task.appId;
            storage.clientUid = pushId;
            storage.taskId = task.taskId;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("app_id", storage.appId);
            values.put("client_uid", storage.clientUid);
            values.put("task_id", storage.taskId);
            // This timestamp is the trigger_time that countTriggers later compares against its
            // bounds.
            values.put("trigger_time", TimeUtils.now());
            // insert returns -1 on failure, so notifyInsert fires only for a stored row.
            if (helper.getWritableDatabase().insert("t_task_trigger", null, values) > 0L) {
                // The database modify time is updated only when the insert returned a positive row
                // id.
                StrategyDatabase.updateModifyTime();
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers get no signal that the trigger was
            // not stored.
            e.printStackTrace();
        }
    }

    @Override
    public final void parseConfig(JSONObject conf) throws JSONException {
        // frequencyLimits holds a JSON string, not an object. If it is missing, optString gives
        // "", new JSONObject("") throws, and the base constructor ignores it, leaving enabled
        // false.
        JSONObject frequencyConfig = new JSONObject(conf.optString("frequencyLimits"));
        // enabled is set before the rule is checked. Enabled with no records means isExceeded
        // returns false and flush saves nothing.
        if (!(enabled = frequencyConfig.optBoolean("enableFrequencyLimits"))) {
            return;
        }
        // A missing or empty ruleList returns with enabled still true and no records.
        JSONArray ruleList = frequencyConfig.optJSONArray("ruleList");
        if (ruleList == null || ruleList.length() <= 0) {
            return;
        }
        // Only the first rule in ruleList is used.
        JSONObject subRule = ruleList.optJSONObject(0);
        if (null == subRule) {
            return;
        }
        BasePeriod period = null;
        // A missing or zero maxTimes adds no record.
        final int periodCount = subRule.optInt("maxTimes");
        try {
            // optString gives "" for a missing ruleType, which matches no case and leaves period
            // null.
            String type = subRule.optString("ruleType");
            // Without task.period no window is built, so no limit applies.
            if (null != task.period) {
                // The task period's start and end bound every window built below.
                Pair<Long, Long> range = task.period.getRange();
                PeriodParams params = new PeriodParams();
                params.startTime = range.first;
                params.endTime = range.second;
                switch (type) {
                    case "TASK":// 过程项，策略投放期间的触发次数
                        period = new PeriodSchedule(params);
                        break;
                    case "CLIENT_START":// 轮询项，客户端启动时
                        period = new ClientStartPeriod(params);
                        break;
                    case "TIME_CYCLE_ROLL":// 轮询项，按时间周期整周期计算
                        // For example, timeCycleNumber 2 with a unit that parseUnit maps to 2
                        // builds a WeekPeriod with count 2.
                        PeriodConfig cfgIntegerCycle = new PeriodConfig();
                        cfgIntegerCycle.count = subRule.optInt("timeCycleNumber");
                        cfgIntegerCycle.unit = PeriodFactory.parseUnit(subRule.optString("timeCycleUnit"));
                        JSONObject timeCycle = subRule.optJSONObject("timeCycleDef");
                        // Without timeCycleDef, startDay and the start time keep the defaults of a
                        // new PeriodConfig.
                        if (null != timeCycle) {
                            cfgIntegerCycle.startDay = timeCycle.optInt("startDay");
                            CommonUtils.parseStartTime(
                                    timeCycle.optString("startTime"),
                                    cfgIntegerCycle
                            );
                        }
                        // Only units 1, 2 and 3 build a period. Any other value leaves period null
                        // and adds no record.
                        switch (cfgIntegerCycle.unit) {
                            case 2:
                                period = new WeekPeriod(params, cfgIntegerCycle);
                                break;
                            case 3:
                                period = new MonthPeriod(params, cfgIntegerCycle);
                                break;
                            case 1:
                                period = new DayPeriod(params, cfgIntegerCycle);
                                break;
                        }
                        break;
                    // Unlike TIME_CYCLE_ROLL, timeCycleDef is not read here.
                    case "TIME_CYCLE":// 轮询项，按时间周期回溯计算
                        // Any parsed unit builds a LookbackPeriod here, while TIME_CYCLE_ROLL
                        // accepts only units 1 to 3.
                        PeriodConfig cfgTimeCycle = new PeriodConfig();
                        cfgTimeCycle.count = subRule.optInt("timeCycleNumber");
                        cfgTimeCycle.unit = PeriodFactory.parseUnit(subRule.optString("timeCycleUnit"));
                        period = new LookbackPeriod(params, cfgTimeCycle);
                        break;
                }
            }
        } catch (Exception ignore) {
            // If a period constructor throws, period stays null and no record is added.
            ignore.printStackTrace();
        }
        // For example, ruleType "TASK" with maxTimes 3 adds the pair (PeriodSchedule, 3). The same
        // rule with maxTimes 0 adds nothing.
        if (null != period && periodCount > 0) {
            records.add(new Pair<PeriodWindow, Integer>(period, periodCount));
        }
    }

    /**
     * Both arguments are passed unchanged to the FrequencyLimit constructor.
     */
    public TaskFrequencyLimit(StrategyTask task, JSONObject initArg) {
        super(task, initArg);
    }

}
