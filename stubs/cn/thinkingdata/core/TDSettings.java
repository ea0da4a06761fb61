// Stand-in for the ThinkingData core SDK's module settings (AAR-only library): app id and server URL.
package cn.thinkingdata.core;

public class TDSettings {
    public String appId;
    public String serverUrl;
}
