package com.gallarix.core.common.utils;

import android.util.Pair;

import com.gallarix.core.enums.MitmAttackType;

/**
 * The MITM checks run by MitmDetectionWorker: each gives the attack type found and a detail string.
 */
public interface IMitmUtils {

    Pair<MitmAttackType, String> isToniStark();

    Pair<MitmAttackType, String> isMatthewRosenfeld();

    Pair<MitmAttackType, String> isTeudaStubing();
}
