package com.gallarix.di;

import com.gallarix.dagger.Component;
import com.gallarix.injection.AppSubcomponent;
import com.gallarix.sdk.AppProtectSdk;
import com.gallarix.injection.WorkerModule;

/**
 * Root graph built from AppModule plus the objects exposed by the com.gallarix.di3.AppComponent
 * dependency.
 */
@Component(
        modules = {AppModule.class},
        dependencies = {com.gallarix.di3.AppComponent.class})
public interface AppComponent {

    // Each WorkerModule passed in gives a new worker subcomponent that shares this component's
    // bindings.
    WorkerSubcomponent createWorkerSubcomponent(WorkerModule module);

    AppSubcomponent getSdkComponent();

    void injectSdk(AppProtectSdk appProtectSdk);
}
