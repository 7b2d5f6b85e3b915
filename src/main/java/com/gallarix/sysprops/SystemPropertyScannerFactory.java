/*
 * Supplies SystemPropertyScanner instances through one lazily created factory instance. Each get()
 * call constructs a new scanner, and that constructor rebuilds its attribute table every time.
 */
package com.gallarix.sysprops;

import com.gallarix.dagger.internal.Factory;

public final class SystemPropertyScannerFactory implements Factory<SystemPropertyScanner> {
  private static final class SystemPropertyScannerHolder {
    private static final SystemPropertyScannerFactory INSTANCE = new SystemPropertyScannerFactory();
  }

  public static SystemPropertyScannerFactory getInstance() {
    return SystemPropertyScannerHolder.INSTANCE;
  }

  public static SystemPropertyScanner newScanner() {
    return new SystemPropertyScanner();
  }

  @Override
  public SystemPropertyScanner get() {
    return newScanner();
  }
}
