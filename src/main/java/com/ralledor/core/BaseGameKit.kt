/*
 * Exposes a game SDK facade that sets up shared SDK state from an engine, runs an initialization
 * with retries, and then drives login, frozen-account and real-name prompts, purchases, ads,
 * agreement URLs and tracking. Most state lives in SdkGlobals, so the properties here are views
 * whose writes go through change handlers such as onPlayerChange and onGameRoleChange. Those
 * handlers push tracking data and notify backgroundEvents. Calls that need the SDK ready go
 * through runWhenInitialized, which starts tryInit or holds work in postInitTaskQueue until init
 * succeeds. After success, a timer queue runs a heartbeat and a periodic token check, and the
 * login flows chain promises so a prompt's rejection reaches the caller.
 */
package com.ralledor.core

import com.ralledor.core.entities.AdEventInfo
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdResult
import com.ralledor.core.entities.AdType
import com.ralledor.core.entities.AgreementType
import com.ralledor.core.entities.ClientInfo
import com.ralledor.core.entities.GamePlayer
import com.ralledor.core.entities.GameRole
import com.ralledor.core.entities.GameTheme
import com.ralledor.core.entities.LoginHistory
import com.ralledor.core.entities.Platform
import com.ralledor.core.entities.PlatformConnectionInfo
import com.ralledor.core.entities.PlatformCredentials
import com.ralledor.core.entities.PlayIntegrityStatus
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.RefreshTokenVerifiedCredentials
import com.ralledor.core.entities.RegionalAgent
import com.ralledor.core.entities.RemoteGameConfig
import com.ralledor.core.entities.ServerType
import com.ralledor.core.entities.TipsStatus
import com.ralledor.core.entities.VerificationCodeType
import com.ralledor.core.events.PlayerConnectedEvent
import com.ralledor.core.events.PlayerSwitchedEvent
import com.ralledor.core.globals.Language
import com.ralledor.core.logging.mdebug
import com.ralledor.core.network.DnsCache
import com.ralledor.core.network.HttpUtil
import com.ralledor.core.payment.entities.OrderVerifyResult
import com.ralledor.core.payment.entities.PayOrder
import com.ralledor.core.payment.entities.PurchaseEvent
import com.ralledor.core.payment.entities.PurchaseResult
import com.ralledor.core.reasons.AdErrorReason
import com.ralledor.core.reasons.HHGamesUnRealNameReason
import com.ralledor.core.tasking.SequentialTaskQueue
import com.ralledor.core.tracking.TrackingKit
import com.ralledor.core.utils.PlaceHolderUtil
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface

@Suppress("NAME_SHADOWING", "unused")
class BaseGameKit {
    /**
     * Built in the constructor from the engine's timer; beginTimer fills it with the heartbeat and
     * token-check tasks and starts it only after a successful init.
     */
    internal val timerTaskQueue: TimedQueue
    /**
     * Created on first access; onPlayerChange, connect and the third-party token step of init emit
     * events on its channels.
     */
    val backgroundEvents: BackgroundEvents by lazy { BackgroundEvents() }
    /**
     * Created on first use and published to SdkGlobals.trackingKit. The role listener is seeded
     * from SdkGlobals.gameRole; when the first access comes from onGameRoleChange, the new role
     * has already been stored, so the seed is the new role.
     */
    val trackingKit: TrackingKit by lazy {
        val trackingKit = TrackingKit(engine)
        SdkGlobals.trackingKit = trackingKit
        trackingKit.roleUpdateEventListener.role = currentGameRole
        return@lazy trackingKit
    }

    /**
     * Records the numbered init steps (1 to 6) and the init events through the shared trackingKit,
     * so reading it also builds trackingKit.
     */
    private val trackingHelper: InitTracker by lazy { InitTracker(trackingKit) }
    /**
     * Set to true at the start of each attempt in tryInit and cleared only by tryInitFailure, so
     * after a success it stays true and initialized serves as the ready flag.
     */
    private var initializing: Boolean = false
    val engine: EngineInterface

    /**
     * Rebuilt from SdkGlobals on every read rather than cached.
     */
    val clientInfo: ClientInfo get() = SdkGlobals.buildClientInfo()

    /**
     * Stored in SdkGlobals. It stays null until the config fetch in tryInitDoInit succeeds. While
     * it is null, ads reject, the agreement step passes and the official pages do nothing.
     */
    var remoteGameConfig: RemoteGameConfig?
        set(remoteGameConfig) {
            SdkGlobals.remoteGameConfig = remoteGameConfig
        }
        get() = SdkGlobals.remoteGameConfig

    /**
     * Writes go through onGameRoleChange, which stores the role and pushes tracking data;
     * assigning null clears the stored role.
     */
    var currentGameRole: GameRole?
        set(value) {
            onGameRoleChange(value)
        }
        get() = SdkGlobals.gameRole

    /**
     * Writes go through onCurrentLanguageChange, which refetches the common configs only when the
     * language differs from the stored one.
     */
    var currentLanguage: Language
        get() = SdkGlobals.language
        set(value) {
            onCurrentLanguageChange(value)
        }

    val gameTheme: GameTheme? get() = SdkGlobals.gameTheme

    /**
     * Backed by SdkGlobals and set in this class only by tryInitSuccess.
     */
    private var initialized: Boolean
        get() = SdkGlobals.initialized
        set(value) {
            SdkGlobals.initialized = value
        }
    /**
     * Holds work that runs after a successful init: the actions from setPostInitActions and the
     * bodies held by runWhenInitialized. tryInitSuccess executes it, and a final init failure
     * fails whatever is left.
     */
    private val postInitTaskQueue = SequentialTaskQueue()

    var isDebug: Boolean
        get() = SdkGlobals.isDebug
        set(value) {
            SdkGlobals.isDebug = value
            // Debug mode is the sandbox: its debug logs are printed.
            SdkGlobals.sandbox = value
        }

    constructor(engine: EngineInterface) : this(engine, Language.ENGLISH)

    /**
     * When only an engine is passed, Kotlin picks the one-argument constructor above, because it
     * needs no default argument. It passes English to this constructor, so the bootstrap, globals,
     * service locator and DNS setup below always run.
     */
    constructor(engine: EngineInterface, language: Language = Language.ENGLISH) {
        this.engine = engine
        this.timerTaskQueue = TimedQueue(engine.getTimer())
        // DialogPrompts.gameEngine is overwritten on each construction.
        DialogPrompts.gameEngine = engine
        ReasonEventHandlers.registerGeneralHandler()
        ReasonEventHandlers.registerAccountHandler()
        SdkGlobals.attachEngine(engine)
        SdkGlobals.applyLanguage(language)
        ServiceLocator.initialize(engine)
        DnsCache.setup(engine)
    }

    /**
     * Returns at once if already initialized and rejects while an attempt is running. Otherwise it
     * queues the post-init actions, tracks sdkInitStarted, records firstInitTime and starts
     * tryInit with its default retry count.
     */
    fun init(): PromiseInterface<Unit> {
        if (initialized) {
            mdebug("[init retry] -> initialized")
            return Promise.resolvedPromise(Unit)
        }

        installLogHandlers()
        if (initializing) {
            return Promise.rejectedPromise(Throwable("SDK is in initializing"))
        }
        // Post-init actions are queued on every call that gets here.
        setPostInitActions()

        trackingHelper.trackEvent("sdkInitStarted")

        // firstInitTime is written only while the stored value is empty, so it keeps the seconds
        // value of the first init on this device.
        val firstInitTime = SdkGlobals.storageHelper.readValue("firstInitTime")
        if (firstInitTime.length == 0) {
            SdkGlobals.storageHelper.writeValue("firstInitTime", TimeUtils.currentTimeSeconds().toString())
        }
        return tryInit()
    }

    private fun installLogHandlers() {

    }

    /**
     * Pass-through to the account service; email and phone default to empty strings.
     */
    fun sendVerificationCode(email: String = "", phone: String = "", codeType: VerificationCodeType): PromiseInterface<Boolean> {
        return ServiceLocator.accountService.sendVerificationCode(email, phone, codeType)
    }

    /**
     * Waits for init through runWhenInitialized. With switchEnforced the player comes from
     * loginService.loadLoginHistory, even when a valid current player exists.
     */
    fun login(switchEnforced: Boolean = false): PromiseInterface<Player> {
        return runWhenInitialized {
            loginLambda(switchEnforced)
        }
    }

    /**
     * Picks one of three paths. A call without enforcement, whose current player is not expired
     * and has tips status NORMAL, reuses that player after the real-name check; the frozen prompt
     * is not needed because NORMAL already passes it. An enforced call loads a player from login
     * history and runs the frozen and real-name prompts before assigning it. Any other call runs
     * the agreement step first, then express login.
     */
    private fun loginLambda(isSwitchEnforced: Boolean): PromiseInterface<Player> {
        if (!isSwitchEnforced && currentPlayer != null && !currentPlayer!!.isExpired() && currentPlayer!!.tipsInfo.status == TipsStatus.NORMAL) {
            val promise = Promise<Player>()
            promptRealName(currentPlayer!!).then {
                loginTrackLogin(this@BaseGameKit, currentPlayer!!)
                promise.resolve(currentPlayer!!)
            }.otherwise { err ->
                promise.reject(err)
            }
            return promise
        }

        // 强制切号
        if (isSwitchEnforced) {
            val promise = Promise<Player>()
            // currentPlayer is assigned only after both prompts resolve, so a rejected prompt
            // leaves the previous player in place.
            ServiceLocator.loginService.loadLoginHistory().then { player ->
                promptFrozen(player).then {
                    promptRealName(player).then {
                        currentPlayer = player
                        loginTrackLogin(this@BaseGameKit, player)
                        loginCheckPrompt(this@BaseGameKit, player)
                        promise.resolve(currentPlayer!!)
                    }.otherwise { error ->
                        promise.reject(error)
                    }
                }.otherwise { error ->
                    promise.reject(error)
                }
            }.otherwise { error ->
                promise.reject(error)
            }
            return promise
        }

        val promise = Promise<Player>()
        // Any rejection from the agreement step is replaced by a fixed message, so the caller
        // never sees the view's own error.
        loginConfirmAgreement(this).then {
            loginExpressLogin(this@BaseGameKit).takeDelegation(promise)
        }.otherwise {
            promise.reject(Throwable("Please confirm agreement at first"))
        }
        return promise
    }

    /**
     * Shows the agreement view only when the remote config demands it; a null config counts as not
     * required. Acceptance is stored under priority-accept-policy before the promise resolves.
     */
    private fun loginConfirmAgreement(kit: BaseGameKit): PromiseInterface<Unit> {
        val promise = Promise<Unit>()
        if (remoteGameConfig?.shouldConfirmAgreement ?: false) {
            kit.engine.showConfirmAgreementView().then {
                SdkGlobals.storageHelper.writeValue("priority-accept-policy", "true")
                promise.resolve(Unit)
            }.otherwise {
                promise.reject(Throwable("Please confirm agreement at first"))
            }
        } else {
            promise.resolve(Unit)
        }
        return promise
    }

    /**
     * Same order as the enforced path: service login, frozen prompt, real-name prompt, then
     * assignment, tracking and the post-login checks. The promise resolves once the checks have
     * started, not when they finish.
     */
    private fun loginExpressLogin(kit: BaseGameKit): PromiseInterface<Player> {
        val promise = Promise<Player>()
        ServiceLocator.loginService.login().then { player ->
            kit.promptFrozen(player).then {
                kit.promptRealName(player).then {
                    kit.currentPlayer = player
                    loginTrackLogin(kit, player)
                    loginCheckPrompt(kit, player)
                    promise.resolve(player)
                }.otherwise { err ->
                    promise.reject(err)
                }
            }.otherwise { err ->
                promise.reject(err)
            }
        }.otherwise { error ->
            promise.reject(error)
        }
        return promise
    }

    /**
     * Nothing here is awaited. The deregistration check runs first, and the connect notice is
     * considered only after the protocol prompt resolves, so declining the protocol skips it.
     */
    private fun loginCheckPrompt(kit: BaseGameKit, player: Player) {
        DialogPrompts.checkAccountDeregistration(player)
        loginPromptProtocol(kit, player).then {
            loginPromptConnect(kit, player)
        }
    }

    /**
     * When the player has to accept the protocol, the acceptance is reported through
     * reportPrivacyAcceptance; the result of that report is not awaited.
     */
    private fun loginPromptProtocol(kit: BaseGameKit, player: Player): PromiseInterface<Unit> {
        val promise = Promise<Unit>()
        if (player.promptProtocol) {
            kit.engine.showConfirmAgreementView().then {
                kit.reportPrivacyAcceptance()
                promise.resolve(Unit)
            }.otherwise { error ->
                promise.reject(error)
            }
        } else {
            promise.resolve(Unit)
        }
        return promise
    }

    /**
     * The stored time is written only when it is empty or after the notice closes, so it marks the
     * last notice rather than each login. Example: stored 1000 and now 606000 give 605000, which
     * is above 604800 (seven days in seconds), so the notice shows and the time is reset.
     */
    private fun loginPromptConnect(kit: BaseGameKit, player: Player) {
        val lastLoginTime = SdkGlobals.storageHelper.readValue("last_login_time_for_device")
        if (lastLoginTime.length == 0) {
            SdkGlobals.storageHelper.writeValue("last_login_time_for_device", TimeUtils.currentTimeSeconds().toString())
        } else if ((TimeUtils.currentTimeSeconds() - lastLoginTime.toInt()) > (7 * 24 * 60 * 60)) {
            kit.engine.showConnectNoticeView().eventually {
                SdkGlobals.storageHelper.writeValue("last_login_time_for_device", TimeUtils.currentTimeSeconds().toString())
            }
        }
    }

    /**
     * The units differ: player_register_time is in seconds from TimeUtils, while the
     * sdkUserLoginCP timestamp is in milliseconds.
     */
    private fun loginTrackLogin(kit: BaseGameKit, player: Player) {
        kit.engine.trackLogin(null)
        val registerInfo = mapOf("player_register_time" to TimeUtils.currentTimeSeconds())
        kit.engine.trackUserSetOnce(registerInfo)
        kit.trackingKit.logEvent(
            "sdkUserLoginCP",
            mapOf(
                "player_id" to player.playerId,
                "player_platform" to player.platform.platform,
                "device_id" to SdkGlobals.buildClientInfo().deviceId,
                "player_is_first_login" to player.isFirstLogin,
                "timestamp" to System.currentTimeMillis()
            )
        )
    }

    /**
     * Any status other than NORMAL defers to the engine's frozen prompt, and that prompt's outcome
     * becomes this promise's outcome through takeDelegation.
     */
    private fun promptFrozen(player: Player): PromiseInterface<Unit> {
        val promise = Promise<Unit>()
        if (player.tipsInfo.status == TipsStatus.NORMAL) {
            promise.resolve(Unit)
            return promise
        }
        return engine.promptFrozen(player.tipsInfo).takeDelegation(promise)
    }

    /**
     * Authed players pass at once. Otherwise the check depends on SharedState: when it is disabled
     * the check resolves; for RegionalAgent.HHGAMES it asks realNameApi; for any other agent it
     * stores "0" under the player id and resolves. Only an HHGamesUnRealNameReason rejection leads
     * to the engine's real-name prompt, and every other error rejects.
     */
    private fun promptRealName(player: Player): PromiseInterface<Unit> {
        val promise = Promise<Unit>()
        if (player.isRealNameAuthed()) {
            promise.resolve(Unit)
        } else {
            val playerId = player.playerId
            val realNamePromise: PromiseInterface<Unit>
            if (!SharedState.enabled) {
                mdebug("RegionalAgentManager: checkRealName is not installed")
                realNamePromise = Promise.resolvedPromise(Unit)
            } else {
                val checkPromise = Promise<Unit>()
                when (RegionalAgent.current) {
                    RegionalAgent.HHGAMES -> {
                        mdebug("RegionalAgentManager: checkRealName is HHGAMES")
                        SharedState.realNameApi.verifyUserRealName(playerId).takeDelegation(checkPromise)
                    }
                    else -> {
                        SdkGlobals.storageHelper.writeValue(playerId, "0")
                        checkPromise.resolve(Unit)
                    }
                }
                realNamePromise = checkPromise
            }
            realNamePromise.then {
                promise.resolve(Unit)
            }.otherwise { reason ->
                if (reason is HHGamesUnRealNameReason) {
                    val agent = RegionalAgent.HHGAMES
                    val profilePlayerId = player.playerId
                    // Stays empty unless SharedState is enabled and the agent is HHGAMES. Example:
                    // player id 42 gives baseUrl + "/user/profile/42/update?os=android".
                    var url = ""
                    if (SharedState.enabled) {
                        when (RegionalAgent.current) {
                            RegionalAgent.HHGAMES -> {
                                url = SharedState.realNameApi.baseUrl + "/user/profile/" + profilePlayerId + "/update?os=android"
                            }
                            else -> {}
                        }
                    }
                    // The prompt's result settles this step. The recheck in eventually runs
                    // afterwards, and its outcome is not passed on.
                    engine.promptRealName(player, agent, url).then {
                        promise.resolve(Unit)
                    }.otherwise { error ->
                        promise.reject(error)
                    }.eventually {
                        // Check the real-name status again once the prompt is closed
                        val recheckPlayerId = player.playerId
                        if (!SharedState.enabled) {
                            mdebug("RegionalAgentManager: checkRealName is not installed")
                            Promise.resolvedPromise(Unit)
                        } else {
                            val recheckPromise = Promise<Unit>()
                            when (RegionalAgent.current) {
                                RegionalAgent.HHGAMES -> {
                                    mdebug("RegionalAgentManager: checkRealName is HHGAMES")
                                    SharedState.realNameApi.verifyUserRealName(recheckPlayerId).takeDelegation(recheckPromise)
                                }
                                else -> {
                                    SdkGlobals.storageHelper.writeValue(recheckPlayerId, "0")
                                    recheckPromise.resolve(Unit)
                                }
                            }
                        }
                    }
                } else {
                    promise.reject(reason)
                }
            }
        }
        return promise
    }

    /**
     * Pass-through to the payment service; finishEvent defaults to PurchaseEvent.DELIVERED.
     */
    fun purchase(productId: String, extensionParam: String = "", finishEvent: PurchaseEvent = PurchaseEvent.DELIVERED): PromiseInterface<PurchaseResult> {
        return ServiceLocator.paymentService.purchase(productId, extensionParam, finishEvent)
    }

    fun verifyOrder(order: PayOrder): PromiseInterface<OrderVerifyResult> {
        return ServiceLocator.paymentService.verifyOrder(order)
    }

    fun reportIntegrityToken(token: String): PromiseInterface<PlayIntegrityStatus> {
        return ServiceLocator.gameService.verifyIntegrity(token)
    }

    /**
     * Each type reads its own field of dynamicTerms. A missing config, missing terms or an empty
     * value gives an empty string; a present value is returned through HttpUtil.checkScheme.
     */
    fun getAgreement(type: AgreementType): String {
        var agreement: String?
        when(type) {
            AgreementType.USER_AGREEMENT -> {
                agreement = remoteGameConfig?.dynamicTerms?.userLicence
                if (agreement.isNullOrEmpty()) {
                    return ""
                }
                return HttpUtil.checkScheme(agreement)
            }

            AgreementType.PRIVACY_AGREEMENT -> {
                agreement = remoteGameConfig?.dynamicTerms?.secureLicence
                if (agreement.isNullOrEmpty()) {
                    return ""
                }
                return HttpUtil.checkScheme(agreement)
            }

            AgreementType.DEREGISTER_AGREEMENT -> {
                agreement = remoteGameConfig?.dynamicTerms?.deregisterLicence
                if (agreement.isNullOrEmpty()) {
                    return ""
                }
                return HttpUtil.checkScheme(agreement)
            }

            AgreementType.LOCAL_LEGAL_AGREEMENT -> {
                agreement = remoteGameConfig?.dynamicTerms?.localLegalLicence
                if (agreement.isNullOrEmpty()) {
                    return ""
                }
                return HttpUtil.checkScheme(agreement)
            }

            AgreementType.SUBSCRIPTION_AGREEMENT -> {
                agreement = remoteGameConfig?.dynamicTerms?.subscriptionLicence
                if (agreement.isNullOrEmpty()) {
                    return ""
                }
                return HttpUtil.checkScheme(agreement)
            }
        }
    }

    /**
     * Assigning the same language again does nothing, so configs are refetched only on a real
     * change.
     */
    private fun onCurrentLanguageChange(newLanguage: Language) {
        if (SdkGlobals.language != newLanguage) {
            SdkGlobals.language = newLanguage
            ServiceLocator.gameService.fetchCommonConfigs()
        }
    }

    /**
     * The role is stored before trackingKit is touched, because this may be the first access that
     * builds the lazy trackingKit. A null role is only passed to logUpdateRole. A non-null role
     * also updates the engine's user properties, adds player fields when a player is set, and
     * sends creation fields through trackUserSetOnce.
     */
    private fun onGameRoleChange(newGameRole: GameRole?) {
        SdkGlobals.gameRole = newGameRole

        trackingKit.logUpdateRole(newGameRole)
        if (newGameRole != null) {
            engine.trackUserSet(newGameRole)
            trackingKit.onlineListener.onRoleUpdate()

            // One timestamp in seconds is reused for the role, device and creation fields, so they
            // match.
            val curTime = TimeUtils.currentTimeSeconds()
            val roleInfo = mutableMapOf<String, Any>(
                "role_current_id" to newGameRole.roleId,
                "role_current_name" to newGameRole.roleName,
                "role_current_server_id" to newGameRole.serverId,
                "role_current_server_name" to newGameRole.serverName,
                "role_current_level" to newGameRole.level,
                "role_current_vip_level" to newGameRole.vipLevel,
                "role_current_coins" to newGameRole.coins,
                "role_last_active_time" to curTime
            )
            val player = SdkGlobals.player
            // Player fields are added only when a player is already stored; the device fields and
            // game_lang are always sent.
            if (player != null) {
                roleInfo["player_id"] = player.playerId
                roleInfo["player_platform"] = player.platform.platform
                roleInfo["player_last_active_time"] = player.lastActiveTime
            }
            roleInfo["device_id"] = SdkGlobals.buildClientInfo().deviceId
            roleInfo["device_last_active_time"] = curTime
            roleInfo["game_lang"] = SdkGlobals.language.lang
            engine.trackUserSet(roleInfo)

            val createInfo = mapOf(
                "role_create_time" to curTime,
                "role_create_server_id" to newGameRole.serverId,
                "role_create_device_id" to SdkGlobals.buildClientInfo().deviceId
            )
            engine.trackUserSetOnce(createInfo)
        }
    }

    /**
     * A null player is ignored, so currentPlayer cannot be cleared through its setter. A different
     * player id counts as a switch: the role is cleared and playerSwitched fires with both
     * players. The same id with a new token fires tokenRefresh instead.
     */
    private fun onPlayerChange(newPlayer: Player?) {
        if (newPlayer == null) {
            return
        }

        // The old player is read before the new one is stored so the two can be compared.
        val oldPlayer = SdkGlobals.player
        SdkGlobals.player = newPlayer
        if (oldPlayer != null) {
            if (oldPlayer.playerId != newPlayer.playerId) {
                // 切号的话需要清理一下role数据
                currentGameRole = null
                trackingKit.onlineListener.onPlayerSwitched()
                backgroundEvents.playerSwitched.notify(
                        PlayerSwitchedEvent(
                            GamePlayer(
                                oldPlayer.playerId,
                                oldPlayer.platform,
                                oldPlayer.getPlayerToken()
                            ),
                            GamePlayer(
                                newPlayer.playerId,
                                newPlayer.platform,
                                newPlayer.getPlayerToken()
                            )
                        )
                )
            }

            // token发生了变化，通知埋点
            if (oldPlayer.playerId == newPlayer.playerId
                && oldPlayer.getPlayerToken() != newPlayer.getPlayerToken())
            {
                backgroundEvents.tokenRefresh.notify(TokenRefreshRequest(
                    newPlayer.getPlayerToken()
                ))
            }
        }

        // The history and connected-platform caches are cleared and refetched on every non-null
        // assignment, even when the same player is assigned again.
        HistoryHolder.loginHistories = arrayOf()
        HistoryHolder.current = null
        HistoryHolder.platformConnections = null

        // Both calls refill the caches cleared above; their promises are not awaited.
        ServiceLocator.accountService.getConnectedPlatforms()
        ServiceLocator.loginService.fetchHistoryAccounts()

        // Saved only when the engine exposes persistentStorage.
        engine.persistentStorage?.set("token_data", newPlayer.tokenData.toString())
    }

    /**
     * Both lookups read SdkGlobals.thirdPartyTokens directly; no init check is made here.
     */
    fun getAllAdUnitIds(adType: AdType, adMediation: AdMediation): Array<String> {
        return SdkGlobals.thirdPartyTokens.findAllAdUnitId(adType, adMediation)
    }

    fun getAdUnitId(adUnitName: String, adType: AdType, adMediation: AdMediation): String {
        return SdkGlobals.thirdPartyTokens.findAdUnitId(adUnitName, adType, adMediation)
    }

    /**
     * Rejects with an AdErrorReason when the config or its mediation picker is missing, when no
     * mediation is chosen, or when no unit id is found. Otherwise AdShower shows the ad and the
     * engine's didShowAdCustomer decides the result. Every outcome after the game request is
     * reported to adEventTracking.
     */
    fun showAdCustomer(
        adUnitName: String, adType: AdType, placement: String,
        extensionParam: String
    ): PromiseInterface<AdResult> {
        mdebug("showAdCustomer: " + adUnitName + ", " + adType + ", " + placement + ", " + extensionParam + ", " + System.currentTimeMillis())
        val promise = Promise<AdResult>()
        if (remoteGameConfig == null) {
            promise.reject(AdErrorReason("SdkNotInitialized", "SDK not initialized"))
            return promise
        }

        val adMediationRandom = remoteGameConfig?.adMediationRandom
        if (adMediationRandom == null) {
            promise.reject(AdErrorReason("InternalError", "Don't find mediation for $adUnitName"))
            return promise
        }

        // In debug mode outside developer mode ADMOB is always used, and the random picker is
        // skipped.
        val mediation = if (isDebug && !SdkGlobals.isDeveloperMode()) {
            AdMediation.ADMOB
        } else {
            remoteGameConfig?.adMediationRandom?.next()
                ?: AdMediation.UNKNOW
        }

        // UNKNOW also covers a picker that returns null.
        if (mediation == AdMediation.UNKNOW) {
            promise.reject(AdErrorReason("DontSupportMediation", "Don't support mediation for $adUnitName"))
            return promise
        }

        trackingKit.adEventTracking.onGameRequest(mediation, adType, adUnitName, placement, extensionParam)
        val unitId = SdkGlobals.thirdPartyTokens.findAdUnitId(adUnitName, adType, mediation)
        val info = AdEventInfo(mediation, adType, "")
        info.gamePlacement = placement
        // An empty unit id is reported as NotFoundUnitId to both tracking and the caller.
        if (unitId.isEmpty()) {
            trackingKit.adEventTracking.onGameRequestResult(info, "NotFoundUnitId", "Don't find unit id for $adUnitName")
            promise.reject(AdErrorReason("NotFoundUnitId", "Don't find unit id for $adUnitName"))
            return promise
        }

        info.unitId = unitId
        AdShower.showAd(extensionParam, unitId, adType).then { customerData ->
            val adParams = AdParams(mediation, adType, adUnitName, unitId, placement)
            // The engine's result reaches the caller's promise through takeDelegation, and is then
            // logged as NoError or as the error's type.
            engine.didShowAdCustomer(adParams, customerData)
                        .takeDelegation(promise)
                        .then {
                            trackingKit.adEventTracking.onGameRequestResult(info, "NoError", "Success")
                        }
                        .otherwise { error ->
                            trackingKit.adEventTracking.onGameRequestResult(info,
                                                when (error) {
                                                    is AdErrorReason -> error.errorType
                                                    else -> "InternalError"
                                                }, when (error) {
                                                        is AdErrorReason -> error.message ?: " Internal Error"
                                                        else -> " Internal Error"
                                                    })
                        }
        }.otherwise { error ->
            trackingKit.adEventTracking.onGameRequestResult(info,
                when (error) {
                    is AdErrorReason -> error.errorType
                    else -> "InternalError"
                }, when (error) {
                    is AdErrorReason -> error.message ?: " Internal Error"
                    else -> " Internal Error"
                })
            promise.reject(error)
        }
        return promise
    }

    fun getHistoryAccounts() : PromiseInterface<Array<LoginHistory>> {
        return ServiceLocator.loginService.fetchHistoryAccounts()
    }

    /**
     * The service's own promise is returned, so the caller sees its result. On success
     * currentPlayer is replaced first, and then playerConnected fires with player.getReveal().
     */
    fun connect(platform: Platform, credentials: PlatformCredentials): PromiseInterface<Player> {
        val promise = ServiceLocator.accountService.connectPlatform(platform, credentials)
        promise.then { player ->
            currentPlayer = player
            backgroundEvents.playerConnected.notify(PlayerConnectedEvent(player.getReveal()))
        }
        return promise
    }

    /**
     * Builds a new GameRole on each call and assigns it through currentGameRole, so every call
     * reruns the role tracking in onGameRoleChange.
     */
    fun setGameRole(
        roleId: String, roleName: String, serverId: String, serverName: String,
        serverType: ServerType = ServerType.UNSET, level: Int, vipLevel: Int,
        coins: Int, isFirstLogin: Boolean) {
        mdebug("setGameRole -> isFirstLogin=$isFirstLogin")
        val role = GameRole(roleId, serverId)
        role.roleName = roleName
        role.serverName = serverName
        role.serverType = serverType
        role.level = level
        role.vipLevel = vipLevel
        role.coins = coins
        role.isFirstLogin = isFirstLogin
        currentGameRole = role
    }

    /**
     * Authenticates once init is done and passes the player or the error to the caller unchanged.
     */
    fun loginForPlatform(platform: Platform, credentials: PlatformCredentials, thirdUuid: String = ""): PromiseInterface<Player> {
        return runWhenInitialized {
            val promise = Promise<Player>()
            ServiceLocator.loginService.authenticate(platform, credentials).then { player ->
                promise.resolve(player)
            }.otherwise { error ->
                promise.reject(error)
            }
            promise
        }
    }

    /**
     * There are three cases. If already initialized, the body runs now. If idle, init starts and
     * the body follows on success; on failure the init error goes to the caller. If init is
     * already running, the body waits in postInitTaskQueue until tryInitSuccess runs it, or gets
     * the error of init's last attempt.
     */
    private fun <T> runWhenInitialized(body: () -> PromiseInterface<T>): PromiseInterface<T> {
        if (initialized) {
            return body()
        }

        if (!initializing && !initialized) {
            val promise = Promise<T>()
            tryInit().then {
                body().takeDelegation(promise)
            }.otherwise { error ->
                promise.reject(error)
            }
            return promise
        }
        return postInitTaskQueue.addAsyncTask(body)
    }

    /**
     * Each failure clears initializing and retries with a count one lower, so the default of 3
     * allows four attempts (3, 2, 1, 0), and only the attempt at 0 rejects. A success marks the
     * kit initialized and runs the queued work.
     */
    private fun tryInit(retryCount: Int = 3): PromiseInterface<Unit> {
        if (initializing) {
            return Promise.rejectedPromise(Throwable("SDK is in initializing"))
        }
        trackingHelper.trackInitStep(1, "init-start")
        val promise = Promise<Unit>()
        // Set before the async work starts, so overlapping calls to init or tryInit are rejected
        // instead of starting a second run.
        initializing = true
        tryInitDoInit(this).then {
            tryInitSuccess(this@BaseGameKit)
            promise.resolve(Unit)
        }.otherwise { error ->
            tryInitFailure(this@BaseGameKit)
            if (retryCount > 0) {
                mdebug("[init retry] retry-count=$retryCount")
                // tryInitFailure has already cleared initializing, so this nested call passes the
                // guard at the top.
                tryInit(retryCount - 1).takeDelegation(promise)
            } else {
                // What waits in the queue for init gets its error; the post-init actions wait for the next init.
                postInitTaskQueue.failRest(error)
                setPostInitActions()
                promise.reject(error)
            }
        }
        return promise
    }

    /**
     * initialized is set before the queue runs, so queued bodies, and calls made from them, take
     * the direct path in runWhenInitialized. current_device_timestamp is written only while it is
     * empty.
     */
    private fun tryInitSuccess(kit: BaseGameKit) {
        kit.initialized = true
        mdebug("initSuccess.")
        val currentDeviceTimestamp = SdkGlobals.storageHelper.readValue("current_device_timestamp")
        if (currentDeviceTimestamp.length == 0) {
            SdkGlobals.storageHelper.writeValue("current_device_timestamp", TimeUtils.currentTimeSeconds().toString())
        }
        kit.trackingHelper.trackInitStep(6, "init-result-success")
        kit.trackingHelper.trackEvent("sdkInitDone")
        kit.beginTimer()
        kit.postInitTaskQueue.execute()
    }

    /**
     * Clearing initializing lets the retry in tryInit, or a later init, start a new attempt.
     */
    private fun tryInitFailure(kit: BaseGameKit) {
        mdebug("initFailure.")
        kit.trackingHelper.trackInitStep(6, "init-result-fail")
        kit.initializing = false
    }

    /**
     * Runs four steps one after another in a SequentialTaskQueue: remote config, third-party
     * tokens, the DMA view and silent login. Later steps read the config stored by the first, so
     * this order must be kept.
     */
    private fun tryInitDoInit(kit: BaseGameKit): PromiseInterface<Unit> {
        val queue = SequentialTaskQueue()
        // 获取远程配置
        queue.addAsyncTask {
            mdebug("get remote config starting.")
            ServiceLocator.gameService.fetchConfigurations().then { config ->
                kit.trackingHelper.trackInitStep(2, "init-fetch-config-success")
                kit.remoteGameConfig = config
                mdebug("get remote config success.")
            }.otherwise {
                kit.trackingHelper.trackInitStep(2, "init-fetch-config-failed")
                mdebug("get remote config failed.")
            }.eventually {
                val engine = kit.engine
                when(RegionalAgent.current) {
                    RegionalAgent.HHGAMES -> {
                        SharedState.realNameApi = RealNameApi(engine.httpEngine)
                    }
                    else -> {
                        SharedState.enabled = false
                    }
                }
                kit.trackingHelper.trackEvent("sdkInitRemoteConfigFetched")
            }
        }
        queue.addAsyncTask {
            val promise = Promise<Unit>()
            // The try catches only a synchronous throw from starting the fetch. An asynchronous
            // failure still resolves through eventually, so this step does not fail init.
            try {
                ServiceLocator.gameService.fetchThirdPartyTokens().then {
                    kit.backgroundEvents.fetchConfigFinished.notify(FetchConfigFinishedEvent())
                    kit.trackingHelper.trackInitStep(3, "init-fetch-third-token-success")
                }.otherwise {
                    kit.trackingHelper.trackInitStep(3, "init-fetch-third-token-failed")
                }.eventually {
                    promise.resolve(Unit)
                }
            } catch (e: Exception) {
                mdebug("fetchThirdPartyTokens failed: $e")
                kit.trackingHelper.trackInitStep(3, "init-fetch-third-token-failed")
                promise.reject(e)
            }
            promise
        }
        queue.addAsyncTask {
            // A non-empty flag means the view was already shown, so it is skipped. The flag is
            // written only for a non-zero result, so a zero result shows the view again on the
            // next init.
            val showDMA = SdkGlobals.storageHelper.readValue("current_device_is_show_dma")
            if (showDMA.isNotEmpty()) {
                kit.trackingHelper.trackInitStep(4, "init-dma-showed")
                Promise.resolvedPromise(Unit)
            } else if (kit.remoteGameConfig != null && kit.remoteGameConfig?.isInEU!!) {
                val promise = Promise<Unit>()
                kit.engine.showDMAView().then { result ->
                    mdebug("[MDMA]: result = $result")
                    if (result != 0) {
                        SdkGlobals.storageHelper.writeValue("current_device_is_show_dma", "1")
                    }
                }.eventually {
                    kit.trackingHelper.trackInitStep(4, "init-dma-show-eu")
                    promise.resolve(Unit)
                }
                promise
            } else {
                kit.trackingHelper.trackInitStep(4, "init-dma-show-not-eu")
                Promise.resolvedPromise(Unit)
            }
        }
        // Silent login is skipped when the config requires agreement first or disallows it; with
        // no config at all it is still tried. The step always resolves, so a failed token login
        // never fails init.
        queue.addAsyncTask {
            mdebug("[silent login] start")
            val promise = Promise<Unit>()
            if (kit.remoteGameConfig != null) {
                if (kit.remoteGameConfig!!.shouldConfirmAgreement) {
                    // 强制弹出同意协议提示
                    mdebug("[silent login] failed: The agreement needs to be confirmed first")
                    kit.trackingHelper.trackEvent("sdkInitSkipSilentLoggedIn")
                    kit.trackingHelper.trackInitStep(5, "init-silent-login-confirm-agreement")
                    return@addAsyncTask Promise.resolvedPromise(Unit)
                }

                if (!kit.remoteGameConfig!!.silenceLoginAllowed) {
                    // 不允许静默登录
                    mdebug("[silent login] failed: Silent login is not supported")
                    kit.trackingHelper.trackEvent("sdkInitSkipSilentLoggedIn")
                    kit.trackingHelper.trackInitStep(5, "init-silent-login-allowed")
                    return@addAsyncTask Promise.resolvedPromise(Unit)
                }
            }
            ServiceLocator.loginService.loginWithToken().then { player ->
                kit.trackingHelper.trackInitStep(5, "init-silent-login-success")
                kit.currentPlayer = player
                promise.resolve(Unit)
            }.otherwise { error ->
                mdebug("[silent login] failed: $error")
                kit.trackingHelper.trackInitStep(5, "init-silent-login-failed")
                promise.resolve(Unit)
            }.eventually {
                kit.trackingHelper.trackEvent("sdkInitSilentLoggedIn")
            }
            promise
        }
        return queue.execute()
    }

    /**
     * Adds a heartbeat with period 5 * 60 = 300 and a token check with period 4 * 60 + 30 = 270,
     * in the unit TimedQueue uses for period. Called only from tryInitSuccess.
     */
    private fun beginTimer() {
        // Hearbeat
        timerTaskQueue.tasks.add(TimedTask { trackingKit.onlineListener.recordOnlineTimer() }.apply { period = 5 * 60 })
        // Token refresh
        timerTaskQueue.tasks.add(TimedTask { verifyToken() }.apply { period = (4 * 60 + 30) })
        timerTaskQueue.start()
    }

    /**
     * Refreshes only an expired player, using Platform.REFRESH_TOKEN with its refresh token and
     * platform name. A missing, invalid or still valid player rejects with a message. A refreshed
     * player replaces currentPlayer through onPlayerChange, which sees the same id and fires
     * tokenRefresh when the token changed.
     */
    private fun verifyToken(): PromiseInterface<Player> {
        val loginService = ServiceLocator.loginService
        val promise = Promise<Player>()
        if (currentPlayer == null) {
            promise.reject(Throwable("currentPlayer is null"))
        } else if (currentPlayer?.isInvalid() == true) {
            promise.reject(Throwable("currentPlayer is invalid"))
        } else if (currentPlayer?.isExpired() == true) {
            loginService.authenticate(Platform.REFRESH_TOKEN,
                    RefreshTokenVerifiedCredentials(currentPlayer!!.getRefreshToken(),
                            currentPlayer!!.platform.platform))
                    .takeDelegation(promise)
        } else {
            promise.reject(Throwable("currentPlayer is valid"))
        }
        promise.then { player ->
            currentPlayer = player
        }
        return promise
    }

    /**
     * Queues two tasks: the common configs first, then PostInitHooks.prepare and execute. Returns
     * the promise of the second task.
     */
    private fun setPostInitActions(): Promise<Unit> {
        postInitTaskQueue.addTask {
            ServiceLocator.gameService.fetchCommonConfigs()
        }
        return postInitTaskQueue.addTask {
            PostInitHooks.prepare()
            PostInitHooks.execute()
        }
    }

    /**
     * Both lifecycle calls forward to trackingKit.onlineListener; reading trackingKit here may
     * build it.
     */
    fun onBecomeActive() {
        mdebug("onBecomeActive")
        trackingKit.onlineListener.onBecomeActive()
    }

    fun onEnterBack() {
        mdebug("onEnterBack")
        trackingKit.onlineListener.onEnterBack()
    }

    /**
     * Reads SdkGlobals.player; writes go through onPlayerChange, where null is ignored.
     */
    var currentPlayer: Player?
        get() = SdkGlobals.player
        set(value) {
            onPlayerChange(value)
        }

    /**
     * Needs a stored player; without one it rejects and does not call the service.
     */
    fun reportPrivacyAcceptance(): PromiseInterface<Unit> {
        if (currentPlayer != null) {
            return ServiceLocator.accountService.acceptPolicy()
        } else {
            return Promise.rejectedPromise(Throwable("User hasn't login"))
        }
    }

    fun accountDeletion(): PromiseInterface<Unit> {
        if (currentPlayer != null) {
            return ServiceLocator.accountService.submitDeregister()
        } else {
            return Promise.rejectedPromise(Throwable("User hasn't login"))
        }
    }

    fun fetchConnectedPlatforms(): PromiseInterface<Array<PlatformConnectionInfo>> {
        return ServiceLocator.accountService.getConnectedPlatforms()
    }

    fun fetchTotalConnectPlatforms(): PromiseInterface<Array<PlatformConnectionInfo>> {
        return ServiceLocator.accountService.getLoginPlatformList()
    }

    /**
     * Each official page passes its configured URL through replacePlaceholders and hands the
     * result, with its show type, to engine.promptTp; nothing happens when the config, or here
     * socialMedia, is null.
     */
    fun showOfficial() {
        val socialMedia = remoteGameConfig?.socialMedia
        if (socialMedia != null) {
            val tp = replacePlaceholders(socialMedia.officialWebsite)
            engine.promptTp(tp, socialMedia.officialWebsiteShowType)
        }
    }

    fun showOrderDetails() {
        if (remoteGameConfig != null) {
            val orderDetails = replacePlaceholders(remoteGameConfig!!.orderDetailsUrl)
            engine.promptTp(orderDetails, remoteGameConfig!!.orderDetailsShowType)
        }
    }

    fun showOfficialRecharge() {
        if (remoteGameConfig != null) {
            engine.promptTp(
                    replacePlaceholders(remoteGameConfig!!.rechargeOfficialWebsite),
                    remoteGameConfig!!.rechargeOfficialWebsiteShowType)
        }
    }

    /**
     * The default arguments send empty strings and an empty map to PlaceHolderUtil.
     */
    fun replacePlaceholders(url: String, extensionParam: String = "", productId: String = "", productType: String = "", customPlaceholders: Map<String, String> = emptyMap()): String {
        return PlaceHolderUtil.replacePlaceholders(url, extensionParam, productId, productType, customPlaceholders)
    }
}
