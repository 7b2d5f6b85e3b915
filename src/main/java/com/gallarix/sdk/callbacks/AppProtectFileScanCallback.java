package com.gallarix.sdk.callbacks;

import com.gallarix.sdk.AppProtectScanResult;
import com.gallarix.sdk.details.AppProtectFileRisk;

/**
 * Single file scan callback
 */
public interface AppProtectFileScanCallback {

	/**
	 * Once file scan has been completed this method will be invoked.
	 *
	 * @param fileRisk File risk of the scanned file.
	 * @param status   File scan status.
	 */
	void onFileScanCompleted(AppProtectFileRisk fileRisk, AppProtectScanResult.Status status);
}
