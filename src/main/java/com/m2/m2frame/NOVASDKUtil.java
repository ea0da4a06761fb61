/*
 * Connects the game's calls to the NovaKit SDK and sends each result back through ChannelUtils.
 * Public methods mostly take a JSON string from the game, map codes to NovaKit enums and call
 * NovaKit.INSTANCE. Asynchronous results arrive in then/otherwise callbacks and are turned into
 * JSON for onLoginRespone, onPayRespone, onShareRespone or onExtenInterRespone, the last keyed by
 * a method name. onCreate passes the Application to NovaKitJava, and init later initializes the
 * kit with the application that MainAppBaseData holds. The instance keeps the init status string
 * and the last order, and SPUtils flags let some analytics events go out only once.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.Log;

import com.adjust.sdk.oaid.AdjustOaid;
import com.m2.sdk.ChannelUtils;
import com.ralledor.core.entities.AgreementType;
import com.ralledor.core.entities.ConnectPlatform;
import com.ralledor.core.entities.GamePlayer;
import com.ralledor.core.entities.ServerType;
import com.ralledor.core.entities.ShareContent;
import com.ralledor.core.globals.Language;
import com.ralledor.core.payment.entities.ProductInfo;
import com.ralledor.core.utils.Rejectable;
import com.ralledor.sdk.NovaKit;
import com.ralledor.sdk.NovaKitJava;
import com.ralledor.sdk.converjava.NovaKitCallback;
import com.sobot.network.http.SobotOkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import td.utils.SPUtils;

public class NOVASDKUtil {

    private final static String TAG = "NOVASDKUtil";

    private static NOVASDKUtil mNOVASDKUtil;

    /**
     * Lazy singleton: the first call creates the instance and every later call returns that same
     * object, so sdkInitResult and orderInfo are shared by all callers.
     */
    public static NOVASDKUtil getInstance(){
        if(mNOVASDKUtil == null)
            mNOVASDKUtil = new NOVASDKUtil();
        return mNOVASDKUtil;
    }

    /**
     * Points at the order of the most recent pay call; each pay replaces it, while that call's
     * callbacks keep their own local reference.
     */
    private OrderInfo orderInfo = null;
    /**
     * Stays empty until the eventually callback of NovaKitJava.initialize sets it. onSuccess and
     * onFailure never touch it, so success and failure leave the same value.
     */
    private String sdkInitResult = "";

    /**
     * pay writes the literal strings "1", "-1" and "0", which match CANCEL, FAIL and OK here;
     * getLoginInfo uses OK and FAIL directly.
     */
    private interface RESULT {

        String OK = "0";//成功
        String FAIL= "-1";//失败
        String CANCEL = "1";//取消
     }

    public void onCreate(final Application app) {

        Log.i(TAG, "onCreate");

        NovaKitJava.onApplicationCreate(app);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reports whatever sdkInitResult holds at call time, so a call before init's eventually
     * callback has run sends an empty string.
     */
    public void getSdkInitResult() {
        ChannelUtils.onExtenInterRespone("getSdkInitResult", sdkInitResult);
    }

    public void onDestroy() {
    }

    protected void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void init() {
        Log.i(TAG, "init");

        // CHANNEL_ID falls back to "1" when missing, so only an explicit channel "2" reads the
        // OAID.
        if(Objects.equals(PlatformInfo.getInfoWithKey(MainAppBaseData.getApplication(), "CHANNEL_ID", "1"), "2")) {
            AdjustOaid.readOaid(MainAppBaseData.getApplication());
        }

        // When the current language is ENGLISH the default stays ENGLISH, and otherwise it becomes
        // the current language, so the current language is what gets passed in both cases.
        Language defaultLanguage = Language.ENGLISH;
        Language currentLanguage = NovaKit.INSTANCE.getCurrentLanguage();
        if(currentLanguage != Language.ENGLISH) {
            defaultLanguage = currentLanguage;
        }
        NovaKitJava.initialize(
            MainAppBaseData.getApplication(),
            false,
            defaultLanguage,
            new NovaKitCallback<Unit>() {
                @Override
                public void onSuccess(Unit result) {
                    // Each outcome callback does its work on the UI thread through
                    // SobotOkHttpUtils.runOnUiThread.
                    SobotOkHttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            // Registers a handler for player-connected background events;
                            // requireNonNull throws if the kit has no background events. Each
                            // connected player is reported to the game as "bindAccount", carrying
                            // only its login-type code.
                            Objects.requireNonNull(NovaKit.INSTANCE.getBackgroundEvents())
                            .getPlayerConnected().then(result -> {
                                try {
                                    var playerId = result.getPlayer().getPlayerId();
                                    var platformType = result.getPlayer().getPlatform().getPlatform();
                                    var playerToken = result.getPlayer().getPlayerToken();

                                    JSONObject loginData = new JSONObject();
                                    try {
                                        loginData.put("novaLoginType", getNovaLoginType(platformType));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ChannelUtils.onExtenInterRespone("bindAccount", loginData.toString());


                                } catch (Exception e) {
                                    Log.e(TAG, "Exception in then block: " + e.getMessage());
                                    throw e;
                                }
                                return Unit.INSTANCE;
                            });

                            Log.e(TAG, "initialize success");
                        }
                    });
                }

                @Override
                public void onFailure(Throwable t) {
                    SobotOkHttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            Log.e(TAG, "initialize fail: " + t.getMessage());
                        }
                    });
                }

                @Override
                public void eventually() {
                    SobotOkHttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            Log.e(TAG, "initialize eventually");
                            // Set only here, so after init ends getSdkInitResult always reports
                            // result "1", whether init succeeded or failed.
                            sdkInitResult = "{\"result\":\"1\"}";
                        }
                    });
                }

        });

        // first_device_add is not a send-once event, so it is logged on every init call, with
        // platform, channel and version fields added by trackEventTD.
        trackEventTD("{\"eventName\":\"first_device_add\"}");    }

    /**
     * Numeric codes "1" to "13" and "17" pick a language. Any other string, such as "14", keeps
     * the SDK's current language, and a null data throws NullPointerException from the string
     * switch.
     */
    public void selectLanguage(String data) {
        Language language;
        switch (data) {
            case "1":
                language = Language.CHINESE_SIMPLIFIED;
                break;
            case "2":
                language = Language.CHINESE_TRADITIONAL;
                break;
            case "3":
                language = Language.ENGLISH;
                break;
            case "4":
                language = Language.JAPANESE;
                break;
            case "5":
                language = Language.KOREAN;
                break;
            case "6":
                language = Language.FRENCH;
                break;
            case "7":
                language = Language.GERMAN;
                break;
            case "8":
                language = Language.ITALIAN;
                break;
            case "9":
                language = Language.SPANISH;
                break;
            case "10":
                language = Language.PORTUGUESE;
                break;
            case "11":
                language = Language.RUSSIAN;
                break;
            case "12":
                language = Language.VIETNAMESE;
                break;
            case "13":
                language = Language.THAI;
                break;
            case "17":
                language = Language.INDONESIAN;
                break;
            default:
                language = NovaKit.INSTANCE.getCurrentLanguage();
                break;
        }

        NovaKit.INSTANCE.setCurrentLanguage(language);
    }

    public void exit(){
        Log.i(TAG, "exit");
    }

    public void login() {
        Log.i(TAG, "login");

        // On success the game gets uid, token and login type with result "0". On failure
        // getLoginInfo(null, null, null) yields only result "-1" and loginType "nova".
        NovaKit.INSTANCE
                .login(AppActivity.getActivity())
                .then((Rejectable r, GamePlayer result) -> {
                    try {

                        Log.e(TAG, "login success: " + result.toString());
                        var playerId = result.getPlayerId();
                        var platformType = result.getPlatform().getPlatform();
                        ChannelUtils.onLoginRespone(getLoginInfo(playerId, result.getPlayerToken(), platformType));

                    } catch (Exception e) {
                        Log.e(TAG, "Exception in then block: " + e.getMessage());
                        // After logging, the exception is rethrown to the promise chain rather
                        // than being reported to the game.
                        throw e;
                    }
                    return Unit.INSTANCE;
                })
                .otherwise((r, exception) -> {
                    Log.e(TAG, "login error: " + exception.getMessage());
                    ChannelUtils.onLoginRespone(getLoginInfo(null, null, null));
                    return Unit.INSTANCE;
                });
    }

    public void logout(){
        Log.i(TAG, "logout");
    }

    public void switchAccount(){
        Log.i(TAG, "switchAccount");
        // Success is reported through the extended interface as "switchAccount", using the same
        // JSON as login. Failure sends nothing back.
        NovaKit.INSTANCE
                .switchAccount()
                .then((r, result) -> {
                    try {
                        var playerId = result.getPlayerId();
                        var platformType = result.getPlatform().getPlatform();
                        ChannelUtils.onExtenInterRespone("switchAccount", getLoginInfo(playerId, result.getPlayerToken(), platformType));
                    } catch (Exception e) {
                        Log.e(TAG, "Exception in then block: " + e.getMessage());
                        throw e;
                    }
                    return Unit.INSTANCE;
                })
                .otherwise((r, exception) -> {
                    return Unit.INSTANCE;
                });
    }

    public void bindAccount(String data) {
        Log.i(TAG, "bindAccount");

        String type = "";
        try {
            JSONObject jsonParams = new JSONObject(data);
            // Reads type from a JSON object; unparsable input leaves type as "", which falls to
            // ConnectPlatform.ALL.
            type = jsonParams.optString("type");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ConnectPlatform platform;
        switch (type) {
            case "1": //	Facebook
                platform = ConnectPlatform.FACEBOOK;
                break;
            case "2": //	Apple
                platform = ConnectPlatform.APPLE;
                break;
            case "3": //	Google
                platform = ConnectPlatform.GOOGLE;
                break;
            // Type "4" is email, so codes 1 to 4 match what getNovaLoginType returns for the same
            // platforms.
            case "4":
                platform = ConnectPlatform.EMAIL;
                break;
            default:
                platform = ConnectPlatform.ALL;
                break;
        }

        NovaKit.INSTANCE
                .connectAccount(AppActivity.getActivity(), platform)
                .then((r, result) -> {
                    try {
                        var playerId = result.getPlayerId();
                        var platformType = result.getPlatform().getPlatform();
                        var playerToken = result.getPlayerToken();

                        JSONObject loginData = new JSONObject();
                        try {
                            loginData.put("novaLoginType", getNovaLoginType(platformType));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the login-type code of the connected platform goes back, e.g. "3"
                        // for google; the player id and token are not sent.
                        ChannelUtils.onExtenInterRespone("bindAccount", loginData.toString());

                    } catch (Exception e) {
                        Log.e(TAG, "Exception in then block: " + e.getMessage());
                        throw e;
                    }
                    return Unit.INSTANCE;
                })
                .otherwise((r, exception) -> {
                    // A failed or cancelled connection sends nothing back to the game.
                    return Unit.INSTANCE;
                });
    }

    public void accountDelete(){
        Log.i(TAG, "accountDelete");

        // No result is sent back to the game for the deletion.
        NovaKit.INSTANCE.deregisterAccount();
    }

    public void showUserCenter(){
        Log.i(TAG, "showUserCenter");
        NovaKit.INSTANCE.showUserCenter(AppActivity.getActivity());
    }

    public void showRewardedAd() {
        Log.i(TAG, "showRewardedAd");
        // Rewarded and app-open ads both answer through "showVideo" with "true" or "false", so the
        // reply does not say which ad type it came from.
        NovaKit.INSTANCE
                .showRewardedAd("rewarded", "", "")
                .then((r, result) -> {
                    Log.d(TAG, "showRewardedAd;激励广告播放成功:" + result.toString() );
                    String resultStr = "true";
                    ChannelUtils.onExtenInterRespone("showVideo", resultStr);
                    return Unit.INSTANCE;
                })
                .otherwise((r, exception) -> {
                    Log.w(TAG, "showRewardedAd;激励广告播放失败:" + exception.toString() );
                    String resultStr = "false";
                    ChannelUtils.onExtenInterRespone("showVideo", resultStr);
                    return Unit.INSTANCE;
                });
    }

    public void showAppOpenAd() {
        Log.i(TAG, "showAppOpenAd");
        NovaKit.INSTANCE
                .showAppOpenAd("appopen", "")
                .then((r, result) -> {
                    Log.d(TAG, "showAppOpenAd;开屏广告播放成功:" + result.toString() );
                    String resultStr = "true";
                    ChannelUtils.onExtenInterRespone("showVideo", resultStr);
                    return Unit.INSTANCE;
                })
                .otherwise((r, exception) -> {
                    Log.w(TAG, "showAppOpenAd;开屏广告播放失败:" + exception.toString() );
                    String resultStr = "false";
                    ChannelUtils.onExtenInterRespone("showVideo", resultStr);
                    return Unit.INSTANCE;
                });
    }

    public void pay(String data) {
        Log.i(TAG, "pay");

        // The callbacks below read this call's own order, so each result is reported against it.
        OrderInfo orderInfo = this.orderInfo = new OrderInfo(data);

        // The order's extendInfo is passed to purchase as the game's order number.
        String productId = orderInfo.productId;
        String cpOrderNumber = orderInfo.extendInfo;

        NovaKit.INSTANCE
                .purchase(productId, cpOrderNumber)
                .then((r, result) -> {
                    try {
                        var productId2 = result.getProductId();
                        var orderId2 = result.getOrderId();
                        var transactionId = result.getPurchaseId();
                        var purchaseStatus = result.getPurchaseStatus();
                        var deliveryStatus = result.getDeliveryStatus();

                        // The pay type, SDK order id and purchase id are written into the order
                        // before any status is reported, so every status JSON carries them.
                        orderInfo.setPayType("nova");
                        orderInfo.setOrderId(orderId2);
                        orderInfo.setTransactionId(transactionId);

                        // Status to result code: PURCHASED "0", CANCELLED "1", FAILED "-1",
                        // PENDING and OTHER both "-3". A rejected purchase promise also reports
                        // "-1".
                        switch (purchaseStatus) {
                            case CANCELLED:
                                Log.d(TAG, "pay cancel");
                                orderInfo.setResult("1");
                                ChannelUtils.onPayRespone(orderInfo.toJson().toString());
                                break;
                            case FAILED:
                                Log.d(TAG, "pay fail");
                                orderInfo.setResult("-1");
                                ChannelUtils.onPayRespone(orderInfo.toJson().toString());
                                break;
                            case PENDING:
                                Log.d(TAG, "pay pending");
                                orderInfo.setResult("-3");
                                ChannelUtils.onPayRespone(orderInfo.toJson().toString());
                                break;
                            case PURCHASED:
                                Log.i(TAG, "pay success");
                                orderInfo.setResult("0");
                                ChannelUtils.onPayRespone(orderInfo.toJson().toString());
                                break;
                            case OTHER:
                                Log.d(TAG, "pay other");
                                orderInfo.setResult("-3");
                                ChannelUtils.onPayRespone(orderInfo.toJson().toString());
                                break;
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Exception in then block: " + e.getMessage());
                        throw e;
                    }
                    return Unit.INSTANCE;
                })
                .otherwise((r, exception) -> {
                    Log.d(TAG, "pay fail" );
                    orderInfo.setResult("-1");
                    ChannelUtils.onPayRespone(orderInfo.toJson().toString());
                    return Unit.INSTANCE;
                });
    }

    public void submitRoleInfo(String data) {

        RoleInfo roleInfo = new RoleInfo(data);
        String gameAction = roleInfo.gameAction;
        String serverId = roleInfo.serverId;
        String serverName = roleInfo.serverName;
        String cpUid = roleInfo.cpUid;
        String vipLevel = roleInfo.vipLevel;
        String roleId = roleInfo.roleId;
        String roleName = roleInfo.roleName;
        String roleLevel = roleInfo.roleLevel;
        String roleCreateTime = roleInfo.roleCreateTime;
        String coin = roleInfo.coin;

        // Empty or null VIP level, role level and coin become "0". Any other non-numeric value
        // makes Integer.parseInt throw NumberFormatException, which this method does not catch.
        if (vipLevel == null || vipLevel.isEmpty()) vipLevel = "0";
        if (roleLevel == null || roleLevel.isEmpty()) roleLevel = "0";
        if (coin == null || coin.isEmpty()) coin = "0";

        // The server type is always ALL. The last argument is true only when gameAction is "3".
        NovaKit.INSTANCE.setRoleInfo(
            roleId,
            roleName,
            serverId,
            serverName,
            ServerType.ALL,
            Integer.parseInt(roleLevel),
            Integer.parseInt(vipLevel),
            Integer.parseInt(coin),
            Objects.equals(gameAction, "3")
        );

    }

    public void requestProductInfo(String data) {

        Log.d(TAG, "requestProductInfo param =" + data);

        List<String> productIds = new ArrayList<>();

        try {
            // data must be a JSON array of product id strings, e.g. ["gem_1","gem_2"]. Invalid
            // JSON is only logged, so no fetch happens and the game gets no reply.
            JSONArray jsonArray = new JSONArray(data);
            for(int i=0;i<jsonArray.length();i++) {
                productIds.add(jsonArray.getString(i));
            }

            NovaKit.INSTANCE
                    .fetchProductCatalog(productIds)
                    .then((r, result) -> {
                        try {

                            // The result object is keyed by product id, so a repeated id in the
                            // catalog keeps only its last entry.
                            JSONObject productDatas = new JSONObject();
                            for(int i=0;i<result.size();i++) {
                                ProductInfo productInfo = result.get(i);
                                String productId = productInfo.getProductId();
                                String price = productInfo.getPrice();
                                String title = productInfo.getTitle();
                                String description = productInfo.getDescription();

                                // split the localized price into its numeric part and its currency part
                                String priceValue = price.replaceAll("[^\\d.,٫٠١٢٣٤٥٦٧٨٩]", "");
                                // For "$4.99", priceValue becomes "4.99" and this strip leaves
                                // "$". For "US$ 1,200.00" they become "1,200.00" and "US$", with
                                // trim removing the space.
                                String priceLocale = price;
                                priceLocale = priceLocale.replaceAll("[\\d.,٫٠١٢٣٤٥٦٧٨٩]", "");
                                priceLocale = priceLocale.trim();

                                JSONObject productData = new JSONObject();
                                try {
                                    productData.put("localizedTitle", title);
                                    productData.put("localizedDescription", description);
                                    productData.put("price", priceValue);
                                    productData.put("priceLocale", priceLocale);
                                    productDatas.put(productId, productData);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            ChannelUtils.onExtenInterRespone("requestProductInfo", productDatas.toString());

                        } catch (Exception e) {
                            Log.e(TAG, "Exception in then block: " + e.getMessage());
                            throw e;
                        }
                        return Unit.INSTANCE;
                    })
                    .otherwise((r, exception) -> {
                        // A failed catalog fetch sends nothing back to the game.
                        return Unit.INSTANCE;
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEvent(String data) {
        try {
            JSONObject jsonParams = new JSONObject(data);
            // getString throws JSONException when "event" is missing, so nothing is logged.
            // optString gives a nested object as its JSON text, so "parameters" may be an object
            // or a JSON string.
            String eventName = jsonParams.getString("event");
            if(isSendOnce(eventName) && hasSendEvent(eventName)) return;
            String parameters = jsonParams.optString("parameters", "{}");
            JSONObject jsonParameters = new JSONObject(parameters);

            NovaKit.INSTANCE.logEvent(
                eventName,
                JSONObjectToMap(jsonParameters),
                8
            );

            // The send-once flag is saved only after logEvent returns, so a send that throws is
            // not marked and can be retried.
            if(isSendOnce(eventName)) saveSendEvent(eventName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEventTD(String data) {

        try {
            JSONObject jsonParams = new JSONObject(data);
            String eventName = jsonParams.getString("eventName");
            // events that are sent only once are skipped once they are marked as sent locally
            if(isSendOnce(eventName) && hasSendEvent(eventName)) return;
            // eventJson may be an object or a JSON string; missing means an empty object, to which
            // platform and channel ids, the version code and the channel tag are added.
            String eventJson = jsonParams.optString("eventJson", "{}");
            JSONObject jsonParameters = new JSONObject(eventJson);
            // PLATFORM_ID must be numeric; a missing one counts as 0. Otherwise Integer.parseInt
            // throws NumberFormatException, which the JSONException catch does not stop, so it
            // reaches the caller, including init.
            jsonParameters.put("platform", Integer.parseInt(PlatformInfo.getInfoWithKey(MainAppBaseData.getApplication(), "PLATFORM_ID", "0")));
            // The CHANNEL_ID fallback here is "0", unlike the "1" that init uses for the same key.
            jsonParameters.put("channel", Integer.parseInt(PlatformInfo.getInfoWithKey(MainAppBaseData.getApplication(), "CHANNEL_ID", "0")));
            jsonParameters.put("app_version_code", getVersionCode(MainAppBaseData.getApplication()));
            Log.i(TAG, "set eventJson:" + jsonParameters);
            String TEA_AGENT_CHANNEL = PlatformInfo.teaChannelId;
            // tea_agent_channel is added only when teaChannelId is not the empty string.
            if(!"".equals(TEA_AGENT_CHANNEL)){
                jsonParameters.put("tea_agent_channel", TEA_AGENT_CHANNEL);
            }

            NovaKit.INSTANCE.logEvent(
                    eventName,
                    JSONObjectToMap(jsonParameters),
                    1
            );
            if(isSendOnce(eventName)) saveSendEvent(eventName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void userSet(String data) {
        try {
            JSONObject jsonParams = new JSONObject(data);
            // Passes only the top-level keys; nested objects and arrays reach NovaKit as
            // JSONObject and JSONArray values.
            NovaKit.INSTANCE.userSet(
                    JSONObjectToMap(jsonParams)
            );

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userSetOnce(String data) {
        try {
            JSONObject jsonParams = new JSONObject(data);
            NovaKit.INSTANCE.userSetOnce(
                    JSONObjectToMap(jsonParams)
            );

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the package cannot be found. It reads the int versionCode field of
     * PackageInfo.
     */
    private int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Copies top-level keys only, shallowly: nested JSONObject or JSONArray values and
     * JSONObject.NULL are stored as they are. A null input throws IllegalArgumentException.
     */
    private HashMap<String, Object> JSONObjectToMap(JSONObject jsonObject) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        if (jsonObject == null) {
            throw new IllegalArgumentException("Input JSONObject cannot be null");
        }
        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = jsonObject.opt(key);
            map.put(key, value);
        }
        return map;
    }

    public void share(String data) {
        String sharePlatform = "";
        String imageName = "";
        try {
            JSONObject jsonParams = new JSONObject(data);
            // sharePlatform is read but not passed on; only imageName goes into the ShareContent,
            // as its image path, and bad JSON leaves it empty.
            sharePlatform = jsonParams.optString("sharePlatform");
            imageName = jsonParams.optString("imageName");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ShareContent shareContent = new ShareContent();
        shareContent.setImagePath(imageName);
        NovaKit.INSTANCE
            .share(AppActivity.getActivity(), shareContent)
            .then((r, result) -> {
                try {
                    onShareResult("0");

                } catch (Exception e) {
                    Log.e(TAG, "Exception in then block: " + e.getMessage());
                    throw e;
                }
                return Unit.INSTANCE;
            })
            .otherwise((r, exception) -> {
                Log.e(TAG, "share error: " + exception.getMessage());
                onShareResult("-1");
                return Unit.INSTANCE;
            });
    }

    public void showConversation(String data) {
        // The data argument is ignored; the customer-service screen opens with no parameters.
        NovaKit.INSTANCE.showCustomerService();
    }

    public void showUserAgree(String data) {

        AgreementType type = AgreementType.USER_AGREEMENT;
        try {
            JSONObject jsonParams = new JSONObject(data);
            String typeStr = jsonParams.optString("type");
            // Only type "4" selects the privacy agreement; any other value, or unparsable data,
            // shows the user agreement.
            if(typeStr.equals("4")) type = AgreementType.PRIVACY_AGREEMENT;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NovaKit.INSTANCE.showAgreement(type);
    }

    public void openAgeLimitView(String data) {

        int x =0;
        int y = 0;
        try {
            JSONObject jsonParams = new JSONObject(data);
            // Missing keys or unparsable data leave x and y at 0, so the view is given Point(0,
            // 0).
            x = jsonParams.optInt("x");
            y = jsonParams.optInt("y");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NovaKit.INSTANCE.openAgeLimitView(
                AppActivity.getActivity(),
                new Point(x, y)
        );
    }

    public void showOfficial(){
        NovaKit.INSTANCE.showOfficial();
    }

    public void showOfficialRecharge(){
        NovaKit.INSTANCE.showOfficialRecharge();
    }

    private boolean isSendOnce(String eventName) {
        // Only start_loading and end_loading are send-once events; trackEvent and trackEventTD
        // check this before and after logging.
        boolean is461Event = eventName.equals("start_loading") || eventName.equals("end_loading");
        return is461Event;
    }

    private boolean hasSendEvent(String eventName) {
        // The flag is read through SPUtils under the event name, with the current activity as
        // context. false is the default, and a null read counts as not sent.
        Object value = SPUtils.get(AppActivity.getActivity(), eventName, false);
        if (value == null) return false;
        return (boolean)value;
    }

    private void saveSendEvent(String eventName) {
        // Stores true under the event name; later calls then skip both trackEvent and trackEventTD
        // for that name.
        SPUtils.put(AppActivity.getActivity(), eventName, true);
    }

    // 获取 登陆 回调的答复 参数
    private String getLoginInfo(String userId, String token, String platformType) {

        // With a non-empty userId, e.g. ("42", "tok", "google"), the result is uid "42",
        // novaLoginType "3", extParam holding {"token":"tok"} as a string, the device and distinct
        // ids, result "0" and loginType "nova". With a null or empty userId it is only result "-1"
        // and loginType "nova".
        JSONObject loginData = new JSONObject();
        JSONObject extParam = new JSONObject();

        try {
            if (userId != null && !userId.isEmpty()) {

                loginData.put("uid", userId);
                if (platformType != null && !platformType.isEmpty()) {
                    loginData.put("novaLoginType", getNovaLoginType(platformType));
                }
                if (token != null && !token.isEmpty()) {
                    extParam.put("token", token);
                }
                loginData.put("sdk_deviceId", NovaKit.INSTANCE.getSharingData().getDeviceId());
                loginData.put("sdk_distinctID", NovaKit.INSTANCE.getSharingData().getTdDistinctId());

                loginData.put("extParam", extParam.toString());
                loginData.put("result", RESULT.OK);
            } else {
                loginData.put("result", RESULT.FAIL);
            }
            loginData.put("loginType", "nova");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginData.toString();
    }

    private String getNovaLoginType( String platformType ) {
        String value;
        // Maps a platform name to the same codes bindAccount accepts: facebook 1, apple 2, google
        // 3, email 4. Any other name gives "0", and a null name throws from the string switch.
        switch (platformType) {
            case "facebook":
                value = "1";
                break;
            case "apple":
                value = "2";
                break;
            case "google":
                value = "3";
                break;
            case "email":
                value = "4";
                break;
            default:
                value = "0";
                break;
        }
        return value;
    }

    private void onShareResult(String result) {
        // Wraps the code in {"result": code} for onShareRespone; share passes "0" or "-1".
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChannelUtils.onShareRespone(jsonParams.toString());
    }
}
