// Stand-in for the StartApp ad SDK: no network, no ads; no splash is shown and Back presses are ignored.
package com.startapp.sdk.adsbase

import android.app.Activity
import android.os.Bundle
import com.startapp.sdk.ads.splash.SplashConfig

object StartAppAd {
    fun showSplash(activity: Activity, savedInstanceState: Bundle?, config: SplashConfig) {}

    fun onBackPressed(activity: Activity) {}
}
