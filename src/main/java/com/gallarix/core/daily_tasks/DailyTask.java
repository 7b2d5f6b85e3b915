/*
 * Daily unit of work: true means success; false or any throw means failure.
 */
package com.gallarix.core.daily_tasks;

public interface DailyTask {
    boolean doTask() throws Throwable;
}
