/*
 * Calls AppModule.provideMonitors with the app scanner and the ARP detector and runs the two-entry
 * ClearJob list through checkNotNull before returning it.
 */
package com.gallarix.di;

import com.gallarix.appscan.AppScanner;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.clear.ClearJob;
import com.gallarix.network2.ArpPoisonDetector;

import java.util.List;

public final class ProvideMonitorsFactory {


  public static List<ClearJob> proxyProvideMonitors(
      AppModule instance, AppScanner appList, ArpPoisonDetector arpMonitor) {
    return Preconditions.checkNotNull(
        instance.provideMonitors(appList, arpMonitor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
