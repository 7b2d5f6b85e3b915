package com.gallarix.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallarix.core.shared.model.ArpRecord;
import com.gallarix.database2.AppDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArpTableTest {

    @Test
    public void storesUpdatesAndExpiresGatewayRecords() {
        ArpTable table = new ArpTable(new AppDatabaseManager(RuntimeEnvironment.getApplication(), () -> null).getDeviceDao());
        table.insertRecord(new ArpRecord("home", "aa:bb", "192.168.1.1", "11:22:33:44:55:66", 100L));

        table.updateRecord(new ArpRecord("home", "aa:bb", "192.168.1.1", "66:55:44:33:22:11", 200L));
        ArpRecord found = table.findRecord("home", "aa:bb", "192.168.1.1");
        assertEquals("66:55:44:33:22:11", found.getGatewayMac());
        assertEquals(200L, found.getLastUpdate());

        table.removeRecordsBefore(300L);
        assertNull(table.findRecord("home", "aa:bb", "192.168.1.1"));
    }
}
