/*
 * Factory for the dependency-free InstallationPathInfo: a single shared factory, but a new
 * collector on every get() or newInstance call.
 */
package com.gallarix.deviceinfo;

import com.gallarix.dagger.internal.Factory;

public final class InstallationPathInfoFactory implements Factory<InstallationPathInfo> {
  /**
   * The holder class is initialized only on the first getInstance call, and class initialization
   * runs once, so INSTANCE is created lazily and only once.
   */
  private static final class SingletonHolder {
    private static final InstallationPathInfoFactory INSTANCE = new InstallationPathInfoFactory();
  }

  @Override
  public InstallationPathInfo get() {
    return newInstance();
  }

  public static InstallationPathInfoFactory getInstance() {
    return InstallationPathInfoFactory.SingletonHolder.INSTANCE;
  }

  public static InstallationPathInfo newInstance() {
    return new InstallationPathInfo();
  }
}
