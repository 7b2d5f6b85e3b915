/*
 * Returns the worker class bound in AppModule, SdkPolicyDownloadWorker, after a checkNotNull on
 * it.
 */
package com.gallarix.di;

import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.dagger.internal.Preconditions;

public final class ProvideWorkerClassFactory {

  public static Class<? extends BaseWorker> proxyProvideWorkerClass(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideWorkerClass(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
