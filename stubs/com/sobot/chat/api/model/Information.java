// Stand-in for the Sobot SDK's chat start information.
package com.sobot.chat.api.model;

import java.util.Map;

public class Information {
    public String app_key;
    public String isVip;
    public String vip_level;
    public Map<String, String> customer_fields;
    public String partnerid;
    public String user_name;
    public Map<String, String> params;
    public String user_label;
    public boolean useVoice = true;
    public boolean useRobotVoice = true;

    public void setUseVoice(boolean useVoice) {
        this.useVoice = useVoice;
    }

    public void setUseRobotVoice(boolean useRobotVoice) {
        this.useRobotVoice = useRobotVoice;
    }
}
