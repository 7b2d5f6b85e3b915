/*
 * Runs root detection as a background work item, once the dex loader reports the dex is loaded. It
 * collects device properties through the injected adapter and looks up stored rows for the same
 * keys. The collected list and those rows go to computeChangedProperties; the result is sent only
 * when non-empty, and checkPropertiesPolicy runs on it either way. A static lock keeps runs one at
 * a time. A Root event is recorded at the start of a run and reset at the end. A rooted result
 * disables logging and resets the connectivity listener.
 */
package com.gallarix.core.root;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.core.device.properties.BasePropertiesWorker;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.core.model.DevicePropertyModel;
import com.gallarix.database.DevicePropertyDao;
import com.gallarix.dexloader.DexLoader;
import com.gallarix.events2.EventRecorder;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.logging.LogManager;
import com.gallarix.network2.ConnectivityListener;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.rootdetection.RootDetector;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

public class RootDetectionWorker extends BasePropertiesWorker {

    @Inject
    Provider<IRootDetection> rootDetectionProvider;

    @Inject
    RootDetectionManager rootDetectionManager;

    @Inject
    RootDetector rootDetector;

    @Inject
    EventRecorder workingIndicatorManager;

    @Inject
    DevicePropertyDao devicePropertyModelDao;

    @Inject
    ConnectivityListener realTimeReportUtils;

    @Inject
    DexLoader dexLoader;

    /**
     * Injection happens in the constructor, so the injected fields are set before executeWork can
     * run.
     */
    public RootDetectionWorker(Context context, WorkerParameters params) {
        super(context, params);
        createComponent().inject(this);
    }

    /**
     * Returns success even when the dex is not loaded or a step throws, so WorkManager does not
     * retry the run. Failures are only logged.
     */
    @Override
    public ListenableWorker.Result executeWork(Data inputData) {
        // Only one detection run at a time
        synchronized (lock) {
            try {
                if (dexLoader.ensureDexLoaded()) {
                    runDetection();
                }
                else {
                    Log2.warning(LogTag.ROOT_DETECTION, "dex is not loaded");
                }
            }
            catch (Exception e) {
                Log2.error(LogTag.ROOT_DETECTION, "Got the following error when retry sending properties list message to server", e);
            }

            return ListenableWorker.Result.success();
        }
    }

    @Override
    public String getSourceName() {
        return SOURCE_NAME;
    }

    private static final String SOURCE_NAME = "RootProps";

    /**
     * Static, so one lock is shared by every instance of this worker in the process.
     */
    private static final Object lock = new Object();

    private void runDetection() {
        workingIndicatorManager.recordEvent(EventRecorder.EventCategory.Root);
        List<DeviceProperty> collectedProps = new ArrayList<>();
        collectProperties(collectedProps);
        List<String> propsNameList = new ArrayList<>();
        for (DeviceProperty prop : collectedProps) {
            propsNameList.add(prop.getKey());
        }
        // Starts as an empty list, so if the query throws, the comparison below still runs against
        // no stored rows.
        List<DevicePropertyModel> currentPropsInDB = new ArrayList<>();
        try {
            currentPropsInDB = devicePropertyModelDao.getByKeys(propsNameList);
        }
        catch (Exception ex) {
            Log2.warning(LogTag.ROOT_DETECTION, "Unable to select properties from DB", ex);
        }

        List<DeviceProperty> diff = computeChangedProperties(
                collectedProps, currentPropsInDB);
        if (CollectionUtils.isNotEmpty(diff)) {
            sendProperties(diff);
        }
        else {
            Log2.info(LogTag.ROOT_DETECTION, "No new device properties added [R]");
        }
        // Runs even when the diff is empty, unlike sendProperties.
        checkPropertiesPolicy(diff);

        workingIndicatorManager.resetEvent(EventRecorder.EventCategory.Root);
    }

    private void collectProperties(List<DeviceProperty> props) {
        // A null adapter leaves props empty, so the run goes on with an empty key list.
        IRootDetection rootAdapterLocal = rootDetectionProvider.get();
        if (rootAdapterLocal == null) {
            Log2.warning(LogTag.ROOT_DETECTION, "Lib or class R are not loaded yet");
            return;
        }
        rootDetector.runRootDetection(props, rootAdapterLocal);
        // Checked only after runRootDetection has filled props.
        if (rootDetectionManager.isDeviceRooted()) {
            LogManager.disable();
            realTimeReportUtils.onReset();
        }
    }
}
