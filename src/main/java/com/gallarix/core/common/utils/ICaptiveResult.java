package com.gallarix.core.common.utils;

import java.util.ArrayList;

/**
 * Result of a captive-portal check (see NetworkUtils.isCaptive).
 */
public interface ICaptiveResult {
    String getPageContent();

    ArrayList<String> getRedirectUrls();

    boolean isCaptive();

    boolean isNetworkError();

    boolean isTampered();

    void setPageContent(String content);

    void setRedirectUrls(ArrayList<String> redirectUrls);
}
