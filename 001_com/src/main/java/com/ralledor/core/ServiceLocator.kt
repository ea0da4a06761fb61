package com.ralledor.core

object ServiceLocator {
    lateinit var loginApi: ConfigApi
        private set
    lateinit var accountApi: PlayerApi
        private set
    lateinit var dataApi: LoginService
        private set
    lateinit var paymentApi: PaymentService
        private set
    lateinit var gameApi: AdShower
        private set

    /**
     * Must run before any property is read, since reading a lateinit before it is set throws. All
     * services share engine.httpEngine.
     */
    fun initialize(engine: EngineInterface) {
        dataApi = LoginService(engine.httpEngine)
        accountApi = PlayerApi(engine.httpEngine)
        loginApi = ConfigApi(engine.httpEngine)
        paymentApi = PaymentService(engine.httpEngine,engine.paymentHandler)
        gameApi = AdShower(engine.httpEngine)
    }
}
