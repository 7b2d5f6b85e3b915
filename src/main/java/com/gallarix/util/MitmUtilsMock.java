/*
 * IMitmUtils implementation whose three checks each report MitmAttackType.NONE with a null detail
 * string. getInstance logs a warning on every call and returns the eagerly created static
 * instance; if that field were null, it would return a new instance without storing it.
 */
package com.gallarix.util;

import android.util.Pair;

import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.enums.MitmAttackType;
import com.gallarix.log.Log2;

public class MitmUtilsMock implements IMitmUtils {
    private static IMitmUtils instance = new MitmUtilsMock();

    /**
     * Logs before the null check, so a warning is written on every lookup.
     */
    public static synchronized IMitmUtils getInstance() {
        Log2.warning("Using Mitm mock!");

        if (instance == null) {
            return new MitmUtilsMock();
        } else {
            return instance;
        }
    }


    private MitmUtilsMock(){

    }

    @Override
    public Pair<MitmAttackType, String> isToniStark() {
        return Pair.create(MitmAttackType.NONE, null);
    }

    @Override
    public Pair<MitmAttackType, String> isMatthewRosenfeld() {
        return Pair.create(MitmAttackType.NONE, null);
    }

    @Override
    public Pair<MitmAttackType, String> isTeudaStubing() {
        return Pair.create(MitmAttackType.NONE, null);
    }

}
