package com.gallarix.threatfactors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.gallarix.core.model.policy.AppThreatFactors;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.settings.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppThreatFactorsUtilsTest {

    private SdkConfig config;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        config = new SdkConfig(context, context.getSharedPreferences("tf_test", Context.MODE_PRIVATE), null);
    }

    @Test
    public void serverFactorsAreCachedForTheTtlAndSurviveARebuild() {
        config.setInt(ConfigPersistenceManager.IntConfigKey.APP_TF_CACHE_TTL_MIN, 10);
        AppThreatFactorsUtils utils = new AppThreatFactorsUtils(config);
        utils.saveThreatFactors(new AppThreatFactorsDetails("h1", "SMS,ROOT"), "a.b", 1000L, true);
        utils.saveThreatFactors(new AppThreatFactorsDetails("h2", "ADS"), "c.d", 1000L, false);

        utils.reset();
        utils.rebuild();
        AppThreatFactors cached = utils.getCachedFactors("h1");
        assertEquals(1000L + TimeUnit.MINUTES.toMillis(10), cached.getValidUntil());
        assertEquals("[SMS, ROOT]", java.util.Arrays.toString(utils.toDetails(cached).getThreatFactors()));
        // a synced (not cached) result is only stored
        assertNull(utils.getCachedFactors("h2"));
        assertNotNull(utils.getStoredFactors("h2"));

        // the installed list keeps only its own apps in the server cache
        utils.invalidateCache(Collections.singleton("h2"));
        assertNull(new AppThreatFactorsUtils(config).getCachedFactors("h1"));
    }

    @Test
    public void newYaraRulesDropOnlyOnDeviceResults() {
        AppThreatFactorsUtils utils = new AppThreatFactorsUtils(config);
        utils.saveThreatFactors(new AppThreatFactorsDetails("local", "YARA_HIT"), "e.f");
        utils.saveThreatFactors(new AppThreatFactorsDetails("server", "ADS"), "g.h", 5L, false);

        utils.reloadYaraRules();

        assertNull(utils.getStoredFactors("local"));
        assertNotNull(new AppThreatFactorsUtils(config).getStoredFactors("server"));
        assertNull(new AppThreatFactorsUtils(config).getStoredFactors("local"));
    }
}
