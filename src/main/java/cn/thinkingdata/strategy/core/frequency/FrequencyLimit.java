/*
 * Base for frequency caps: subclasses parse config into (window, maximum) pairs in records, count
 * stored triggers in a time range and save new ones, and isExceeded combines these.
 */
package cn.thinkingdata.strategy.core.frequency;

import android.util.Pair;

import cn.thinkingdata.strategy.core.period.PeriodWindow;
import cn.thinkingdata.strategy.core.task.StrategyTask;
import cn.thinkingdata.strategy.utils.Logger2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FrequencyLimit {

    public final StrategyTask task;

    public String pushId;
    public boolean enabled = false;
    public ArrayList<Pair<PeriodWindow, Integer>> records;

    /**
     * 记录
     */
    public abstract void save();

    /**
     * 统计时间范围内已记录的触发次数，失败时返回 -1
     */
    public abstract int countTriggers(long startTimeStamp, long endTimeStamp);

    /**
     * 解析配置
     */
    public abstract void parseConfig(JSONObject conf) throws JSONException;

    public void flush() {
        if (enabled && records.size() > 0) {
            save();
        }
    }

    /**
     * records is created before parseConfig runs so subclasses can fill it. Any exception from
     * parsing is swallowed, keeping whatever was parsed so far.
     */
    public FrequencyLimit(StrategyTask task, JSONObject initArg) {
        this.task = task;
        records = new ArrayList<>();
        this.pushId = task.pushSource;
        try {
            parseConfig(initArg);
        } catch (Exception ignore) {
        }
    }


    /**
     * Checks active windows in order and stops at the first exceeded one, so the result is true
     * only if some active window is over its cap. A disabled limit never exceeds.
     */
    public final boolean isExceeded() {

        // 未开启
        if (!enabled) {
            return false;
        }
        boolean isExceeded = false;
        // 频控检测规则
        for (Pair<PeriodWindow, Integer> pair : records) {

            PeriodWindow window = pair.first;
            int exists;

            // 有效时期
            if (window.isActive()) {
                Pair<Long, Long> range = window.getRange();
                exists = countTriggers(range.first, range.second);
            } else {
                // 非有效时期时跳过检测
                continue;
            }

            if (exists < 0) {
                continue;
            }
            // Counts the pending trigger too: with a maximum of 3, two stored triggers give 3 and
            // pass, while three give 4 and exceed.
            exists += 1;
            Logger2.log("Current Count: " + exists + " Target Count: " + pair.second);
            isExceeded = exists > pair.second;

            if (isExceeded) {
                break;
            }
        }
        return isExceeded;
    }

}
