/*
 * Gates a one-time initialization of the M2AdTracking SDK until its prerequisites are met. When no
 * ad app key is configured, init runs straight from onCreate; otherwise it waits until onOAIDGet
 * has been called and, below API 29 on two channels, until the phone-state permission is granted
 * or a permission result arrives. Every entry point funnels into init(app, canInit), which builds
 * the SDK parameters from PlatformInfo keys and, after the SDK starts, copies its device ids back
 * into PlatformInfo's static fields.
 */
package com.m2.m2frame;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.m2.motutracking.M2AdTracking;
import com.m2.motutracking.M2InitParams;
import com.m2.sdk.ChannelAndroid;

public class MotuTrackingUtils {

    private static MotuTrackingUtils mInstance;
    private static final String TAG = "MotuTrackingUtils";

    private boolean hasInit = false;
    private boolean hasRequestPermissionsResult = false;
    private boolean onOAIDGetCall = false;

    private String mAdAppKey = null;

    /**
     * Created lazily on first call, with no locking.
     */
    public static MotuTrackingUtils getInstance(){
        if (mInstance == null) {
            mInstance = new MotuTrackingUtils();
        }
        return mInstance;
    }

    /**
     * An empty string is cached as well, since only null triggers the lookup.
     */
    private String getAdAppKey(){
        if(mAdAppKey == null)
        {
            mAdAppKey = PlatformInfo.getInfoWithKey("M2_TRACKING_AD_APP_KEY","");
        }
        return mAdAppKey;
    }

    private boolean doNotNeedAdTracking(){
        return getAdAppKey().isEmpty();
    }

    public void onCreate(Application app){
        // With a non-empty key, init(app) here only succeeds if onOAIDGet already ran, because
        // canInit depends on that flag.
        if(doNotNeedAdTracking()){
            init(app);
        } else {
            if (Build.VERSION.SDK_INT < 29) {
                if (app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    init(app);
                }
            } else {
                init(app);
            }
        }
    }

    private void init(Application app){
        init(app, canInit());
    }

    /**
     * Callers passing true skip the OAID check; hasInit makes every call after the first success a
     * no-op.
     */
    public void init(Application app, boolean canInit){
        Log.i(TAG, "check init");
        if(hasInit){
            return;
        }else if(canInit){
            String adAppKey = getAdAppKey();
            String gameIdStr = PlatformInfo.getInfoWithKey("M2SDK_GAME_ID", "");
            // If both the ad key and game id are empty, nothing happens and hasInit stays false,
            // so later calls retry.
            if(!(adAppKey.isEmpty() && gameIdStr.isEmpty())){
                Log.i(TAG, "init");
                // PLATFORM_ID and CHANNEL_ID (0 when missing) must hold integers here, or parseInt
                // throws NumberFormatException. A missing or empty M2SDK_GAME_ID counts as 0.
                int platformId = Integer.parseInt(PlatformInfo.getInfoWithKey(app, "PLATFORM_ID", "0"));
                int channelId = Integer.parseInt(PlatformInfo.getInfoWithKey(app,"CHANNEL_ID", "0"));
                String mainJsonUrl = PlatformInfo.getInfoWithKey("SERVER_LIST_URL", "");
                String mainJsonBackUrl = PlatformInfo.getInfoWithKey("SERVER_LIST_BACK_URL", "");
                M2InitParams initParams = new M2InitParams.Builder()
                        .setAdTrackingAppKey(adAppKey)
                        .setGameId(gameIdStr.isEmpty() ? 0 : Integer.parseInt(gameIdStr))
                        .setMainJsonUrl(mainJsonUrl)
                        .setMainJsonBackUrl(mainJsonBackUrl)
                        .setPlatformId(platformId)
                        .setChannelId(channelId)
                        .setOaid(PlatformInfo.oaid)
                        .setBiDeviceId(PlatformInfo.mtBiDeviceId)
                        .build();
                M2AdTracking.init(app, initParams);
                // These ids are read only after M2AdTracking.init, which produces them.
                PlatformInfo.mtDeviceId = M2AdTracking.getDeviceId();
                PlatformInfo.mtDeviceIdType = M2AdTracking.getDeviceIdType();
                PlatformInfo.mtBiDeviceId = M2AdTracking.getBiDeviceId();
                hasInit = true;
            }
        }
    }

    private boolean canInit(){
        return (onOAIDGetCall || doNotNeedAdTracking());
    }

    public void onRequestPermissionsResult(Application app, int requestCode, String[] permissions, int[] grantResults) {
        // init runs before the flag is set, so it still respects canInit; the flag then stops
        // onOAIDGet from waiting.
        init(app);
        hasRequestPermissionsResult = true;
    }

    public void onOAIDGet(Application app) {
        // Waiting applies only below API 29 on the GFMOTU or TAPTAP channel while READ_PHONE_STATE
        // is not granted and no permission result has arrived.
        if(Build.VERSION.SDK_INT < 29
                && (ChannelAndroid.currPlatform == ChannelAndroid.CHANNEL_ANDROID_GFMOTU || ChannelAndroid.currPlatform == ChannelAndroid.CHANNEL_ANDROID_TAPTAP)
                && app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                && !hasRequestPermissionsResult) {
            Log.i(TAG, "wait permission result");
        } else {
            init(app, true);
        }
        // Set even while waiting, so the later permission result's init(app) passes canInit.
        onOAIDGetCall = true;
    }

    public boolean isSimulator(Context context) {
        return M2AdTracking.isSimulator(context);
    }
}
