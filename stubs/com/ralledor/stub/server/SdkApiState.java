// Stand-in for the SDK's own API server: the accounts, orders and verification codes it keeps, and each reply,
// computed from the request in the JSON shape the SDK core parses.
package com.ralledor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SdkApiState {
    static final long PLAYER_TOKEN_SECONDS = 2 * 3600;
    static final long REFRESH_TOKEN_SECONDS = 30 * 24 * 3600;
    static final long DEREGISTER_GRACE_SECONDS = 7 * 24 * 3600;
    static final String[] EVENTS = {"sdkDeviceActivation", "sdkUserLogin", "sdkUserLoginCP", "sdkCreateRole",
            "sdkUpdateRole", "sdkRevenue", "sdkAdRevenue", "sdkCheckout"};
    /** The configurations' ad mediation weights {admob, applovin_max}; a test may set them (SdkApiServer). */
    static volatile int[] adMediationWeights = {1, 1};
    static final Set<String> EU = Set.of("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU",
            "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    static final class Account {
        String playerId, uuid;
        final Map<String, String[]> links = new LinkedHashMap<>(); // platform -> {uid, nickname}
        String playerToken = "", refreshToken = "";
        long playerTokenExp, refreshTokenExp, lastLoginTime, deregisterTime;
        boolean acceptedPolicy, firstLogin = true;
        final Map<String, JsonObject> roles = new LinkedHashMap<>();
    }

    static final class Order {
        String orderId, playerId, productId, productType, currency, purchaseToken = "", purchaseId = "", store;
        boolean test, paid;
    }

    static volatile String located = "US";
    private final String host;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byIdentity = new HashMap<>(), byUuid = new HashMap<>(),
            byPlayerToken = new HashMap<>(), byRefreshToken = new HashMap<>();
    private final Map<String, Long> playerTokenExp = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> deviceAccounts = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private int nextPlayer = 100001, nextOrder = 1;

    SdkApiState(String host) {
        this.host = host;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- game data -------------------------------------------------------------------------------------

    JsonObject configurations(SdkApiServer.Request q) {
        String country = q.client("country").isEmpty() ? located : q.client("country").toUpperCase(Locale.ROOT);
        String deviceId = q.client("deviceId");
        String web = "https://" + host + "/web/" + q.client("gameCode");
        JsonObject c = new JsonObject();
        c.addProperty("country", country);
        c.addProperty("country3", new Locale("", country).getISO3Country());
        c.addProperty("isInEU", EU.contains(country));
        c.addProperty("shouldConfirmAgreement", country.equals("KR"));
        c.addProperty("silenceLoginAllowed", true);
        c.addProperty("loginHistoryAllowed", true);
        c.addProperty("chargeAllowed", true);
        c.addProperty("tpAllowed", false);
        c.addProperty("tpContent", web + "/tp?playerToken={playerToken}");
        c.addProperty("tpContentShowType", 2);
        c.addProperty("tpGuide", web + "/tp-guide");
        c.addProperty("tpGuideShowType", 2);
        c.addProperty("orderDetailsUrl", web + "/orders?playerToken={playerToken}&roleId={roleId}");
        c.addProperty("orderDetailsShowType", 1);
        c.addProperty("rechargeOfficialWebsite", web + "/recharge?playerToken={playerToken}&serverId={serverId}");
        c.addProperty("rechargeOfficialWebsiteShowType", 2);
        c.addProperty("maxRetentionDays", 7);
        c.addProperty("hhgameRealNameAuthentication", country.equals("VN"));
        c.addProperty("emailAllowed", true);
        c.addProperty("googleAllowed", true);
        c.addProperty("facebookAllowed", true);
        c.addProperty("vkAllowed", Set.of("RU", "BY", "KZ").contains(country));
        c.addProperty("lineAllowed", Set.of("JP", "TH", "TW").contains(country));
        c.addProperty("kakaoAllowed", country.equals("KR"));
        c.addProperty("supportAllowed", true);
        c.addProperty("personalCenterLinkAccountAllowed", true);
        JsonObject weights = new JsonObject();
        weights.addProperty("admob", adMediationWeights[0]);
        weights.addProperty("applovin_max", adMediationWeights[1]);
        c.add("adMediationRandom", weights);
        JsonObject integrity = new JsonObject();
        integrity.addProperty("isAllowed", true);
        integrity.addProperty("deviceHash", SdkApiServer.md5(q.client("gameCode") + "#" + deviceId));
        integrity.addProperty("interval", 24 * 3600);
        integrity.addProperty("isHandlerError", false);
        integrity.addProperty("isHandlerPrepareError", false);
        c.add("integrityConfig", integrity);
        commonConfigs(q.client("gameCode"), q.client("gameLang")).entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
        SdkApiServer.configuration.forEach((k, v) -> c.add(k, new com.google.gson.Gson().toJsonTree(v)));
        return c;
    }

    JsonObject commonConfigs(String gameCode, String lang) {
        String web = "https://" + host + "/web/" + gameCode;
        JsonObject email = new JsonObject();
        email.addProperty("content", "support@" + host.substring(host.indexOf('.') + 1));
        JsonObject third = new JsonObject();
        int sort = 1;
        for (String platform : SdkApiServer.socialPlatforms) {
            JsonObject item = new JsonObject();
            item.addProperty("allowed", true);
            item.addProperty("platform", platform);
            item.addProperty("sort", sort);
            item.addProperty("content", web + "/social/" + platform + "?gameLang=" + lang);
            third.add(String.valueOf(sort++), item);
        }
        JsonObject site = new JsonObject();
        site.addProperty("allowed", true);
        site.addProperty("bonusIcon", false);
        site.addProperty("content", web + "/official?gameLang=" + lang);
        site.addProperty("openType", 2);
        JsonObject accounts = new JsonObject();
        accounts.add("email", email);
        accounts.add("third", third);
        accounts.add("officialWebsite", site);
        JsonObject terms = new JsonObject();
        for (String key : new String[]{"licenceControl", "secureLicence", "userLicence", "deregisterLicence",
                "subscriptionLicence", "legalNotes"}) {
            terms.addProperty(key + "Config", web + "/terms/" + key + "?gameLang=" + lang);
        }
        JsonObject r = new JsonObject();
        r.add("socialAccounts", accounts);
        r.add("dynamicTerms", terms);
        return r;
    }

    JsonObject thirdPartyTokens(String gameCode) {
        JsonObject tokens = new JsonObject();
        for (String sink : new String[]{"adjust", "facebook", "firebase", "tiktok"}) {
            JsonObject m = new JsonObject();
            for (String event : EVENTS) {
                m.addProperty(event, SdkApiServer.md5(gameCode + "/" + sink + "/" + event).substring(0, 6));
            }
            tokens.add(sink, m);
        }
        for (String mediation : new String[]{"admob", "applovinMax"}) {
            for (String[] unit : new String[][]{{"Rewarded", "rewarded"}, {"AppOpen", "appopen"}}) {
                JsonObject m = new JsonObject();
                m.addProperty(unit[1], mediation + "-" + gameCode + "-" + unit[1]);
                tokens.add(mediation + unit[0], m);
            }
        }
        JsonObject r = new JsonObject();
        r.add("tokens", tokens);
        return r;
    }

    /** The stand-in cannot ask Google to decode a token: an empty one is an API failure, any other unevaluated. */
    JsonObject verifyIntegrity(SdkApiServer.Request q) {
        JsonObject r = new JsonObject();
        r.addProperty("status", q.str("integrityToken").isEmpty() ? -1 : -102);
        return r;
    }

    // ---- accounts --------------------------------------------------------------------------------------

    synchronized JsonObject authToken(SdkApiServer.Request q) {
        String platform = linkedPlatform(q.str("platform"));
        JsonObject cred = credentials(q);
        String deviceId = q.client("deviceId");
        String targetUuid = str(cred, "targetUuid");
        Account a;
        if (platform.equals("device")) {
            if (deviceId.isEmpty()) throw new SdkApiServer.ApiError(400, 1000, "client-info has no deviceId");
            if (!targetUuid.isEmpty()) {
                a = byUuid.get(targetUuid);
                String[] device = a == null ? null : a.links.get("device");
                if (device == null || !device[0].equals(deviceId))
                    throw new SdkApiServer.ApiError(400, 1022, "account " + targetUuid + " is not this device's");
            } else {
                a = findOrCreate("device", deviceId, "");
            }
        } else if (platform.equals("refresh-token")) {
            a = byRefreshToken.get(str(cred, "token"));
            if (a == null || a.refreshTokenExp <= now())
                throw new SdkApiServer.ApiError(401, 3003, "refresh token invalid or expired");
        } else {
            String[] identity = identity(platform, cred, q.str("platformNickname"), "vcode:email-login");
            a = byIdentity.get(platform + ":" + identity[0]);
            if (a != null && !targetUuid.isEmpty() && !a.uuid.equals(targetUuid))
                throw new SdkApiServer.ApiError(400, 1022, "credentials belong to another account");
            if (a == null) a = findOrCreate(platform, identity[0], identity[1]);
        }
        if ("true".equals(q.header("priority-accept-policy"))) a.acceptedPolicy = true;
        issueTokens(a);
        a.lastLoginTime = now();
        deviceAccounts.computeIfAbsent(deviceId, k -> new LinkedHashSet<>()).remove(a.uuid);
        deviceAccounts.get(deviceId).add(a.uuid);
        JsonObject r = result(playerJson(a));
        a.firstLogin = false;
        return r;
    }

    synchronized JsonObject connect(SdkApiServer.Request q) {
        Account a = player(q);
        String platform = linkedPlatform(q.str("platform"));
        String[] identity = identity(platform, credentials(q), q.str("platformNickname"), "vcode:email-connect");
        Account owner = byIdentity.get(platform + ":" + identity[0]);
        if (owner != null && owner != a)
            throw new SdkApiServer.ApiError(409, 2001, platform + " account is already bound to another player");
        if (owner == null && a.links.containsKey(platform))
            throw new SdkApiServer.ApiError(409, 2001, "player already has a " + platform + " account");
        link(a, platform, identity[0], identity[1]);
        return result(playerJson(a));
    }

    synchronized JsonObject connectedPlatforms(SdkApiServer.Request q) {
        Account a = player(q);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> e : a.links.entrySet()) {
            if (e.getKey().equals("device")) continue;
            list.add(platformJson(e.getKey(), e.getValue()));
        }
        JsonObject r = new JsonObject();
        r.add("result", list);
        return r;
    }

    synchronized JsonObject historyAccounts(String deviceId) {
        JsonArray list = new JsonArray();
        List<String> uuids = new ArrayList<>(deviceAccounts.getOrDefault(deviceId, new LinkedHashSet<>()));
        for (int i = uuids.size() - 1; i >= 0; i--) {
            Account a = byUuid.get(uuids.get(i));
            JsonObject h = new JsonObject();
            h.addProperty("uuid", a.uuid);
            h.addProperty("playerId", a.playerId);
            h.addProperty("deviceId", deviceId);
            h.addProperty("nickname", playerName(a));
            h.addProperty("lastLoginTime", String.valueOf(a.lastLoginTime));
            h.addProperty("revealedPlatform", revealed(a));
            JsonArray roles = new JsonArray();
            a.roles.values().forEach(roles::add);
            h.add("roles", roles);
            JsonArray platforms = new JsonArray();
            a.links.forEach((p, l) -> platforms.add(platformJson(p, l)));
            h.add("loginPlatforms", platforms);
            list.add(h);
        }
        JsonObject r = new JsonObject();
        r.add("historyAccounts", list);
        return r;
    }

    synchronized JsonObject sendVerificationCode(SdkApiServer.Request q) {
        String type = q.str("verificationCodeType");
        String email = q.str("email").trim().toLowerCase(Locale.ROOT);
        if (!type.equals("vcode:email-login") && !type.equals("vcode:email-connect"))
            throw new SdkApiServer.ApiError(400, 1000, "unknown verificationCodeType " + type);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new SdkApiServer.ApiError(400, 1000, "invalid email " + email);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(type + "|" + email, code);
        // No mail is sent here: the code goes only to standard output and into codes, where
        // identity checks and removes it on use. A test reads it through mailedCode instead of
        // from an inbox. Sending a new code for the same type and address replaces the old one.
        System.out.println("[sdk-api stand-in] mail to " + email + ": verification code " + code + " (" + type + ")");
        return result(true);
    }

    /** The code last mailed to this address and not used yet, or null: what the player reads in the mail. */
    synchronized String mailedCode(String email) {
        String address = email.trim().toLowerCase(Locale.ROOT);
        String code = codes.get("vcode:email-login|" + address);
        return code != null ? code : codes.get("vcode:email-connect|" + address);
    }

    synchronized JsonObject acceptPolicy(SdkApiServer.Request q) {
        player(q).acceptedPolicy = true;
        return result(true);
    }

    synchronized JsonObject submitDeregister(SdkApiServer.Request q) {
        Account a = player(q);
        if (hasSubscription(a)) throw new SdkApiServer.ApiError(400, 6006, "player has an active subscription");
        if (a.deregisterTime == 0) a.deregisterTime = now();
        return result(true);
    }

    synchronized JsonObject gameRole(SdkApiServer.Request q) {
        Account a = player(q);
        JsonObject role = parse(q.str("role"));
        a.roles.put(str(role, "serverId") + "/" + str(role, "roleId"), role);
        return result(true);
    }

    // ---- payment ---------------------------------------------------------------------------------------

    synchronized JsonObject placeOrder(SdkApiServer.Request q) {
        Account a = player(q);
        if (!a.playerId.equals(q.str("playerId")))
            throw new SdkApiServer.ApiError(400, 1000, "playerId does not match the player token");
        if (q.str("productId").isEmpty()) throw new SdkApiServer.ApiError(400, 1000, "productId is empty");
        Order o = new Order();
        o.orderId = String.format("%s%tY%<tm%<td%06d", q.client("gameCode").toUpperCase(Locale.ROOT),
                System.currentTimeMillis(), nextOrder++);
        o.playerId = a.playerId;
        o.productId = q.str("productId");
        o.productType = q.str("productType");
        o.currency = q.str("currency");
        o.store = q.str("cCode");
        o.test = "1".equals(q.str("isTest"));
        orders.put(o.orderId, o);
        JsonObject r = new JsonObject();
        r.addProperty("orderId", o.orderId);
        r.addProperty("externalUrl", "");
        return result(r);
    }

    /**
     * Checks the store's purchase record against the order and its player (by player token, and by the payLoad where
     * one is sent; a recovered order sends "null"): 200 paid, 1000002 already paid, 1000100 pending.
     */
    synchronized JsonObject notification(SdkApiServer.Request q, String store) {
        Account a = player(q);
        Order o = orders.get(q.str("orderId"));
        String code, message;
        JsonObject purchase = parseOrNull(q.str("purchaseJson"));
        JsonObject payLoad = parseOrNull(q.str("payLoad"));
        String state = purchase == null ? "" : str(purchase, "purchaseState");
        if (o == null) {
            code = "1000404"; message = "unknown order";
        } else if (!o.store.equals(store) || !o.productId.equals(q.str("productId")) || !o.playerId.equals(a.playerId)
                || !q.str("payLoad").equals("null") && (payLoad == null || !o.playerId.equals(str(payLoad, "playerId")))) {
            code = "1000400"; message = "store, product or player differ from the order";
        } else if (o.paid) {
            code = o.purchaseToken.equals(q.str("purchaseToken")) ? "1000002" : "1000409";
            message = "order already paid";
        } else if (purchase == null || q.str("purchaseToken").isEmpty()
                || !q.str("purchaseToken").equals(str(purchase, "purchaseToken"))
                || !purchasedProducts(purchase).contains(o.productId)) {
            code = "1000401"; message = "purchase record does not match the order";
        } else if (state.equals("2") || state.equals("4")) {
            code = "1000100"; message = "purchase pending";
        } else if (!state.isEmpty() && !state.equals("0")) {
            code = "1000402"; message = "purchase state " + state;
        } else {
            o.paid = true;
            o.purchaseToken = q.str("purchaseToken");
            o.purchaseId = str(purchase, "orderId");
            code = "200"; message = "ok";
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.addProperty("sandbox", o != null && o.test);
        result.addProperty("reportAdjust", o != null && !o.test);
        r.add("result", result);
        return r;
    }

    synchronized JsonObject orderStatus(SdkApiServer.Request q) {
        Account a = player(q);
        Order o = orders.get(q.query("orderId"));
        if (o == null || !o.playerId.equals(a.playerId))
            throw new SdkApiServer.ApiError(404, 1000, "unknown order " + q.query("orderId"));
        JsonObject status = new JsonObject();
        status.addProperty("orderId", o.orderId);
        status.addProperty("sendStatus", o.paid ? "send_ok" : "wait");
        JsonObject r = result(status);
        r.addProperty("message", o.paid ? "delivered" : "waiting for payment");
        return r;
    }

    // ---- helpers ---------------------------------------------------------------------------------------

    private Account player(SdkApiServer.Request q) {
        Account a = byPlayerToken.get(q.header("player-token"));
        if (a == null || playerTokenExp.get(q.header("player-token")) <= now())
            throw new SdkApiServer.ApiError(401, 3002, "player token invalid or expired");
        return a;
    }

    private JsonObject credentials(SdkApiServer.Request q) {
        JsonObject cred = parseOrNull(q.str("platformCredentials"));
        if (cred == null) throw new SdkApiServer.ApiError(400, 1000, "platformCredentials is not JSON");
        return cred;
    }

    /** {uid, nickname} of an email or third-party identity; an email needs the code mailed for codeType. */
    private String[] identity(String platform, JsonObject cred, String nickname, String codeType) {
        if (platform.equals("email")) {
            String email = str(cred, "email").trim().toLowerCase(Locale.ROOT);
            String code = codes.get(codeType + "|" + email);
            if (code == null || !code.equals(str(cred, "verificationCode")))
                throw new SdkApiServer.ApiError(400, 1010, "verification code invalid");
            codes.remove(codeType + "|" + email);
            return new String[]{email, email};
        }
        if (!Arrays.asList("facebook", "apple", "google", "line", "gamecenter", "vk", "kakao", "whatsApp", "twitter",
                "token").contains(platform))
            throw new SdkApiServer.ApiError(400, 1000, "unknown platform " + platform);
        String userId = str(cred, "userId");
        String token = str(cred, "token").isEmpty() ? str(cred, "idToken") : str(cred, "token");
        if (userId.isEmpty() && token.isEmpty())
            throw new SdkApiServer.ApiError(401, 1000, platform + " credentials carry no token");
        String name = nickname.isEmpty() ? str(cred, "platformNickname") : nickname;
        return new String[]{userId.isEmpty() ? SdkApiServer.md5(platform + ":" + token).substring(0, 20) : userId, name};
    }

    private Account findOrCreate(String platform, String uid, String nickname) {
        Account a = byIdentity.get(platform + ":" + uid);
        if (a == null) {
            a = new Account();
            a.playerId = String.valueOf(nextPlayer++);
            a.uuid = hex(16);
            byUuid.put(a.uuid, a);
            link(a, platform, uid, nickname);
        }
        return a;
    }

    private void link(Account a, String platform, String uid, String nickname) {
        String[] old = a.links.put(platform, new String[]{uid, nickname});
        if (old != null) byIdentity.remove(platform + ":" + old[0]);
        byIdentity.put(platform + ":" + uid, a);
    }

    private void issueTokens(Account a) {
        a.playerToken = hex(32);
        a.playerTokenExp = now() + PLAYER_TOKEN_SECONDS;
        byPlayerToken.put(a.playerToken, a);
        playerTokenExp.put(a.playerToken, a.playerTokenExp);
        if (a.refreshTokenExp <= now()) {
            byRefreshToken.remove(a.refreshToken);
            a.refreshToken = hex(32);
            a.refreshTokenExp = now() + REFRESH_TOKEN_SECONDS;
            byRefreshToken.put(a.refreshToken, a);
        }
    }

    private JsonObject playerJson(Account a) {
        JsonObject p = new JsonObject();
        p.addProperty("playerId", a.playerId);
        p.addProperty("uuid", a.uuid);
        p.addProperty("revealedPlatform", revealed(a));
        p.addProperty("playerToken", a.playerToken);
        p.addProperty("playerTokenExp", a.playerTokenExp);
        p.addProperty("refreshToken", a.refreshToken);
        p.addProperty("refreshTokenExp", a.refreshTokenExp);
        p.addProperty("promptAcceptPolicy", false);
        p.addProperty("hasAcceptPolicy", a.acceptedPolicy);
        JsonObject d = new JsonObject();
        d.addProperty("submitStatus", a.deregisterTime != 0);
        d.addProperty("submitTime", a.deregisterTime);
        d.addProperty("applyDeregisterTime", a.deregisterTime == 0 ? 0 : a.deregisterTime + DEREGISTER_GRACE_SECONDS);
        JsonArray fail = new JsonArray();
        if (hasSubscription(a)) fail.add(1001);
        d.add("failReason", fail);
        p.add("deregister", d);
        p.addProperty("isFirstLogin", a.firstLogin);
        JsonObject tips = new JsonObject();
        tips.addProperty("status", "normal");
        tips.addProperty("count", 0);
        tips.addProperty("showSum", "");
        tips.addProperty("link", "");
        p.add("rtips", tips);
        p.addProperty("playerName", playerName(a));
        return p;
    }

    /** A login or connect by mailed code ("verification-code") links the email it was mailed to. */
    private static String linkedPlatform(String platform) {
        return platform.equals("verification-code") ? "email" : platform;
    }

    private static String revealed(Account a) {
        for (String platform : a.links.keySet()) if (!platform.equals("device")) return platform;
        return "device";
    }

    private static String playerName(Account a) {
        String[] l = a.links.get(revealed(a));
        return l == null || revealed(a).equals("device") ? "" : l[1];
    }

    private static JsonObject platformJson(String platform, String[] link) {
        JsonObject o = new JsonObject();
        o.addProperty("platform", platform);
        o.addProperty("nickname", link[1]);
        o.addProperty("uuid", link[0]);
        return o;
    }

    private boolean hasSubscription(Account a) {
        for (Order o : orders.values())
            if (o.paid && o.playerId.equals(a.playerId) && "subscribe".equals(o.productType)) return true;
        return false;
    }

    private static Set<String> purchasedProducts(JsonObject purchase) {
        Set<String> ids = new LinkedHashSet<>();
        if (purchase.has("productId")) ids.add(str(purchase, "productId"));
        if (purchase.has("itemId")) ids.add(str(purchase, "itemId")); // the Flexion tester app's record
        if (purchase.has("productIds") && purchase.get("productIds").isJsonArray())
            purchase.getAsJsonArray("productIds").forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    private static JsonObject result(Object value) {
        JsonObject r = new JsonObject();
        if (value instanceof JsonElement) r.add("result", (JsonElement) value);
        else r.addProperty("result", (Boolean) value);
        return r;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject parseOrNull(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject parse(String text) {
        JsonObject o = parseOrNull(text);
        if (o == null) throw new SdkApiServer.ApiError(400, 1000, "not a JSON object: " + text);
        return o;
    }

    private String hex(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(Integer.toHexString(random.nextInt(16)));
        return b.toString();
    }
}
