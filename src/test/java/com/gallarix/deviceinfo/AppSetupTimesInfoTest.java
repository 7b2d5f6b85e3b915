package com.gallarix.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.root.PackageInspector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppSetupTimesInfoTest {

    @Test
    public void installedComesFromRecordAndUpdatedFromPackageManagerInUtc() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.app";
        info.lastUpdateTime = 86_400_000L + 3_661_000L;
        shadowOf(app.getPackageManager()).installPackage(info);
        AppBasicInfo record = new AppBasicInfo();
        record.setPackageName("org.example.app");
        record.setInstallTime(0L);

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Map<String, Object> times;
        try {
            times = new AppSetupTimesInfo(new PackageInspector(app.getPackageManager())).collectInfo(record);
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals("1970-01-01 00:00:00+00:00", times.get("installed"));
        assertEquals("1970-01-02 01:01:01+00:00", times.get("updated"));
    }
}
