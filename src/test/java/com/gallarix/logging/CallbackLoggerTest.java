package com.gallarix.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.sdk.callbacks.AppProtectLoggerCallback.LogLevel;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class CallbackLoggerTest {

    @Test
    public void sdkLogsReachHostCallbackWithLevelUntilLoggingIsDisabled() {
        List<String> received = new ArrayList<>();
        CallbackLogger logger = new CallbackLogger();
        logger.setCallback((level, message) -> received.add(level + " " + message));
        LogManager.addLoggers(logger);

        Log2.error(LogTag.SDK, "e1");
        Log2.warning(LogTag.SDK, "w1");
        Log2.info(LogTag.SDK, "i1");
        assertEquals(3, received.size());
        assertTrue(received.get(0).startsWith(LogLevel.ERROR.name()) && received.get(0).endsWith("e1"));
        assertTrue(received.get(1).startsWith(LogLevel.WARNING.name()) && received.get(1).endsWith("w1"));
        assertTrue(received.get(2).startsWith(LogLevel.INFO.name()) && received.get(2).endsWith("i1"));

        // RootDetectionWorker turns logging off once the device is found rooted.
        LogManager.disable();
        Log2.error(LogTag.SDK, "after");
        assertEquals(3, received.size());
    }
}
