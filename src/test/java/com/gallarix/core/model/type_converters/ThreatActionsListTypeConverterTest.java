package com.gallarix.core.model.type_converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallarix.core.policy.enums.ThreatAction;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class ThreatActionsListTypeConverterTest {
    @Test
    public void storedListReadsBackAndUnknownActionsBecomeNoOp() {
        ArrayList<ThreatAction> actions = new ArrayList<>(
                Arrays.asList(ThreatAction.SHOW_MALWARE_ALERT, ThreatAction.REMOVE_MALWARE_ALERT));
        String stored = ThreatActionsListTypeConverter.threatActionListToString(actions);
        assertEquals(actions, ThreatActionsListTypeConverter.stringToThreatActionList(stored));

        assertEquals(Arrays.asList(ThreatAction.NO_OP, ThreatAction.SHOW_MALWARE_ALERT),
                ThreatActionsListTypeConverter.stringToThreatActionList("[\"WIPE\",\"SHOW_MALWARE_ALERT\"]"));
        assertNull(ThreatActionsListTypeConverter.stringToThreatActionList(null));
    }
}
