package com.gallarix.injection;

import com.gallarix.core.app_processor.AppListProcessorWorker;
import com.gallarix.core.daily_tasks.DailyTasksWorker;
import com.gallarix.core.device.properties.DevicePropertiesWorker;
import com.gallarix.core.mitm.MitmDetectionWorker;
import com.gallarix.core.root.RootDetectionWorker;

/**
 * Injects the core workers' fields. BaseCoreWorker gets one from the core component for each
 * worker it creates.
 */
public interface WorkComponent {
    void inject(MitmDetectionWorker worker);

    void inject(DevicePropertiesWorker worker);

    void inject(RootDetectionWorker worker);

    void inject(AppListProcessorWorker worker);

    void inject(DailyTasksWorker worker);
}
