/*
 * Base type for the device-info sections: buildReport asks the subclass for its data map, then
 * wraps that map, the subclass's section name and the caller's source string in an Indicator.
 */
package com.gallarix.deviceinfo;

import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.indicator2.Indicator;

import java.util.Map;

public abstract class DeviceInfoCollector {

    /**
     * Final, so every subclass reports through the same collect-then-wrap order.
     */
    public final Indicator buildReport(String source, AppBasicInfo basicInfo) {

        Map<String, Object> infoMap = collectInfo(basicInfo);

        return new Indicator(getSectionName(), infoMap, source);

    }

    public abstract String getSectionName();

    public abstract Map<String, Object> collectInfo(AppBasicInfo basicInfo);
}
