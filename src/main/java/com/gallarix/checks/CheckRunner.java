package com.gallarix.checks;

/**
 * The core component's entry for the device checks; no caller uses it beyond the component.
 */
public class CheckRunner {
}
