/*
 * Holds one game role's profile as string fields, filled from a JSON string and written back out
 * as JSON. The constructor parses the text once and copies each known key through safeGetString,
 * so a key that is absent becomes an empty string rather than keeping its field's initial value.
 * toJson emits only the server, role and cpUid fields, and GameAction lists the string codes meant
 * for the gameAction field.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

// 角色示例信息
public class RoleInfo {
    public String serverId = "";            //区服id
    public String serverName = "";          //区服名
    public String roleId = "";              //角色id
    public String roleName = "";            //角色名
    public String roleLevel = "0";            //角色等级
    public String roleCreateTime = "0";       //角色创建时间
    public String cpUid = "";               //CPUID

    // 以下字段TD接入使用
    public String guildName = "无";        //公会名
    public String guildId = "0";            //公会ID
    public String guildTitleId = "0";       //公会职位ID
    public String guildTitleName = "无";   //公会职位名
    public String gender = "无";           //角色性别
    public String vipLevel = "0";           //vip等级
    public String power = "0";              //战力
    public String gameAction = "";          //行为类型
    public String friends = "";             //好友
    public String coin = "0";                 //元宝、金币

    /**
     * If the text is not valid JSON, the parse fails before any assignment, so every field keeps
     * its initializer (for example, roleLevel stays "0"). Fields this constructor never reads,
     * such as gender, also keep their initial values.
     */
    public RoleInfo(String info){
        try {
            JSONObject jsonObject = new JSONObject(info);
            this.serverId = safeGetString(jsonObject, "serverId");
            this.serverName = safeGetString(jsonObject, "serverName");
            this.roleId = safeGetString(jsonObject, "roleId");
            this.roleName = safeGetString(jsonObject, "roleName");
            this.roleLevel = safeGetString(jsonObject, "roleLevel");
            this.roleCreateTime = safeGetString(jsonObject, "roleCreateTime");
            this.cpUid = safeGetString(jsonObject, "cpUid");

            this.gameAction = safeGetString(jsonObject, "gameAction");
            this.vipLevel = safeGetString(jsonObject, "vipLevel");
            this.guildName = safeGetString(jsonObject, "guildName");
            this.guildId = safeGetString(jsonObject, "guildId");
            this.guildTitleId = safeGetString(jsonObject, "guildTitleId");
            this.guildTitleName = safeGetString(jsonObject, "guildTitleName");
            this.friends = safeGetString(jsonObject, "friends");
            this.power = safeGetString(jsonObject, "power");
            this.coin = safeGetString(jsonObject, "coin");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns "" both when the key is missing and when getString throws. So given
     * {"roleLevel":"12"}, roleLevel becomes "12" while serverId becomes "" rather than its earlier
     * value.
     */
    private String safeGetString(JSONObject jsonObject, String key){
        String value = "";
        try {
            if(jsonObject.has(key)){
                value = jsonObject.getString(key);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Builds a new object on each call; the guild, vip, power, coin, friends and gameAction fields
     * are not included.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serverId", this.serverId);
            jsonObject.put("serverName", this.serverName);
            jsonObject.put("roleId", this.roleId);
            jsonObject.put("roleName", this.roleName);
            jsonObject.put("roleLevel", this.roleLevel);
            jsonObject.put("roleCreateTime", this.roleCreateTime);
            jsonObject.put("cpUid", this.cpUid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    //角色创建/登入/退出/等级提升/进入服务器/进入游戏/新手引导结束
    public interface GameAction {
        String ENTER_SERVER = "1";      //进入服务器
        String LEVEL_UP = "2";          //等级提升
        String CREATE_ROLE = "3";       //角色创建
        String LOGIN = "4";             //角色登入
        String ROLE_LOGOUT = "5";       //角色退出
        String ENTER_GAME = "6";        //进入游戏

        String GUIDE_COMPLETE = "7";    //新手引导结束
    }

}
