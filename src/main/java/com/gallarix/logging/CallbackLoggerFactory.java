package com.gallarix.logging;

import com.gallarix.dagger.internal.Factory;

public final class CallbackLoggerFactory implements Factory<CallbackLogger> {
  @Override
  public CallbackLogger get() {
    return newInstance();
  }

  public static CallbackLoggerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CallbackLogger newInstance() {
    return new CallbackLogger();
  }

  private static final class InstanceHolder {
    private static final CallbackLoggerFactory INSTANCE = new CallbackLoggerFactory();
  }
}
