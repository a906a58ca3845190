// Stand-in for the StartApp ad SDK's banner: an empty view that loads and shows no ads.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.view.View

class Banner(context: Context) : View(context)
