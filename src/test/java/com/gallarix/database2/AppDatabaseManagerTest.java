package com.gallarix.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallarix.core.model.DevicePropertyModel;
import com.gallarix.core.model.MalwareModel;
import com.gallarix.core.model.ScannedFilesModel;
import com.gallarix.core.model.apps.AppMetaDataModel;
import com.gallarix.core.model.policy.PolicyGroupItem;
import com.gallarix.core.model.policy.PolicyMitigationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseManagerTest {

    private static AppDatabaseManager open(Context context) {
        return new AppDatabaseManager(context, () -> null);
    }

    @Test
    public void migratesVersion28DatabaseTo33() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Shield.db"), null);
        old.execSQL("CREATE TABLE basic_threats (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `threat_id` TEXT, `threat_type` TEXT, `threat_on` TEXT, "
                + "`threat_off` TEXT, `timestamp` INTEGER, `active` INTEGER, `removed` INTEGER, `description` TEXT, `detected_on_server` INTEGER, "
                + "`actions_parameters` TEXT, `package_name` TEXT, `app_name` TEXT, `key` TEXT, `value` TEXT, `title` TEXT, `detectedByFastAnalysis` TEXT)");
        old.execSQL("CREATE TABLE retry_msg (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `server_failure_support` INTEGER)");
        old.execSQL("CREATE TABLE malware_list (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `threat_id` TEXT, `threat_type` TEXT, `threat_on` TEXT, "
                + "`threat_off` TEXT, `timestamp` INTEGER, `active` INTEGER, `removed` INTEGER, `description` TEXT, `detected_on_server` INTEGER, "
                + "`actions_parameters` TEXT, `risk_level` TEXT, `threat_factors` TEXT, `package_name` TEXT, `app_name` TEXT, `key` TEXT, "
                + "`value` TEXT, `title` TEXT, `detectedByFastAnalysis` INTEGER, `extra` TEXT, `groups` TEXT, `details` TEXT)");
        old.execSQL("CREATE TABLE application_policy (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `policy` TEXT, `package_name` TEXT, `certificates` TEXT, `sha` TEXT)");
        old.execSQL("CREATE TABLE device_property (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `threat_id` TEXT, `key` TEXT, `value` TEXT, `extra` TEXT, `last_sig_time` INTEGER, `event_timestamp` INTEGER)");
        old.execSQL("CREATE TABLE policy_mitigations (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `risk_level` TEXT, `actions_on` TEXT, `actions_off` TEXT, `policy_group` TEXT)");
        old.execSQL("CREATE TABLE policy_groups (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `summary` TEXT)");
        old.execSQL("CREATE TABLE arp_records (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `ssid` TEXT, `bssid` TEXT, `gw_ip` TEXT, `gw_mac` TEXT, `last_update` INTEGER)");
        old.execSQL("INSERT INTO basic_threats (threat_id, threat_type, timestamp, title, detectedByFastAnalysis) VALUES ('t1', 'APP', 5, 'Bad app', 'yes')");
        old.execSQL("INSERT INTO malware_list (threat_id, threat_type, `key`) VALUES ('s1', 'DEVICE_DETECTED_ATTRIBUTE', 'SMS_PHISHING')");
        old.execSQL("INSERT INTO malware_list (threat_id, threat_type, `key`) VALUES ('m1', 'APP', 'x')");
        old.setVersion(28);
        old.close();

        AppDatabaseManager manager = open(context);
        // 30_31 added policy_type; 32_33 created app_metadata, so its DAO works.
        assertFalse(manager.getBasicThreatDao().isWhiteListed("abc"));
        AppMetaDataModel app = new AppMetaDataModel("id1", "com.example", "Example", "1.0", Arrays.asList("f1", "f2"), "/data/app/x.apk");
        manager.getAppMetaDataModelDao().save(app);
        assertEquals(Arrays.asList("f1", "f2"), manager.getAppMetaDataModelDao().findByPackageName("com.example").fingerprints);
        // 28_29 created scanned_files.
        manager.getScannedFilesDao().insert(new ScannedFilesModel("key1", "id1"));
        assertEquals("id1", manager.getScannedFilesDao().getByAppKey("key1").appId);
        // 29_30 dropped the SMS phishing row and rebuilt basic_threats with an INTEGER column, keeping the rows' columns.
        assertNull(manager.getMalwareDao().getByThreatId("s1"));
        assertEquals("APP", manager.getMalwareDao().getByThreatId("m1").threatType);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("Shield.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT threat_id, title FROM basic_threats", null);
        assertTrue(c.moveToFirst());
        assertEquals("t1", c.getString(0));
        assertEquals("Bad app", c.getString(1));
        assertEquals(33, db.getVersion());
        c.close();
        db.close();
    }

    @Test
    public void freshDatabaseStoresAndReadsBackJobRows() {
        AppDatabaseManager manager = open(RuntimeEnvironment.getApplication());

        manager.getDevicePropertyDao().insertAll(Collections.singletonList(new DevicePropertyModel("ROOTED", "true", null, "thr-1", 7L)));
        DevicePropertyModel prop = manager.getDevicePropertyDao().getByKeys(Arrays.asList("ROOTED", "OTHER")).get(0);
        assertEquals("true", prop.value);
        assertEquals(7L, prop.getEventTimestamp());
        assertTrue(manager.getDevicePropertyDao().existsForThreatId("thr-1"));
        manager.getDevicePropertyDao().deleteByKey("ROOTED");
        assertFalse(manager.getDevicePropertyDao().existsForThreatId("thr-1"));

        manager.getPolicyGroupDao().syncGroups(Arrays.asList(new PolicyGroupItem("g1", "one"), new PolicyGroupItem("g2", "two")));
        Long g1Id = manager.getPolicyGroupDao().getGroupByName("g1").id;
        manager.getPolicyGroupDao().syncGroups(Collections.singletonList(new PolicyGroupItem("g1", "changed")));
        assertEquals("changed", manager.getPolicyGroupDao().getGroupByName("g1").summary);
        assertEquals(g1Id, manager.getPolicyGroupDao().getGroupByName("g1").id);
        assertNull(manager.getPolicyGroupDao().getGroupByName("g2"));

        manager.getPolicyMitigationDao().sync(Arrays.asList(new PolicyMitigationItem("ROOT", "g1"), new PolicyMitigationItem("MITM", "g1")));
        assertEquals("g1", manager.getPolicyMitigationDao().getByName("ROOT").group);
        assertEquals(2, manager.getPolicyMitigationDao().getByNames(new String[]{"ROOT", "MITM", "NONE"}).size());

        MalwareModel threat = new MalwareModel();
        threat.threatId = "pkg.bad";
        threat.threatType = "APP";
        threat.setDetectedOnServer(true);
        assertTrue(manager.getMalwareDao().addIfAbsent(threat));
        assertFalse(manager.getMalwareDao().addIfAbsent(threat));
        threat.title = "Bad app";
        assertTrue(manager.getMalwareDao().update(threat));
        assertEquals("Bad app", manager.getMalwareDao().getByTypeAndFlag("APP", true).get(0).title);
        manager.getMalwareDao().deleteByTypeExceptIds("APP", new String[]{"pkg.other"});
        assertTrue(manager.getMalwareDao().getAll().isEmpty());
    }
}
