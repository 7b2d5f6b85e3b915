/*
 * Declares the bindings this module adds to the root graph: three lists of collaborators, a worker
 * class and the ThreatRepository implementation. Each list method builds a fresh ArrayList from
 * its injected arguments. The order of the add calls is therefore the order consumers iterate in,
 * and nothing is filtered or deduplicated. The static proxy methods in the Provide*Factory classes
 * call these methods and run each result through checkNotNull.
 */
package com.gallarix.di;

import com.gallarix.appscan.AppScanner;
import com.gallarix.checks.AdbEnabledCheck;
import com.gallarix.checks.AudioCodecCheck;
import com.gallarix.checks.DataEncryptionCheck;
import com.gallarix.checks.DeveloperModeCheck;
import com.gallarix.checks.HeartbleedCheck;
import com.gallarix.checks.NonMarketAppsCheck;
import com.gallarix.checks.ScreenLockCheck;
import com.gallarix.checks.SecurityPatchCheck;
import com.gallarix.checks.SelinuxCheck;
import com.gallarix.core.common.work.BaseWorker;
import com.gallarix.core.components.data.clear.ClearDataTask;
import com.gallarix.core.daily_tasks.DailyTask;
import com.gallarix.core.odd.YaraRulesDownloadTask;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.dagger.Module;
import com.gallarix.dagger.Provides;
import com.gallarix.clear.ClearJob;
import com.gallarix.json.JsonConverter;
import com.gallarix.network2.ArpPoisonDetector;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.repackaging.AntiRepackageDetector;
import com.gallarix.root.ThreatRepository;
import com.gallarix.root.ThreatRepositoryImpl;
import com.gallarix.sdk.policy.SdkPolicyDownloadWorker;

import java.util.ArrayList;
import java.util.List;

@Module(includes = AppModule.EmptyModule.class)
public class AppModule {

    /**
     * Declares no bindings, so including it adds nothing to the graph.
     */
    @Module
    public interface EmptyModule {
    }

    @Provides
    List<DevicePropertyCollector> provideDetectors(
            AdbEnabledCheck adbEnabledDetector,
            NonMarketAppsCheck installNonMarketAppsDetector,
            DeveloperModeCheck developerModeDetector,
            HeartbleedCheck heartbleedDetector,
            DataEncryptionCheck dataEncryptedDetector,
            ScreenLockCheck screenLockDetector,
            SelinuxCheck seLinuxEnforcingDetector,
            SecurityPatchCheck securityPatchDetector,
            AntiRepackageDetector antiRepackageDetector,
            AudioCodecCheck audioCodecDetector) {
        // Ten collectors in fixed order, ADB check first and audio codec check last.
        List<DevicePropertyCollector> ret = new ArrayList<>();
        ret.add(adbEnabledDetector);
        ret.add(installNonMarketAppsDetector);
        ret.add(developerModeDetector);
        ret.add(heartbleedDetector);
        ret.add(dataEncryptedDetector);
        ret.add(screenLockDetector);
        ret.add(seLinuxEnforcingDetector);
        ret.add(securityPatchDetector);
        ret.add(antiRepackageDetector);
        ret.add(audioCodecDetector);
        return ret;
    }

    @Provides
    List<ClearJob> provideMonitors(
            AppScanner appList,
            ArpPoisonDetector arpMonitor) {
        // The app scanner is listed as a ClearJob alongside the ARP detector, so it is part of
        // whatever consumes the clear-job list.
        List<ClearJob> ret = new ArrayList<>();
        ret.add(appList);
        ret.add(arpMonitor);
        return ret;
    }


    @Provides
    Class<? extends BaseWorker> provideWorkerClass() {
        // Answers requests for Class<? extends BaseWorker> with SdkPolicyDownloadWorker.
        return SdkPolicyDownloadWorker.class;
    }

    @Provides
    List<DailyTask> provideDailyTasks(YaraRulesDownloadTask yaraRulesDownloadTask, ClearDataTask clearDataTask) {
        List<DailyTask> dailyTasks = new ArrayList<>();
        dailyTasks.add(yaraRulesDownloadTask);
        dailyTasks.add(clearDataTask);

        return dailyTasks;
    }

    @Provides
    ThreatRepository provideAppUtils(AppDatabaseManager databaseManager, JsonConverter gsonUtils) {
        // Builds a new ThreatRepositoryImpl from the database manager and JSON converter on every
        // call.
        return new ThreatRepositoryImpl(databaseManager, gsonUtils);
    }
}
