package com.renlavik.chocolate

import android.app.Activity
import android.os.Bundle
import launcher.theme.ThemeContentHost
import launcher.theme.ThemeLoader
import app.imageloader.BitmapLoader
import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import java.util.Random
import java.util.concurrent.Executors

class RenlavikActivity : Activity() {

	private val contentHost by lazy {
		ThemeContentHost(this)
	}

	// Uses the default back behaviour when the content allows it; otherwise hands a random half of the presses to StartApp
	override fun onBackPressed() {
		if (contentHost.allowsExit()) super.onBackPressed() else if (Random().nextBoolean()) StartAppAd.onBackPressed(this)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The SDK is initialised before super.onCreate so the splash below can use it.
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true)
		super.onCreate(savedInstanceState)

		StartAppAd.showSplash(this, savedInstanceState, SplashConfig.getDefaultSplashConfig().setTheme(SplashConfig.Theme.ASHEN_SKY))
		setContentView(contentHost)
		contentHost.load()
	}

	override fun onDestroy() {
		// Every loader cache is emptied so bitmaps and views are not held past this activity.
		ThemeLoader.isLoading = false
		// shutdownNow interrupts running loads, and a shut-down pool rejects new tasks, so a fresh
		// one replaces it.
		BitmapLoader.executor.shutdownNow()
		BitmapLoader.executor = Executors.newFixedThreadPool(BitmapLoader.threadPoolSize)
		// Pool threads may still be in cacheBitmap, which holds the same lock.
		synchronized(BitmapLoader) {
			BitmapLoader.recentBitmaps.clear()
			BitmapLoader.bitmapCache.clear()
		}
		BitmapLoader.viewUrls.clear()
		BitmapLoader.diskCache?.close()
		super.onDestroy()
	}
}
