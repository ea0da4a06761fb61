// Stand-in for the ThinkingData analytics SDK's preset properties (AAR-only library).
package cn.thinkingdata.analytics;

public class TDPresetProperties {
    public String carrier;
    public String os;
    public String deviceId;
    public int screenHeight;
    public String bundleId;
    public String manufacture;
    public String deviceModel;
    public int screenWidth;
    public String systemLanguage;
    public String osVersion;
    public String networkType;
    public double zoneOffset;
    public String appVersion;
    public String installTime;
    public String ram;
    public String disk;
    public int fps;
}
