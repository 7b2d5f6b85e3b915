package com.gallarix.core.common.utils;

/**
 * Helpers handed to the root detection library (see CoreModule.provideRootDetection).
 */
public interface ICommonUtils {

    String sha256(String text);
}
