package com.gallarix.clear;

/**
 * This interface defines jobs that should be executed when we need to clear out the app's data.
 */
public interface ClearJob {
    /**
     * Runs one clear step. The executor logs any Exception this throws and then moves on to the
     * next job.
     */
    void execute();
}
