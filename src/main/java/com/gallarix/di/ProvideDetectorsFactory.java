/*
 * Forwards ten device checks to AppModule.provideDetectors and runs the resulting collector list
 * through checkNotNull before returning it.
 */
package com.gallarix.di;

import com.gallarix.checks.AdbEnabledCheck;
import com.gallarix.checks.AudioCodecCheck;
import com.gallarix.checks.DataEncryptionCheck;
import com.gallarix.checks.DeveloperModeCheck;
import com.gallarix.checks.HeartbleedCheck;
import com.gallarix.checks.NonMarketAppsCheck;
import com.gallarix.checks.ScreenLockCheck;
import com.gallarix.checks.SecurityPatchCheck;
import com.gallarix.checks.SelinuxCheck;
import com.gallarix.dagger.internal.Preconditions;
import com.gallarix.properties.DevicePropertyCollector;
import com.gallarix.repackaging.AntiRepackageDetector;

import java.util.List;

public final class ProvideDetectorsFactory {

  public static List<DevicePropertyCollector> proxyProvideDetectors(
      AppModule instance,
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
    // Arguments pass through in the order they arrive, and provideDetectors adds them in that
    // order. The list therefore runs from the ADB check through the non-market-apps, developer
    // mode, Heartbleed, encryption, screen lock, SELinux, security patch and repackaging checks to
    // the audio codec check. Every parameter has a distinct type, so a misplaced argument fails to
    // compile rather than reordering the list.
    return Preconditions.checkNotNull(
        instance.provideDetectors(
            adbEnabledDetector,
            installNonMarketAppsDetector,
            developerModeDetector,
            heartbleedDetector,
            dataEncryptedDetector,
            screenLockDetector,
            seLinuxEnforcingDetector,
            securityPatchDetector,
            antiRepackageDetector,
            audioCodecDetector),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
