/*
 * Provides a lazily created singleton whose methods do nothing; getChannel always returns an empty
 * string.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;

public class TeaAgentUtil {
    final static String TAG = "TeaAgentUtil";

    private static class SingletonHolder {
        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        private static final TeaAgentUtil INSTANCE = getInstance();

        private static TeaAgentUtil getInstance(){
            return new TeaAgentUtil();
        }
    }

    public static TeaAgentUtil getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Package-private, so code outside the package reaches the instance only through getInstance.
     */
    TeaAgentUtil(){
    }

    public void onCreate() {
    }

    private void init(){

    }

    //设置玩家账号ID
    public void setUserUniqueId(String accountId) {
    }

    public String getChannel(Context application) {
        return "";
    }

    //打点事件
    public void onEvent(String eventName) {
    }

    public void onResume(Context application) {
    }

    public void onPause(Context application) {
    }

    public void onRequestPermissionsResult(Application application, int requestCode, String[] permissions, int[] grantResults) {
    }
}
