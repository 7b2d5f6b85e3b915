package com.gallarix.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.gallarix.applist.HostUserAgentProvider;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.components.receivers.ApkUpdateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The package-change receiver: registered at run time for a target of API 26+, else its manifest component is enabled. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateRegistrarTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final SecurityChecker checker = new HostUserAgentProvider(context, null, null, null, new CommonUtils(context), null);
    private final Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED);
    private final ComponentName component = new ComponentName(context, ApkUpdateReceiver.class);

    private void target(int sdk) {
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.targetSdkVersion = sdk;
    }

    @Test
    public void target26RegistersAtRunTimeOlderTargetsEnableTheComponent() {
        target(25);
        ApkUpdateRegistrar.registerApkReceiver(context, checker);
        assertFalse(Shadows.shadowOf(context).hasReceiverForIntent(added));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(component));

        target(26);
        ApkUpdateRegistrar.registerApkReceiver(context, checker);
        assertTrue(Shadows.shadowOf(context).hasReceiverForIntent(added));
        ApkUpdateRegistrar.unregisterApkReceiver(context, checker);
        assertFalse(Shadows.shadowOf(context).hasReceiverForIntent(added));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(component));
    }
}
