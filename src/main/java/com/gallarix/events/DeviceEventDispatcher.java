/*
 * Keeps a set of DeviceEventListener objects and fans device events out to them. Callers register
 * through addListener, and dispatchEvent or dispatchComponentsChanged then call every registered
 * listener in turn. The listener set is the only state the methods here share. Each method that
 * reads or changes the set holds the set's own monitor, so registration and dispatch from
 * different threads never interleave. The constructor only stores the injected collaborators, and
 * reportEvent and getDeviceId carry no behaviour.
 */
package com.gallarix.events;

import android.content.Context;

import com.gallarix.appscan2.AppListProcessorManager;
import com.gallarix.clear.ClearJobExecutor;
import com.gallarix.core.daily_tasks.DailyTasksScheduler;
import com.gallarix.core.policy.OddApiClient;
import com.gallarix.deviceproperties.DevicePropertiesScheduler;
import com.gallarix.log.Log2;
import com.gallarix.network.NetworkChangeListener;
import com.gallarix.network2.MitmDetectorBase;
import com.gallarix.odd.PolicyDownloadScheduler;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.root.SecurityChecker;
import com.gallarix.threats2.ThreatRepository;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public class DeviceEventDispatcher implements DeviceEventSource {

    private final Object      lock      = new Object();
    /**
     * A HashSet, so adding the same listener twice keeps one entry and that listener is notified
     * once per event. Iteration order, and so the order of listener calls, is unspecified.
     */
    private final Set<DeviceEventListener> listeners = new HashSet<>();
    protected final Context                 context;
    private final   ConfigPersistenceManager persistenceManager;
    protected final AppListProcessorManager  appListProcessorManager;
    protected final DevicePropertiesScheduler    deviceInfoManager;
    protected final SecurityChecker          utils;
    protected final PolicyDownloadScheduler policyDownloadScheduler;
    protected final OddApiClient                 policyApi;
    protected final MitmDetectorBase        wifiMitmManager;
    protected final RootDetectionManager     rootDetectionManager;
    private final   ClearJobExecutor    clearDataManager;
    protected final ThreatRepository malwareDetection;
    private final   DailyTasksScheduler  dailyTasksScheduler;
    private final Provider<NetworkChangeListener> connectivityMonitor;

    /**
     * The network listener arrives as a Provider, so it is held unresolved rather than created
     * when the dispatcher is constructed.
     */
    @Inject
    public DeviceEventDispatcher(Context context, ConfigPersistenceManager persistenceManager,
                                 AppListProcessorManager appListProcessorManager,
                                 DevicePropertiesScheduler deviceInfoManager,
                                 SecurityChecker utils,
                                 PolicyDownloadScheduler policyDownloadScheduler,
                                 OddApiClient ODDApi,
                                 MitmDetectorBase wifiMitmManager,
                                 RootDetectionManager rootDetectionManager,
                                 ClearJobExecutor clearDataManager,
                                 ThreatRepository malwareDetection,
                                 DailyTasksScheduler dailyTasksScheduler,
                                 Provider<NetworkChangeListener> connectivityMonitor) {
        this.context = context;
        this.persistenceManager = persistenceManager;
        this.appListProcessorManager = appListProcessorManager;
        this.deviceInfoManager = deviceInfoManager;
        this.utils = utils;
        this.policyDownloadScheduler = policyDownloadScheduler;
        this.policyApi = ODDApi;
        this.wifiMitmManager = wifiMitmManager;
        this.rootDetectionManager = rootDetectionManager;
        this.clearDataManager = clearDataManager;
        this.malwareDetection = malwareDetection;
        this.dailyTasksScheduler = dailyTasksScheduler;
        this.connectivityMonitor = connectivityMonitor;
    }

    @Override
    public void addListener(final DeviceEventListener listener) {
        // This is the same monitor that dispatch holds, so a listener added from another thread
        // during a dispatch waits until that dispatch finishes.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(final DeviceEventListener listener) {
        // Removing a listener that was never added leaves the set unchanged.
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
    
    @Override
    public void dispatchEvent(Event event) {
        // The lock is held across every listener call, so a slow listener delays registration and
        // any other dispatch.
        synchronized (listeners) {
            for (DeviceEventListener listener : listeners) {
                // Each call is guarded separately: an Exception from one listener is logged and
                // the remaining listeners are still called. An Error is not caught and ends the
                // loop.
                try {
                    listener.onEvent(event);
                } catch (Exception e) {
                    Log2.error("Failed to invoke listener", e);
                }
            }
        }

    }

    @Override
    public void notifyAuthorizationFailed() {
        Log2.info("onAuthorizationFailed");
        // Goes through dispatchEvent, so listener failures are handled the same way as for any
        // other event.
        dispatchEvent(Event.AUTHORIZATION_FAILED);
    }
    @Override
    public void dispatchComponentsChanged(boolean activatedComponents, Set<String> changesSet) {
        // Uses the same locking and per-listener error handling as dispatchEvent. The same Set
        // instance is passed to every listener.
        synchronized (listeners) {
            for (DeviceEventListener listener : listeners) {
                try {
                    listener.onComponentsChanged(activatedComponents, changesSet);
                } catch (Exception e) {
                    Log2.error("Failed to invoke listener", e);
                }
            }
        }
    }
    @Override
    public void notifyConfigurationFailed() {
        // Unlike notifyAuthorizationFailed, this sends its event without writing a log entry
        // first.
        dispatchEvent(Event.DEVICE_CONFIGURATION_FAILED);
    }
    @Override
    public void reportEvent(String event, String extra) {
        //do nothing
    }

    /**
     * Callers always receive null from this implementation.
     */
    @Override
    public String getDeviceId() {
        //do nothing
        return null;
    }
    

}
