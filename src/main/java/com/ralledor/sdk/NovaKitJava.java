/*
 * Exposes the SDK to Java callers as static methods, each forwarding to the singleton
 * NovaKit.INSTANCE. Operations that finish later, such as initialize, login, purchase, ads and
 * share, take a NovaKitCallback. For these, the wrapper hands NovaKit's return value and that
 * callback to PromiseUtil.INSTANCE.convertCallback, so Java code never handles NovaKit's return
 * type itself. Immediate operations, such as language, role, tracking and view toggles, return or
 * forward NovaKit's value unchanged. The class holds no state of its own; all shared state sits
 * behind NovaKit.INSTANCE.
 */
package com.ralledor.sdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;

import com.ralledor.core.entities.AdResult;
import com.ralledor.core.entities.AgreementType;
import com.ralledor.core.entities.ConnectPlatform;
import com.ralledor.core.entities.GamePlayer;
import com.ralledor.core.entities.ServerType;
import com.ralledor.core.entities.ShareContent;
import com.ralledor.core.entities.ShareResult;
import com.ralledor.core.entities.SharingData;
import com.ralledor.core.globals.Language;
import com.ralledor.core.payment.entities.ProductInfo;
import com.ralledor.core.payment.entities.PurchaseResult;
import com.ralledor.core.tracking.TrackingKit;
import com.ralledor.sdk.converjava.NovaKitCallback;
import com.ralledor.sdk.converjava.PromiseUtil;

import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Has only static members and no fields, so every call reaches the same NovaKit.INSTANCE no matter
 * where it is made.
 */
public class NovaKitJava {

    /* ------------------------------------ Android Lifecycle ------------------------------------ */

    public static void onApplicationCreate(Application application) {
        // The Application is passed straight through; this wrapper adds no null check and no guard
        // against repeated calls.
        NovaKit.INSTANCE.onApplicationCreate(application);
    }

    /* ------------------------------------ Core ------------------------------------ */

    public static void initialize(Application application,
                                  Boolean enableDebugMode,
                                  Language language,
                                  NovaKitCallback<Unit> callback) {
        // Unit is Kotlin's no-value type, so this callback signals completion without a payload;
        // the boxed Boolean is forwarded unchanged.
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.initialize(application, enableDebugMode, language),
                callback
        );
    }

    public static Language getCurrentLanguage() {
        return NovaKit.INSTANCE.getCurrentLanguage();
    }

    public static void setCurrentLanguage(Language language) {
        NovaKit.INSTANCE.setCurrentLanguage(language);
    }

    public static void setDebug(Boolean enabled) {
        NovaKit.INSTANCE.setDebug(enabled);
    }

    /* ------------------------------------ Permission ------------------------------------ */

    public static void requestPermission(Activity activity,
                                  String[] permissions,
                                  Boolean isForceRequest,
                                  String[] rationale,
                                  NovaKitCallback<Unit> callback) {
        // Both string arrays go to NovaKit as given; how permissions pair with rationale entries
        // is settled there, not here.
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.requestPermission(activity, permissions, isForceRequest, rationale),
                callback
        );
    }

    /* ------------------------------------ Account ------------------------------------ */

    public static void login(Activity activity,
                             NovaKitCallback<GamePlayer> callback) {
        // Delivers a GamePlayer through the callback, the same type that getCurrentGamePlayer
        // returns synchronously.
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.login(activity),
                callback
        );
    }


    public static void connectAccount(Activity activity,
                                      ConnectPlatform platform,
                                      NovaKitCallback<GamePlayer> callback) {
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.connectAccount(activity, platform),
                callback
        );
    }

    /**
     * Forwards to NovaKit.getCurrentPlayer and returns at once with whatever NovaKit holds at that
     * moment; it does not wait for a pending login.
     */
    public static GamePlayer  getCurrentGamePlayer() {
        return NovaKit.INSTANCE.getCurrentPlayer();
    }

    public static void setRoleInfo(String roleId,
                                   String roleName,
                                   String serverId,
                                   String serverName,
                                   ServerType serverType,
                                   int roleLevel,
                                   int roleVipLevel,
                                   int rolePower,
                                   Boolean isCreate) {
        // All nine arguments are forwarded in declaration order; the deprecated setGameRole routes
        // through this method, so a signature change here affects both entry points.
        NovaKit.INSTANCE.setRoleInfo(roleId, roleName, serverId, serverName, serverType, roleLevel, roleVipLevel, rolePower, isCreate);
    }

    public static void showUserCenter(Activity activity) {
        NovaKit.INSTANCE.showUserCenter(activity);
    }

    /**
     * Unlike login and connectAccount, this takes no Activity; NovaKit.switchAccount is called
     * with no arguments.
     */
    public static void switchAccount( NovaKitCallback<GamePlayer> callback) {
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.switchAccount(),
                callback
        );
    }

    public static void deregisterAccount() {
        NovaKit.INSTANCE.deregisterAccount();
    }

    /* ------------------------------------ Payment ------------------------------------ */

    public static void fetchProductCatalog(List<String> productIds,
                                     NovaKitCallback<List<ProductInfo>> callback) {
        // The callback receives one ProductInfo list for the whole request rather than one call
        // per id.
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.fetchProductCatalog(productIds),
                callback
        );
    }

    public static void purchase(String productId,
                                String trackingCode,
                                NovaKitCallback<PurchaseResult> callback) {
        // trackingCode goes to NovaKit together with the product id; the outcome arrives as a
        // PurchaseResult in the callback.
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.purchase(productId, trackingCode),
                callback
        );
    }

    /**
     * The Point is forwarded unchanged as the view position; closeAgeLimitView needs only the
     * Activity.
     */
    public static void openAgeLimitView(Activity activity, Point position) {
        NovaKit.INSTANCE.openAgeLimitView(activity, position);
    }

    public static void closeAgeLimitView(Activity activity) {
        NovaKit.INSTANCE.closeAgeLimitView(activity);
    }

    /* ------------------------------------ Official ------------------------------------ */

    public static void showOfficial() {
        NovaKit.INSTANCE.showOfficial();
    }

    public static void showOfficialRecharge() {
        NovaKit.INSTANCE.showOfficialRecharge();
    }

    public static void showAgreement(AgreementType agreementType) {
        NovaKit.INSTANCE.showAgreement(agreementType);
    }

    public static void showCustomerService() {
        NovaKit.INSTANCE.showCustomerService();
    }

    /* ------------------------------------ Advertising ------------------------------------ */

    public static void showAppOpenAd(String placementId,
                                     String scene,
                                     NovaKitCallback<AdResult> callback) {
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.showAppOpenAd(placementId, scene),
                callback
        );
    }

    public static void showRewardedAd(String placementId,
                                      String scene,
                                      String extraString,
                                      NovaKitCallback<AdResult> callback) {
        // extraString is the only extra input compared with showAppOpenAd; both report an
        // AdResult.
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.showRewardedAd(placementId, scene, extraString),
                callback
        );
    }

    /* ------------------------------------ TrackingKit ------------------------------------ */

    public static TrackingKit getTrackingKit() {
        // Returns NovaKit's TrackingKit for direct use; logEvent, userSet and userSetOnce below
        // are shortcuts that go through NovaKit instead.
        return NovaKit.INSTANCE.getTrackingKit();
    }

    public static void logEvent(String eventName,
                                Map<String, Object> eventData,
                                int flags) {
        // The int flags value is passed unchanged; its meaning is set by NovaKit, not by this
        // wrapper.
        NovaKit.INSTANCE.logEvent(eventName, eventData, flags);
    }

    public static void userSet(Map<String, Object> properties) {
        NovaKit.INSTANCE.userSet(properties);
    }

    /**
     * Differs from userSet only in which NovaKit method receives the map.
     */
    public static void userSetOnce(Map<String, Object> properties) {
        NovaKit.INSTANCE.userSetOnce(properties);
    }

    /* ------------------------------------ Sharing ------------------------------------ */

    public static SharingData getSharingData() {
        // Synchronous read: returns NovaKit's current SharingData without any callback.
        return NovaKit.INSTANCE.getSharingData();
    }

    public static void share(Activity activity,
                             ShareContent shareContent,
                             NovaKitCallback<ShareResult> callback) {
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.share(activity, shareContent),
                callback
        );
    }

    /**
     * Kept for older callers; it only forwards to setRoleInfo with identical arguments.
     */
    @Deprecated
    public static void setGameRole(String roleId,
                                   String roleName,
                                   String serverId,
                                   String serverName,
                                   ServerType serverType,
                                   int roleLevel,
                                   int roleVipLevel,
                                   int rolePower,
                                   Boolean isCreate) {
        setRoleInfo(roleId, roleName, serverId, serverName, serverType, roleLevel, roleVipLevel, rolePower, isCreate);
    }

    /**
     * Array overload of share; unlike the single-content form it reports Unit, so callers get
     * completion but no ShareResult.
     */
    @Deprecated
    public static void share(Activity activity,
                             ShareContent[] shareContents,
                             NovaKitCallback<Unit> callback) {
        PromiseUtil.INSTANCE.convertCallback(
                NovaKit.INSTANCE.share(activity, shareContents),
                callback
        );
    }

}
