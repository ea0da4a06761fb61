/*
 * Default channel implementation that a platform subclass overrides. Constructing it selects the
 * default platform in ChannelAndroid. init reports completion to the client through ChannelUtils
 * at once. Most other hooks do nothing or return fixed values: false for init state, network and
 * review, and true for activityResult. Login details are kept in plain uname, uid and session
 * fields. showLoading and hideLoading share one progressDialog reference, so hideLoading closes
 * only the dialog from the latest showLoading call.
 */
package com.m2.m2frame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

public class ChannelBase {
    private String uname;
    private String uid;
    private String session;
    /**
     * Holds the dialog from the latest showLoading call; hideLoading cancels it and clears the
     * field.
     */
    private ProgressDialog progressDialog;

    /**
     * A subclass constructor that calls setPlatform runs after this one, so its platform replaces
     * this default.
     */
    public ChannelBase() {
        // 默认平台
        ChannelAndroid.setPlatform(ChannelAndroid.CHANNEL_ANDROID_MOTU);
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * Reports completion with an empty payload on every call, because nothing here records that
     * init already ran.
     */
    public void init(String ext) {
        // 通知客户端初始化完成
        ChannelUtils.onInitedRespone("");
    }

    /**
     * Fixed false; init in this class keeps no state to report.
     */
    public boolean getHasinit() {
        return false;
    }

    public boolean checkNetwork() {
        return false;
    }

    public void login(String ext) {

    }

    public void logout(String ext) {

    }

    public void pay(String ext) {
    }

    public void keybackActivity() {
        // Back-key handling goes to showTips on the activity held statically in
        // ChannelUtils.actionActivity.
        ChannelUtils.actionActivity.showTips();
    }

    public void share(String ext) {

    }

    public void userCenter() {
    }

    public void extenInter(String methodName, String ext) {
    }

    public void platformExit() {
    }

    public static void addObbSearchPath() {
    }

    public static void enterUncompObb() {
    }

    public void trackAdRevenue(double revenue, String currency, String adNetwork, String adFormat) {}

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

    /**
     * Does nothing when no dialog is open, and clearing the field makes a second call a no-op.
     */
    protected void hideLoading() {
        if(progressDialog != null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    public void activityRequestPermissions(){
        // Only sets the isRequestPermissionsResult flag on the current AppActivity; no permission
        // request is made here.
        AppActivity.getActivity().isRequestPermissionsResult = true;
    }

    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
    }

    public boolean requestReview() {
        return false;
    }

    /***** app有关的生命周期  *****/
    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        // Reports the result as handled without looking at requestCode, resultCode or data.
        return true;
    }

    public boolean activityExist() {
        return false;
    }

    /**
     * Overload that takes an InitCallback; nothing here calls onFinish, and useInitCallback
     * returns false in this class.
     */
    public void activityCreate(Bundle savedInstanceState, InitCallback callback) {
    }

    public boolean useInitCallback() {
        return false;
    }

    public void activityCreate(Bundle savedInstanceState) {
    }

    public void activityConfigurationChanged(Configuration newConfig) {

    }

    public void activityWindowFocusChanged(boolean hasFocus) {
    }

    public void activityStop() {

    }

    public void activityResume() {

    }

    public void activityPause() {
    }

    public void activityBackPressed() {

    }

    public void activityDestory() {

    }

    public void activityOnStart() {

    }

    public void activityOnReStart() {

    }

    public void onNewIntent(Intent intent) {

    }


    public void saveInstanceState(Bundle outState) {

    }

    /**
     * Package-private callback for the activityCreate overload; onFinish carries no result.
     */
    interface InitCallback{
        void onFinish();
    }
}
