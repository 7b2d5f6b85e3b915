/*
 * Callback that receives either a whole app-list scan result or one package's scan status.
 */
package com.gallarix.root;

import com.gallarix.core.app_manager.AppListScanResult;

public interface ScanResultListener {

    void onAppListScanResult(AppListScanResult listScanResult);

    void onAppScanResult(String packageName, boolean started);
}
