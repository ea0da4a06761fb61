/*
 * Application entry point that installs MultiDex support from onCreate, once the base class's own
 * startup has run.
 */
package com.ralledor.sdk

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

class NovaApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        multiDex()
    }

    private fun multiDex(){
        MultiDex.install(this)
    }

}
