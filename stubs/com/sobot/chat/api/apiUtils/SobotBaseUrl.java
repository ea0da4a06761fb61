// Stand-in for the Sobot SDK's server address setting.
package com.sobot.chat.api.apiUtils;

public class SobotBaseUrl {
    public static String apiHost;

    public static void setApi_Host(String host) {
        apiHost = host;
    }
}
