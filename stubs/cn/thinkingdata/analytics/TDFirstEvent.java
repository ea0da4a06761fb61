// Stand-in for the ThinkingData analytics SDK's first event (AAR-only library).
package cn.thinkingdata.analytics;

import cn.thinkingdata.analytics.model.TDFirstEventModel;

import org.json.JSONObject;

public class TDFirstEvent extends TDFirstEventModel {
    public TDFirstEvent(String eventName, JSONObject properties) {
        super(eventName, properties);
    }
}
