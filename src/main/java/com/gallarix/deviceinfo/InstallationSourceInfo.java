/*
 * Reports which package installed the app. When AppScanner also returns that installer package, it
 * adds the installer's app ID and certificate SHA-1 thumbprints. collectInfo always writes
 * installation_method and calls addInstallerDetails only for a non-blank installer name, which
 * puts the optional keys into the same map.
 */
package com.gallarix.deviceinfo;

import com.gallarix.appscan.AppScanner;
import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.core.shared.model.CertDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public final class InstallationSourceInfo extends DeviceInfoCollector {
  private final AppScanner appListRepository;

  @Inject
  public InstallationSourceInfo(AppScanner appListRepository) {
    this.appListRepository = appListRepository;
  }

  public String getSectionName() {
    return "INSTALLATION_SOURCE";
  }

  public Map<String, Object> collectInfo(AppBasicInfo appBasicInfo) {

    String installerPackage = appBasicInfo.getInstaller();

    Map<String, Object> details = new HashMap();
    // A whitespace-only installer name is treated like null and reported as an empty string; a
    // non-blank name is stored as given, without trimming.
    if (installerPackage != null && !installerPackage.trim().isEmpty()) {
      addInstallerDetails(installerPackage, details);
    } else {
      installerPackage = "";
    }
    details.put("installation_method", installerPackage);
    return details;
  }

  /**
   * Writes into the caller's map. An installer that AppScanner does not return adds nothing. One
   * without fingerprints adds only its getAppID value under sha256. Thumbprints keep the order of
   * getFingerprints, so two certificates give a two-element list under cert_thumprint.
   */
  private void addInstallerDetails(String installerPackage, Map<String, Object> details) {

    AppBasicInfo installerPackageInfo = this.appListRepository.getAppByPackageName(installerPackage);
    if (installerPackageInfo != null) {
      details.put("sha256", installerPackageInfo.getAppID());
      List<CertDetails> certDetails = installerPackageInfo.getFingerprints();
      if (CollectionUtils.isNotEmpty(certDetails)) {
        List<String> certThumbprint = new ArrayList();

        Iterator iterator = certDetails.iterator();

        while (iterator.hasNext()) {
          CertDetails cert = (CertDetails) iterator.next();
          certThumbprint.add(cert.getSha1Thumbprint());
        }

        details.put("cert_thumprint", certThumbprint);
      }
    }
  }
}
