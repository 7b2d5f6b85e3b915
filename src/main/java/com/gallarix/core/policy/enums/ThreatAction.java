package com.gallarix.core.policy.enums;

/** An action a policy mitigation asks for; unknown names read as NO_OP. */
public enum ThreatAction {
    NO_OP, SHOW_MALWARE_ALERT, REMOVE_MALWARE_ALERT
}
