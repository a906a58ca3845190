// Stand-in for the StartApp ad SDK: no network, no ads; the app's calls only.
package com.startapp.sdk.adsbase

import android.content.Context

object StartAppSDK {
    fun init(context: Context, appId: String, returnAds: Boolean) {}
}
