/*
 * Builds AppListProcessorManager instances for the injection container. Its context,
 * SecurityChecker and WorkScheduler providers are read on every get() call.
 */
package com.gallarix.appscan2;

import android.content.Context;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.root.SecurityChecker;
import com.gallarix.work.WorkScheduler;

import javax.inject.Provider;

public final class AppListProcessorManagerFactory implements Factory<AppListProcessorManager> {
    private final Provider<Context> contextProvider;

    private final Provider<SecurityChecker> utilsProvider;

    private final Provider<WorkScheduler> workManagerAdapterProvider;

    public AppListProcessorManagerFactory(Provider<Context> contextProvider,
            Provider<SecurityChecker> utilsProvider,
            Provider<WorkScheduler> workManagerAdapterProvider) {
        this.contextProvider = contextProvider;
        this.utilsProvider = utilsProvider;
        this.workManagerAdapterProvider = workManagerAdapterProvider;
    }

    /**
     * Returns a new manager each time; nothing is cached between calls.
     */
    @Override
    public AppListProcessorManager get() {
        return newInstance(contextProvider.get(), utilsProvider.get(), workManagerAdapterProvider.get());
    }

    /**
     * Does the same as the constructor with the same three providers.
     */
    public static AppListProcessorManagerFactory create(Provider<Context> contextProvider,
            Provider<SecurityChecker> utilsProvider,
            Provider<WorkScheduler> workManagerAdapterProvider) {
        return new AppListProcessorManagerFactory(contextProvider, utilsProvider, workManagerAdapterProvider);
    }

    /**
     * Builds a manager from ready dependencies. The argument order matches the manager's
     * constructor.
     */
    public static AppListProcessorManager newInstance(Context context, SecurityChecker utils,
            WorkScheduler workManagerAdapter) {
        return new AppListProcessorManager(context, utils, workManagerAdapter);
    }
}
