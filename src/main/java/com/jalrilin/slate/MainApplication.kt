/*
 * Supplies the app's React host. Kotlin's lazy builds it once per process, on the first
 * getReactHost call, from four packages whose native modules JavaScript can then use.
 */
package com.jalrilin.slate

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.zalmedex.custommaplayers.OrcaCustomMapLayersPackage
import io.jalrilin.react.network.RNOrcaNetworkStackPackage

class MainApplication : Application(), ReactApplication {

  private val host: ReactHost by lazy {
    ReactHost(
        this,
        listOf(
            BatteryStatusPackage(),
            AppPackage(),
            RNOrcaNetworkStackPackage(),
            OrcaCustomMapLayersPackage()))
  }

  override fun getReactHost(): ReactHost = host
}
