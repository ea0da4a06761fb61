/*
 * Deletes channel trigger rows whose trigger time is 31 days old or older, provided the task for
 * the first key in the task manager's map has a non-empty app id, and updates the database modify
 * time when rows were removed.
 */
package cn.thinkingdata.strategy.receiver;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

import cn.thinkingdata.strategy.core.task.StrategyTaskManager;
import cn.thinkingdata.strategy.storage.db.StrategyDatabase;
import cn.thinkingdata.strategy.utils.CommonUtils;
import cn.thinkingdata.strategy.utils.TimeUtils;

/**
 * 清理 31 天前的渠道触发记录
 */
public final class ChannelTriggerCleaner implements Runnable {
    @Override
    public final void run() {
        Iterator<String> iterator = StrategyTaskManager.taskMap.keySet().iterator();
        if (iterator.hasNext()) {
            String appId = iterator.next();
            if (!CommonUtils.isEmpty(StrategyTaskManager.getTask(appId).appId)) {
                String[] whereArgs = new String[1];
                // 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms exceeds the int range, so the last
                // factor is a long literal to make that multiplication long.
                long deleteTime = TimeUtils.getCurrentTime() - 31 * 24 * 60 * 60 * 1000L;
                SQLiteOpenHelper helper = StrategyDatabase.getInstance();
                try {
                    SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                    whereArgs[0] = "" + deleteTime;
                    // The cutoff is passed as a string argument; database errors are printed and
                    // swallowed.
                    if (writableDatabase.delete("t_channel_trigger", "trigger_time<=?", whereArgs) > 0) {
                        // 更新修改时间
                        StrategyDatabase.updateModifyTime();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
