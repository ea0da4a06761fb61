// Stand-in for the ThinkingData core SDK's HTTP response holder (AAR-only library).
package cn.thinkingdata.core.network;

import java.util.List;
import java.util.Map;

public class TDNetResponse {
    public int statusCode;
    public String responseData;
    public Map<String, List<String>> responseHeaders;
    public String msg;
}
