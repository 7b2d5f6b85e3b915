package com.gallarix.core.common.utils;

import android.util.Pair;

import com.gallarix.core.enums.RootDetectionType;

import java.util.List;

/**
 * Root checks loaded from the detection library; each writes its findings into the RootStatus.
 */
public interface IRootDetection {

    Pair<RootDetectionType, String> runSuCheck(RootStatus rootStatus);

    void runMagiskHideCheck(RootStatus rootStatus);

    void runDmCheck(RootStatus rootStatus);

    void runRwCheck(RootStatus rootStatus);

    void runSocketCheck(RootStatus rootStatus);

    void runPropertyCheck(RootStatus rootStatus);

    void runStatistics(RootStatus rootStatus);

    /**
     * @return a non-empty description when an unofficial ROM is found
     */
    String runUnofficialRomCheck(List<String> officialRomFilesystemIdList, List<String> unofficialRomPackageList);
}
