/*
 * Builds PolicyThreatDetector instances for the injection graph from five providers: the
 * mitigation DAO, the group DAO, the threat repository, the SecurityChecker and the SdkConfig.
 * create() only stores the providers. Each get() pulls one value from each provider and passes
 * them to the static newPolicyThreatDetector, which calls the @Inject constructor directly. No
 * null check is needed here, unlike the module factories, because a constructor cannot return
 * null.
 */
package com.gallarix.policy.threat;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.database.PolicyGroupDao;
import com.gallarix.database.PolicyMitigationDao;
import com.gallarix.root.SecurityChecker;
import com.gallarix.settings.SdkConfig;
import com.gallarix.threats2.ThreatRepository;

import javax.inject.Provider;

public final class PolicyThreatDetectorFactory implements Factory<PolicyThreatDetector> {
  private final Provider<PolicyMitigationDao> mitigationDaoProvider;

  private final Provider<PolicyGroupDao> groupDaoProvider;

  private final Provider<ThreatRepository> malwareDetectionProvider;

  private final Provider<SecurityChecker> utilsProvider;

  private final Provider<SdkConfig> sdkPersistenceProvider;

  public PolicyThreatDetectorFactory(
      Provider<PolicyMitigationDao> policyMitigationModelDaoProvider,
      Provider<PolicyGroupDao> policyGroupModelDaoProvider,
      Provider<ThreatRepository> malwareDetectionProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<SdkConfig> sdkPersistenceManagerProvider) {
    this.mitigationDaoProvider = policyMitigationModelDaoProvider;
    this.groupDaoProvider = policyGroupModelDaoProvider;
    this.malwareDetectionProvider = malwareDetectionProvider;
    this.utilsProvider = utilsProvider;
    this.sdkPersistenceProvider = sdkPersistenceManagerProvider;
  }

  @Override
  public PolicyThreatDetector get() {
    // Every call resolves all five providers again and constructs a new detector, so this factory
    // on its own never hands out the same detector twice.
    return newPolicyThreatDetector(
        mitigationDaoProvider.get(),
        groupDaoProvider.get(),
        malwareDetectionProvider.get(),
        utilsProvider.get(),
        sdkPersistenceProvider.get());
  }

  public static PolicyThreatDetectorFactory create(
      Provider<PolicyMitigationDao> policyMitigationModelDaoProvider,
      Provider<PolicyGroupDao> policyGroupModelDaoProvider,
      Provider<ThreatRepository> malwareDetectionProvider,
      Provider<SecurityChecker> utilsProvider,
      Provider<SdkConfig> sdkPersistenceManagerProvider) {
    return new PolicyThreatDetectorFactory(
        policyMitigationModelDaoProvider,
        policyGroupModelDaoProvider,
        malwareDetectionProvider,
        utilsProvider,
        sdkPersistenceManagerProvider);
  }

  /**
   * The argument order must match the constructor's. The mitigation DAO, threat repository and
   * checker go to the base class, while the group DAO and the config stay in the detector.
   */
  public static PolicyThreatDetector newPolicyThreatDetector(
      PolicyMitigationDao policyMitigationModelDao,
      PolicyGroupDao policyGroupModelDao,
      ThreatRepository malwareDetection,
      SecurityChecker utils,
      SdkConfig sdkPersistenceManager) {
    return new PolicyThreatDetector(
        policyMitigationModelDao,
        policyGroupModelDao,
        malwareDetection,
        utils,
        sdkPersistenceManager);
  }
}
