package com.gallarix.injection;

import androidx.work.ListenableWorker;

import com.gallarix.dagger.Module;

/**
 * The module a WorkComponent is created with: it holds the worker being injected.
 */
@Module
public class WorkerModule {
    private final ListenableWorker worker;

    public WorkerModule(ListenableWorker worker) {
        this.worker = worker;
    }
}
