/*
 * Static helper taking AppModule rather than CoreModule: it passes provideWifiManager's result
 * through Preconditions.checkNotNull.
 */
package com.gallarix.di2;

import android.net.wifi.WifiManager;

import com.gallarix.dagger.internal.Preconditions;

public final class WifiManagerFactory {
  public static WifiManager provideWifiManager(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideWifiManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
