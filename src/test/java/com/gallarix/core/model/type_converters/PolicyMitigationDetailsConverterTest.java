package com.gallarix.core.model.type_converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarix.core.model.policy.details.PolicyAppDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyDetailsFinding;
import com.gallarix.core.model.policy.details.PolicyDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyMitigationDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PolicyMitigationDetailsConverterTest {

    @Test
    public void appMetadataComesBackAsAppMetadata() {
        PolicyMitigationDetails details = new PolicyMitigationDetails(
                new PolicyAppDetailsMetadata("Bad App", "com.bad", "abc123", "/data/app/bad.apk"),
                Collections.singletonList(new PolicyDetailsFinding("g1", Arrays.asList("TF_A", "TF_B"))));

        PolicyMitigationDetails back = PolicyMitigationDetailsConverter.toPolicyMitigationDetails(
                PolicyMitigationDetailsConverter.toString(details));

        assertTrue(back.getMetadata() instanceof PolicyAppDetailsMetadata);
        PolicyAppDetailsMetadata app = (PolicyAppDetailsMetadata) back.getMetadata();
        assertEquals("app", app.getType());
        assertEquals("com.bad", app.packageName);
        assertEquals("/data/app/bad.apk", app.path);
        assertEquals(Arrays.asList("TF_A", "TF_B"), back.getFindings().get(0).mThreatFactors);
    }

    @Test
    public void otherMetadataStaysPlain() {
        PolicyMitigationDetails back = PolicyMitigationDetailsConverter.toPolicyMitigationDetails(
                PolicyMitigationDetailsConverter.toString(new PolicyMitigationDetails(
                        new PolicyDetailsMetadata("root"), Collections.emptyList())));

        assertFalse(back.getMetadata() instanceof PolicyAppDetailsMetadata);
        assertEquals("root", back.getMetadata().getType());
    }
}
