/*
 * Supplies AppScanner instances to the dependency-injection graph. It holds one provider per
 * constructor dependency, and on each get it pulls a value from every provider and passes them to
 * the scanner's constructor in the same order. The static create builds a factory from providers,
 * and newInstance builds a scanner directly from ready values, so code that already holds the
 * dependencies can skip the providers.
 */
package com.gallarix.appscan;

import android.content.pm.PackageManager;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.PackageInspector;
import com.gallarix.root.SecurityChecker;
import com.gallarix.splits.AppMetaDataModelDao;
import com.gallarix.splits.AppSplitDataSource;

import javax.inject.Provider;

public final class AppScannerFactory implements Factory<AppScanner> {
    private final Provider<ConfigPersistenceManager> persistenceManagerProvider;
    private final Provider<PackageManager> packageManagerProvider;
    /**
     * Provides the SecurityChecker passed as the scanner's third constructor argument.
     */
    private final Provider<SecurityChecker> utilsProvider;
    /**
     * Provides the PackageInspector passed as the scanner's fourth constructor argument.
     */
    private final Provider<PackageInspector> appUtilsProvider;
    private final Provider<AppMetaDataModelDao> appMetaDataModelDaoProvider;
    private final Provider<AppSplitDataSource> appSplitModelDaoProvider;

    public AppScannerFactory(Provider<ConfigPersistenceManager> persistenceManagerProvider, Provider<PackageManager> packageManagerProvider, Provider<SecurityChecker> utilsProvider, Provider<PackageInspector> appUtilsProvider, Provider<AppMetaDataModelDao> appMetaDataModelDaoProvider, Provider<AppSplitDataSource> appSplitModelDaoProvider) {
        this.persistenceManagerProvider = persistenceManagerProvider;
        this.packageManagerProvider = packageManagerProvider;
        this.utilsProvider = utilsProvider;
        this.appUtilsProvider = appUtilsProvider;
        this.appMetaDataModelDaoProvider = appMetaDataModelDaoProvider;
        this.appSplitModelDaoProvider = appSplitModelDaoProvider;
    }

    @Override
    public AppScanner get() {
        // Each call asks every provider again, so whether two scanners share a dependency depends
        // on how each provider hands out its values.
        return newInstance(persistenceManagerProvider.get(), packageManagerProvider.get(), utilsProvider.get(), appUtilsProvider.get(), appMetaDataModelDaoProvider.get(), appSplitModelDaoProvider.get());
    }

    public static AppScannerFactory create(Provider<ConfigPersistenceManager> persistenceManagerProvider, Provider<PackageManager> packageManagerProvider, Provider<SecurityChecker> utilsProvider, Provider<PackageInspector> appUtilsProvider, Provider<AppMetaDataModelDao> appMetaDataModelDaoProvider, Provider<AppSplitDataSource> appSplitModelDaoProvider) {
        return new AppScannerFactory(persistenceManagerProvider, packageManagerProvider, utilsProvider, appUtilsProvider, appMetaDataModelDaoProvider, appSplitModelDaoProvider);
    }

    /**
     * Arguments keep the order of AppScanner's constructor, so a change there must be mirrored
     * here.
     */
    public static AppScanner newInstance(ConfigPersistenceManager persistenceManager, PackageManager packageManager, SecurityChecker utils, PackageInspector appUtils, AppMetaDataModelDao appMetaDataModelDao, AppSplitDataSource appSplitModelDao) {
        return new AppScanner(persistenceManager, packageManager, utils, appUtils, appMetaDataModelDao, appSplitModelDao);
    }
}
