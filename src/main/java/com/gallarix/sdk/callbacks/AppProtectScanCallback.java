package com.gallarix.sdk.callbacks;

import com.gallarix.sdk.AppProtectScanResult;

import java.util.List;

/**
 * Used for full scans; single-file scans use AppProtectFileScanCallback.
 */
public interface AppProtectScanCallback {

	/**
	 * Once full scan has been completed this method will be invoked.
	 *
	 * @param scanResult Full scan result.
	 */
	void onScanCompleted(List<AppProtectScanResult> scanResult);
}
