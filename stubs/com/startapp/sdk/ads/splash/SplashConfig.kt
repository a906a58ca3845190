// Stand-in for the StartApp ad SDK's splash settings: plain, it keeps nothing.
package com.startapp.sdk.ads.splash

class SplashConfig {
    fun setTheme(theme: Theme) = this

    enum class Theme { ASHEN_SKY }

    companion object {
        fun getDefaultSplashConfig() = SplashConfig()
    }
}
