package com.velrino.odd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import com.gallarix.core.common.odd.IOddService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Binds OddService and calls detect(); the native stand-in checks the file system at "odd.native.root". */
@RunWith(RobolectricTestRunner.class)
public class OddServiceTest {
    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    @After
    public void clearRoot() {
        System.clearProperty("odd.native.root");
    }

    private IOddService bind(File root) {
        System.setProperty("odd.native.root", root.getPath());
        return IOddService.Stub.asInterface(
                Robolectric.buildService(OddService.class).create().get().onBind(new Intent()));
    }

    private File deviceWithMounts(String mounts) throws Exception {
        File mountsFile = new File(device.getRoot(), "proc/self/mounts");
        mountsFile.getParentFile().mkdirs();
        Files.write(mountsFile.toPath(), mounts.getBytes());
        return device.getRoot();
    }

    private static void assertResult(Bundle bundle, int result, String description) {
        assertEquals(result, bundle.getInt("result"));
        assertEquals(description, bundle.getString("description"));
    }

    @Test
    public void detectedReportsWhatWasFound() throws Exception {
        File root = deviceWithMounts("magisk /system/bin tmpfs ro 0 0\n");
        new File(root, "data/adb/magisk").mkdirs();
        assertResult(bind(root).detect(), 0, "/data/adb/magisk, magisk /system/bin tmpfs ro 0 0");
    }

    @Test
    public void notDetectedThenAlreadyLoaded() throws Exception {
        IOddService service = bind(deviceWithMounts("/dev/block/dm-0 / ext4 ro 0 0\n"));
        assertResult(service.detect(), 1, null);
        assertResult(service.detect(), 2, "ALREADY_LOADED");
    }

    @Test
    public void failedWhenNothingReportedOrLoadFails() throws Exception {
        assertResult(bind(device.getRoot()).detect(), 2, "NO_RESULT");
        IOddService notLoadable = bind(new File(device.getRoot(), "missing"));
        assertResult(notLoadable.detect(), 2, "INVOCATION_FAILED");
        assertResult(notLoadable.detect(), 2, "INVOCATION_FAILED");
        assertNull(NativeCallbacks.getLastMagiskHideStatus());
    }
}
