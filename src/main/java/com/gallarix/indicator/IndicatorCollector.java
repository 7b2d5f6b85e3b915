/*
 * Gathers one Indicator from each of five device-info collectors, held in the order the
 * constructor adds them: setup times, installation path, installation source, locale and device
 * properties. collectInfo reads the version from SecurityChecker once and passes it, with the app
 * info, to each collector. The reports come back in that same order.
 */
package com.gallarix.indicator;

import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.deviceinfo.AppSetupTimesInfo;
import com.gallarix.deviceinfo.DeviceInfoCollector;
import com.gallarix.deviceinfo.DevicePropertiesInfo;
import com.gallarix.deviceinfo.InstallationPathInfo;
import com.gallarix.deviceinfo.InstallationSourceInfo;
import com.gallarix.deviceinfo.LocaleInfo;
import com.gallarix.indicator2.Indicator;
import com.gallarix.root.SecurityChecker;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class IndicatorCollector {
    private final SecurityChecker utils;
    private final List<DeviceInfoCollector> collectors;

    /**
     * Package-private, so instances come from injection or from the factory in this package.
     */
    @Inject
    IndicatorCollector(SecurityChecker utils,
                       AppSetupTimesInfo appSetupTimesIndicatorGenerator,
                       InstallationPathInfo installationPathIndicatorGenerator,
                       InstallationSourceInfo installationSourceIndicatorGenerator,
                       LocaleInfo deviceLocaleIndicatorGenerator,
                       DevicePropertiesInfo devicePropertiesIndicatorGenerator) {
        this.utils = utils;

        this.collectors = new ArrayList<>();
        this.collectors.add(appSetupTimesIndicatorGenerator);
        this.collectors.add(installationPathIndicatorGenerator);
        this.collectors.add(installationSourceIndicatorGenerator);
        this.collectors.add(deviceLocaleIndicatorGenerator);
        this.collectors.add(devicePropertiesIndicatorGenerator);
    }

    public List<Indicator> collectInfo(AppBasicInfo appBasicInfo) {
        List<Indicator> indicators = new ArrayList<>();
        // Read once per call, so every indicator in one result gets the same version string.
        String appVersion = utils.getVersion();

        // generate all indicators
        for (DeviceInfoCollector collector : this.collectors) {
            // Whatever the collector returns is added as is, including null; the list always holds
            // five entries.
            indicators.add(collector.buildReport(appVersion, appBasicInfo));
        }

        return indicators;
    }
}
