/*
 * Channel implementation that routes the game's requests to NOVASDKUtil and a few other helpers.
 * The constructor sets the platform from the PLATFORM_ID entry of PlatformInfo and falls back to a
 * fixed id when that entry is empty. activityCreate initializes NOVASDKUtil. init reports
 * readiness to the client only once and sets hasinit, which also gates keybackActivity. extenInter
 * is the main entry: it dispatches on a topic string, passes ext on, usually as JSON, to
 * NOVASDKUtil, TDSDKUtil, M2FCMService or MultiLanguageUtils, and answers some topics through
 * ChannelUtils.onExtenInterRespone. Most remaining lifecycle hooks are empty overrides.
 */
package com.m2.m2frame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

import td.utils.MultiLanguageUtils;

public class MainChannelBase extends ChannelBase {
    private static final String TAG = "MainChannelBase";
    /**
     * Set by the first init call; until then keybackActivity sends nothing.
     */
    private boolean hasinit = false;
    /**
     * Separate from the private field of the same name in ChannelBase; only the showLoading and
     * hideLoading overrides here use it.
     */
    private ProgressDialog progressDialog;
    public MainChannelBase(){
        System.out.println("MainChannelBase");
        // A missing or empty config falls back to "4111"; a value that is not numeric makes
        // parseInt throw NumberFormatException, and construction fails.
        String configPlatformId = PlatformInfo.getInfoWithKey("PLATFORM_ID", "");
        if(configPlatformId == null || "".equals(configPlatformId)){
            configPlatformId = "4111";
        }
        int platformInt = Integer.parseInt(configPlatformId);
        // Runs after the ChannelBase constructor, so this choice replaces the default platform set
        // there.
        ChannelAndroid.setPlatform(platformInt);
    }


    private void showTip(final String tips) {
        AppActivity activity = AppActivity.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText( AppActivity.getActivity(),tips ,Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void init(String ext) {
        // Later calls return early, so the client gets one init callback per instance.
        if(hasinit){
            return;
        }
        ChannelUtils.onInitedRespone("");
        hasinit = true;
    }

    public void logout(String ext) {
        NOVASDKUtil.getInstance().logout();
    }

    public void login(String ext) {
        NOVASDKUtil.getInstance().login();
    }


// NOVASDK support start
    public void userCenter()
    {
        // Defers to the empty base implementation; the account screen is opened through the
        // accountInfo topic instead.
        super.userCenter();
    }

    public void extenInter(String topic, String ext )
    {
        Log.d(TAG, "extenInter type " + topic);
        Log.d(TAG, "extenInter ext "+ext);
        // Stays "" when ext is not JSON or lacks the expected key, because each parse error is
        // only logged.
        String paramsStr = "";
        // Topics that match no branch are ignored, and a null topic throws before any branch is
        // tested.
        if(topic.equals("keyBackActivity")){
            ChannelUtils.actionActivity.showTips();
        }else if(topic.equals("showVideo"))
        {
            try {
                paramsStr = new JSONObject(ext).getString("videoType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only these two videoType values are acted on; any other value, including "" from a
            // failed parse, shows nothing.
            if(paramsStr.equals("nova_rewardedAd")){
                NOVASDKUtil.getInstance().showRewardedAd();
            }else if(paramsStr.equals("nova_appOpenAd")){
                NOVASDKUtil.getInstance().showAppOpenAd();
            }
        }else if(topic.equals("setUserUniqueId"))
        {
            try {
                paramsStr = new JSONObject(ext).getString("accountId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(topic.equals("changeLanguage")){
            try {
                paramsStr = new JSONObject(ext).getString("language");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same language string goes to both MultiLanguageUtils and NOVASDKUtil; after a
            // failed parse both receive "".
            MultiLanguageUtils.selectLanguage(paramsStr);
            NOVASDKUtil.getInstance().selectLanguage(paramsStr);
        }else if(topic.equals("accountInfo")){
            NOVASDKUtil.getInstance().showUserCenter();
        }else if(topic.equals("customerService")){
            NOVASDKUtil.getInstance().showConversation(ext);
        }else if(topic.equals("submitEvent")){
            NOVASDKUtil.getInstance().trackEvent(ext);
        }else if(topic.equals("bindAccount")){
            NOVASDKUtil.getInstance().bindAccount(ext);
        }else if(topic.equals("accountDelete")){
            NOVASDKUtil.getInstance().accountDelete();
        }else if(topic.equals("showUserAgree")){
            NOVASDKUtil.getInstance().showUserAgree(ext);
        }else if(topic.equals("switchAccount")){
            NOVASDKUtil.getInstance().switchAccount();
        }
        else if(topic.equals("getSdkInitResult")){
            NOVASDKUtil.getInstance().getSdkInitResult();
        }
        else if(topic.equals("requestProductInfo")){
            NOVASDKUtil.getInstance().requestProductInfo(ext);
        }
        else if(topic.equals("submitRoleInfo")){
            NOVASDKUtil.getInstance().submitRoleInfo(ext);
        }else if(topic.equals("openAgeLimitView")){
            NOVASDKUtil.getInstance().openAgeLimitView(ext);
        }else if(topic.equals("showOfficial")){
            NOVASDKUtil.getInstance().showOfficial();
        }else if(topic.equals("showOfficialRecharge")){
            NOVASDKUtil.getInstance().showOfficialRecharge();
        }else if(topic.equals("deviceName")){
            // Answered right away through onExtenInterRespone under the same topic name.
            ChannelUtils.onExtenInterRespone("deviceName",getDeviceName());
        }else if(topic.equals("getFCMToken")){
            M2FCMService.getToken();
        }else if(topic.equals("subscribeToTopic")){
            M2FCMService.subscribeToTopic(ext);
        }else if(topic.equals("unsubscribeFromTopic")){
            M2FCMService.unsubscribeFromTopic(ext);
        }
        else if(topic.equals("setAccountId")){
            // The account id and logout go to TDSDKUtil, while tdTrackEvent, tdUserSet and
            // tdUserSetOnce go through NOVASDKUtil instead.
            TDSDKUtil.getInstance().login(ext);
        }
        else if(topic.equals("onLogout")){
            TDSDKUtil.getInstance().logout();
        }
        else if(topic.equals("tdSetSuperProperties")){
            TDSDKUtil.getInstance().setSuperProperties(ext);
        }
        else if(topic.equals("tdTrackEvent")){
            NOVASDKUtil.getInstance().trackEventTD(ext);
        }
        else if(topic.equals("tdTimeEvent")){
            TDSDKUtil.getInstance().timeEvent(ext);
        }
        else if(topic.equals("tdUserSet")){
            NOVASDKUtil.getInstance().userSet(ext);
        }
        else if(topic.equals("tdUserSetOnce")){
            NOVASDKUtil.getInstance().userSetOnce(ext);
        }
        else if(topic.equals("tdUserAdd")){
            TDSDKUtil.getInstance().userAdd(ext);
        }
        else if(topic.equals("tdAjRegister")){
            // 不处理
        }
        else if(topic.equals("tdGetPresetProp")){
            JSONObject jsonObject = TDSDKUtil.getInstance().getPresetProperties();
            // When TDSDKUtil returns null, no reply is sent for this topic.
            if(null != jsonObject){
                ChannelUtils.onExtenInterRespone("tdGetPresetProp",jsonObject.toString());
            }
        }
        else if(topic.equals("tdCalibrateTime")){
            try{
                // ext must be a plain decimal long, such as "12345"; anything else is caught and
                // printed, and no calibration happens.
                long timeStamp = Long.parseLong(ext);
                TDSDKUtil.getInstance().calibrateTime(timeStamp);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(topic.equals("onStartHotfix")){
            // Hotfix start and end each send one fixed JSON event through trackEvent and one
            // through trackEventTD.
            NOVASDKUtil.getInstance().trackEvent("{\"event\":\"start_loading\"}");
            NOVASDKUtil.getInstance().trackEventTD("{\"eventName\":\"app_update\"}");
        }else if(topic.equals("onEndHotfix")){
            NOVASDKUtil.getInstance().trackEvent("{\"event\":\"end_loading\"}");
            NOVASDKUtil.getInstance().trackEventTD("{\"eventName\":\"app_updateend\"}");
        }
    }

    private String getDeviceName(){
        // Tries the global device-name setting, then the Secure bluetooth_name entry. Returns
        // "UNKNOWN" when both are null or empty, or when a lookup throws.
        String dName = "UNKNOWN";
        try {
            dName = Settings.Global.getString(AppActivity.getActivity().getContentResolver(), Settings.Global.DEVICE_NAME);
            Log.i(TAG, "dName:"+dName);
            if(dName == null || "".equals(dName)){
                dName = Settings.Secure.getString(AppActivity.getActivity().getContentResolver(), "bluetooth_name");
                Log.i(TAG, "dName:"+dName);
            }
            if(dName == null || "".equals(dName)) dName = "UNKNOWN";
        } catch (Exception e) {
            e.printStackTrace();
            dName = "UNKNOWN";
        }
        return dName;
    }
//end

    public void share(String ext)
    {
        NOVASDKUtil.getInstance().share(ext);
    }

    public void pay(String ext )
    {
        Log.e("MainChannelBase", "pay ext ="+ext);
        NOVASDKUtil.getInstance().pay(ext);
    }

    public void activityCreate(Bundle savedInstanceState) {
        // NOVASDKUtil is set up here when the activity is created, apart from init(), which only
        // reports readiness.
        NOVASDKUtil.getInstance().init();
    }

    public boolean activityResult(int requestCode, int resultCode, Intent data)
    {
        NOVASDKUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        // Forwards the result to NOVASDKUtil and always reports it as handled.
        return true;
    }

    public void activityDestory() {
        NOVASDKUtil.getInstance().onDestroy();
    }

    public void keybackActivity() {
        // Before init the back key is ignored. After init the client gets the keyBack topic with
        // "{}", in place of the base showTips.
        if(hasinit) {
            ChannelUtils.onExtenInterRespone("keyBack", new JSONObject().toString());
        }
    }

    /**
     * Overridden so the dialog is stored in this class's own progressDialog field, which the
     * hideLoading override here clears.
     */
    protected void showLoading() {
        progressDialog = new ProgressDialog(ChannelUtils.getActivity());
        progressDialog.setMessage("正在加载...");
        progressDialog.setIndeterminate(true); // 设置进度条是否为不明确
        progressDialog.setCancelable(false); // 设置进度条是否可以按退回键取消

        progressDialog.show();
    }

    protected void showLoading(String msg) {
        progressDialog = new ProgressDialog(ChannelUtils.getActivity());
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true); // 设置进度条是否为不明确
        progressDialog.setCancelable(false); // 设置进度条是否可以按退回键取消

        progressDialog.show();
    }

    // 隐藏
    protected void hideLoading() {
        if(progressDialog != null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void showMessage(String title, String message) {
        new AlertDialog.Builder(AppActivity.getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton("確定", null).show();
    }

    /**
     * These are static, so they hide the ChannelBase versions rather than override them; the class
     * named at the call decides which one runs.
     */
    public static void addObbSearchPath(){}

    public static void enterUncompObb(){}

    @Override
    public void activityConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean activityExist() {
        return false;
    }

    @Override
    public void activityWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public boolean checkNetwork() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
    }

    @Override
    public void platformExit() {
    }

    @Override
    public void saveInstanceState(Bundle outState) {
    }

    //region APP生命周期

    public void activityStop() {
    }

    public void activityResume() {
    }

    public void activityPause() {
    }

    public void activityOnStart() {
    }

    public void activityOnReStart(){
    }
    //endregion
}
