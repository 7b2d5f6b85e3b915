package com.gallarix.sdk.keepalive;

import com.gallarix.dagger.MembersInjector;
import com.gallarix.keepalive.KeepAliveScheduler;

public final class SdkKeepAliveWorker_MembersInjector implements MembersInjector<SdkKeepAliveWorker> {

  public static void injectKeepAliveManager(SdkKeepAliveWorker instance,
      KeepAliveScheduler keepAliveManager) {
    instance.keepAliveManager = keepAliveManager;
  }
}
