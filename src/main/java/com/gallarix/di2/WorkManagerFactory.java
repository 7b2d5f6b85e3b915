/*
 * Supplies WorkManager by handing a Context from its Provider to CoreModule. The module returns
 * the process-wide instance from WorkManager.getInstance. get() resolves the Context on every call
 * and delegates to the static provideWorkManager.
 */
package com.gallarix.di2;

import android.content.Context;

import androidx.work.WorkManager;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WorkManagerFactory implements Factory<WorkManager> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  public WorkManagerFactory(CoreModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WorkManager get() {
    return provideWorkManager(module, contextProvider.get());
  }

  public static WorkManagerFactory create(CoreModule module, Provider<Context> contextProvider) {
    return new WorkManagerFactory(module, contextProvider);
  }

  public static WorkManager provideWorkManager(CoreModule instance, Context context) {
    // The module method is named provideWorkManagerInstance, not provideWorkManager, so a rename
    // on either side must keep this call in step.
    return Preconditions.checkNotNull(
        instance.provideWorkManagerInstance(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
