/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.gallarix.callback;

public interface ThreatCallback {
}
