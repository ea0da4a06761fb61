// Stand-in for the ThinkingData analytics SDK's first-event model (AAR-only library): an event sent
// only once per first-check id (the device id when none is set).
package cn.thinkingdata.analytics.model;

import org.json.JSONObject;

public class TDFirstEventModel {
    public final String eventName;
    public final JSONObject properties;
    public String firstCheckId;

    public TDFirstEventModel(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public void setFirstCheckId(String firstCheckId) {
        this.firstCheckId = firstCheckId;
    }
}
