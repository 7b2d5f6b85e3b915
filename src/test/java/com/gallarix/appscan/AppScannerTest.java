package com.gallarix.appscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gallarix.applist.HostUserAgentProvider;
import com.gallarix.core.app_manager.AppListScanResult;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.root.PackageInspector;
import com.gallarix.settings.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppScannerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PackageManager pm = context.getPackageManager();

    private void install(String packageName, String version, String apkContent) throws Exception {
        File apk = new File(context.getCacheDir(), packageName + "-" + version + ".apk");
        Files.write(apk.toPath(), apkContent.getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(pm).installPackage(info);
    }

    private AppScanner newScanner() {
        AppDatabaseManager db = new AppDatabaseManager(context, () -> null);
        SdkConfig config = new SdkConfig(context, context.getSharedPreferences("sdk", 0), null);
        return new AppScanner(config, pm, new HostUserAgentProvider(context, null, config, pm, null, null),
                new PackageInspector(pm), db.getAppMetaDataModelDao(), db.getAppSplitDao());
    }

    @Test
    public void secondScanReportsNewUpdatedAndRemovedApps() throws Exception {
        AppScanner scanner = newScanner();
        install("com.example.kept", "1.0", "kept");
        install("com.example.updated", "1.0", "old");
        install("com.example.removed", "1.0", "removed");

        AppListScanResult first = scanner.scanAppList(null);
        // the test runner's own package has no APK to hash, so it is left out
        assertEquals(3, first.getAppList().size());
        assertFalse(first.hasChanges());

        shadowOf(pm).deletePackage("com.example.removed");
        install("com.example.updated", "2.0", "new");
        install("com.example.added", "1.0", "added");
        AppListScanResult second = scanner.scanAppList(null);

        assertEquals("com.example.added", second.getNewApps().get(0).getPackageName());
        assertEquals(1, second.getNewApps().size());
        // the updated entry is built from the stored row, so it carries the previous version
        assertEquals("com.example.updated", second.getUpdatedApps().get(0).getPackageName());
        assertEquals(1, second.getRemovedApps().size());
        assertEquals("com.example.removed", second.getRemovedApps().get(0).getPackageName());
    }

    @Test
    public void relabelledAppWithTheSameApkKeepsItsStoredRecord() throws Exception {
        AppScanner scanner = newScanner();
        install("com.example.relabelled", "1.0", "same apk");
        scanner.scanAppList(null);
        PackageInfo info = pm.getPackageInfo("com.example.relabelled", 0);
        info.applicationInfo.nonLocalizedLabel = "Renamed";
        shadowOf(pm).installPackage(info);

        scanner.scanAppList(null);
        assertEquals("Renamed", scanner.getStoredAppByPackageName("com.example.relabelled").getName());
    }

    @Test
    public void apkMissingUnderItsPathIsHashedFromTheOtherVariant() throws Exception {
        install("com.example.moved", "2", "moved");
        ApplicationInfo info = pm.getApplicationInfo("com.example.moved", 0);
        // the package manager still names "-1.apk" while the file is now "-2.apk"
        info.publicSourceDir = info.sourceDir.replace("-2.apk", "-1.apk");

        AppRecord moved = newScanner().createAppRecord(info);
        AppRecord same = newScanner().createAppRecord(pm.getApplicationInfo("com.example.moved", 0));
        assertEquals(same.getAppID(), moved.getAppID());
    }
}
