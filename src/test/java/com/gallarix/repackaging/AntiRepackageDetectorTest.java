package com.gallarix.repackaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.util.Base64;

import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.root.PackageInspector;
import com.gallarix.settings.SdkConfig;
import com.gallarix.testing.PlainTextCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiRepackageDetectorTest {

    /** A self-signed EC certificate; its SHA-256 fingerprint is in SIGNER_FINGERPRINT. */
    private static final String SIGNER_CERT = "MIIBMDCB16ADAgECAghgO9stMHfwQDAKBggqhkjOPQQDAjAMMQowCAYDVQQDEwFhMCAXDTI2MTIxNzA2NTAwNloYDzIxMjYxMTIzMDY1MDA2WjAMMQowCAYDVQQDEwFhMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEtbr40yXty8CbBmkPzHZ0Kr0CWrn2rsfzhPRZ0qUfFtAuImnDJj0V+4qYMuCydpc6dDNxZXauqFrml6kkx7UdEaMhMB8wHQYDVR0OBBYEFJcybp2isQMswQwtgsh5mQdF+P91MAoGCCqGSM49BAMCA0gAMEUCIQD5n+CuoOPsAIShp0kPJFdLO7xj0xFJluMCfgKUjEtrHgIgPRe3iNr5Cn8jLbMvp01TWGNPoCQPxEPFuwYQHrgpfAo=";
    private static final String SIGNER_FINGERPRINT = "90:C8:65:4F:D8:D6:30:87:87:02:F9:08:FD:11:AB:0D:E7:A9:D3:47:9B:82:CE:D2:DA:C2:54:84:94:DD:8F:B2";

    private String collect(String certificateList) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(Base64.decode(SIGNER_CERT, Base64.DEFAULT))};
        SdkConfig config = new SdkConfig(app, app.getSharedPreferences("repackage_test", Context.MODE_PRIVATE), PlainTextCipher.INSTANCE);
        config.setString(SdkConfig.SdkKey.APP_CERTIFICATE_LIST, certificateList);
        List<DeviceProperty> properties = new ArrayList<>();
        new AntiRepackageDetector(app, config, new PackageInspector(app.getPackageManager())).collect(properties);
        assertEquals("AppCertificate", properties.get(0).getKey());
        return properties.get(0).getValue();
    }

    @Test
    public void signerInConfiguredListIsNotRepackaged() {
        assertEquals("false", collect("[\"ffff\", \" " + SIGNER_FINGERPRINT + " \"]"));
    }

    @Test
    public void signerMissingFromConfiguredListIsRepackaged() {
        assertEquals("true", collect("[\"AB:CD:EF\"]"));
    }
}
