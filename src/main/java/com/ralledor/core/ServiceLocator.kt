/*
 * Builds every API service on the engine's httpEngine. initialize must run before any property is
 * read, or lateinit throws, and calling it again replaces every instance.
 */
package com.ralledor.core

object ServiceLocator {
    lateinit var gameService: ConfigApi
        private set
    lateinit var accountService: PlayerApi
        private set
    lateinit var loginService: LoginService
        private set
    internal lateinit var paymentService: PaymentService
        private set
    lateinit var adService: AdShower
        private set

    fun initialize(engine: EngineInterface) {
        loginService = LoginService(engine.httpEngine)
        accountService = PlayerApi(engine.httpEngine)
        gameService = ConfigApi(engine.httpEngine)
        paymentService = PaymentService(engine.httpEngine,engine.getPaymentHandler())
        adService = AdShower(engine.httpEngine)
    }
}
