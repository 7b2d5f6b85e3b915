/*
 * Assigns each dependency of an AppProtectFileScanner by direct field writes, one static method
 * per field, so an injector can fill a scanner built without constructor arguments. Every method
 * casts its untyped first argument to AppProtectFileScanner, so passing any other object throws
 * ClassCastException, and stores the second argument as given, null included. The methods share no
 * state and can run in any order, and calling one twice keeps the later value.
 */
package com.gallarix.sdk;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.policy.AppThreatFactorsSyncer;
import com.gallarix.dagger.MembersInjector;
import com.gallarix.appscan.AppScanner;
import com.gallarix.database.ScannedFilesDao;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.root.SecurityChecker;
import com.gallarix.root.ThreatDetectorBase;
import com.gallarix.settings.SdkConfig;

public final class AppProtectMembersInjector implements MembersInjector<AppProtectFileScanner> {

    public static void injectPersistenceManager(Object appProtectFileScanner, SdkConfig obj) {
        ((AppProtectFileScanner) appProtectFileScanner).persistenceManager = obj;
    }

    public static void injectUtils(Object appProtectFileScanner, SecurityChecker obj) {
        ((AppProtectFileScanner) appProtectFileScanner).utils = obj;
    }

    public static void injectNetworkUtils(Object appProtectFileScanner, NetworkUtils obj) {
        ((AppProtectFileScanner) appProtectFileScanner).networkUtils = obj;
    }

    public static void injectPolicyUtils(Object appProtectFileScanner, ThreatDetectorBase obj) {
        ((AppProtectFileScanner) appProtectFileScanner).policyUtils = obj;
    }

    /**
     * Method names do not always match field names: the syncer goes to threatFactorsApi and the
     * AppScanner to appListRepository, so search by field when tracing where a dependency is used.
     */
    public static void injectThreatFactorsSyncer(Object appProtectFileScanner, AppThreatFactorsSyncer obj) {
        ((AppProtectFileScanner) appProtectFileScanner).threatFactorsApi = obj;
    }

    public static void injectAppList(Object appProtectFileScanner, AppScanner appList) {
        ((AppProtectFileScanner) appProtectFileScanner).appListRepository = appList;
    }

    public static void injectAppThreatFactorsUtils(Object appProtectFileScanner, AppThreatFactorsUtils util) {
        ((AppProtectFileScanner) appProtectFileScanner).appThreatFactorsUtils = util;
    }

    public static void injectScannedFilesModelDao(Object appProtectFileScanner, ScannedFilesDao obj) {
        ((AppProtectFileScanner) appProtectFileScanner).scannedFilesModelDao = obj;
    }
}
