/*
 * Concrete, injectable form of MitmDetectorBase that adds no behaviour of its own. Its constructor
 * forwards all five dependencies unchanged, so scheduling, grace-period and reporting logic all
 * live in the base class.
 */
package com.gallarix.network2;

import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.work.WorkScheduler;

import javax.inject.Inject;

public class MitmDetector extends MitmDetectorBase {

    @Inject
    public MitmDetector(ConfigPersistenceManager configPersistenceManager,
                        DevicePropertiesScheduler deviceInfoManager,
                        NetworkUtils networkUtils,
                        WorkScheduler workManagerAdapter,
                        SecurityChecker utils) {
        super(configPersistenceManager, deviceInfoManager, networkUtils, workManagerAdapter, utils);
    }
}
