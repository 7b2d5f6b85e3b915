/*
 * Decides whether a keep-alive is due and sends it. scheduleKeepAlive compares the stored grace
 * period with the time since the last recorded send, and enqueues a one-time SdkKeepAliveWorker
 * that requires a connected network. sendKeepAlive makes the server call and stores the send time
 * only on success, and that timestamp is what later scheduleKeepAlive calls measure from.
 */
package com.gallarix.keepalive;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import com.gallarix.log.Log2;
import com.gallarix.server.client.ClientApiMethodUtil;
import com.gallarix.settings.SdkConfig;
import com.gallarix.sdk.keepalive.SdkKeepAliveWorker;
import com.gallarix.work.WorkScheduler;

import javax.inject.Inject;

public class KeepAliveScheduler {

    private final WorkScheduler workManager;
    private final ClientApiMethodUtil clientApiMethodUtil;
    private final SdkConfig persistenceManager;

    @Inject
    public KeepAliveScheduler(WorkScheduler workManager, ClientApiMethodUtil clientApiMethodUtil,
                              final SdkConfig persistenceManager) {
        this.workManager = workManager;
        this.clientApiMethodUtil = clientApiMethodUtil;
        this.persistenceManager = persistenceManager;
    }

    // we schedule single keep alive worker with a network constraint, if no keep alive was sent yet
    // or the grace period since the last one has passed.
    public void scheduleKeepAlive() {

        long grace = persistenceManager.getLong(SdkConfig.TimestampKey.KEEP_ALIVE_GRACE);
        long lastKeepAlive = persistenceManager.getLong(SdkConfig.TimestampKey.LAST_KEEP_ALIVE_SENT);
        // An unchanged default value means no send has ever been recorded, so scheduling goes
        // ahead whatever the elapsed time.
        boolean isFirstKeepAlive = (lastKeepAlive == SdkConfig.TimestampKey.LAST_KEEP_ALIVE_SENT.getDefault());
        long timeFromLastKeepAlive = System.currentTimeMillis() - lastKeepAlive;

        Log2.info("Scheduling single keep alive job if needed [grace=" + grace + ", isFirstKeepAlive=" +
                isFirstKeepAlive + ", timeSinceLastKeepAlive=" + timeFromLastKeepAlive + "]");

        // For example, with a grace of 3600000 ms and a last send 4000000 ms ago, a job is
        // enqueued; at exactly 3600000 ms it is not, since the comparison is strict.
        if(isFirstKeepAlive || (timeFromLastKeepAlive > grace)) {
            Log2.info("Need to schedule single keep alive job");

            OneTimeWorkRequest keepAliveReq =
                    workManager.oneTimeWorkBuilder(SdkKeepAliveWorker.class)
                            .setConstraints(new Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .build())
                            .build();

            // With ExistingWorkPolicy.KEEP, WorkManager leaves already enqueued work of the same
            // unique name in place and drops the new request, which prevents repeated calls from
            // stacking jobs.
            workManager.scheduleOneTimeWork(keepAliveReq, ExistingWorkPolicy.KEEP);
        }
    }

    public void sendKeepAlive() {

        Log2.info("Sending keep alive request");
        try {
            clientApiMethodUtil.sendKeepAlive();

            // update LAST_KEEP_ALIVE_SENT
            persistenceManager.setLong(SdkConfig.TimestampKey.LAST_KEEP_ALIVE_SENT, System.currentTimeMillis());
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller never sees them. The last-sent time
            // is left unchanged, which means a later scheduleKeepAlive still finds the grace
            // period elapsed.
            Log2.error("Keep alive request failed", e);
        }
    }
}
