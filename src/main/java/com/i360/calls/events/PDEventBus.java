package com.i360.calls.events;

import com.i360.calls.application.PDSingleton;
import com.squareup.otto.Bus;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class PDEventBus extends Bus {

    private static final String TAG = "EventBus";

    /**
     * Keyed by simple class name in PDSingleton: while one object of a class is registered,
     * further objects of that class are skipped.
     */
    @Override
    public void register(Object object) {

        if (!PDSingleton.getInstance().getRegisteredClasses().contains(object.getClass().getSimpleName())) {
            PDSingleton.getInstance().addRegistered(object.getClass().getSimpleName());
            super.register(object);
        }
    }

    @Override
    public void unregister(Object object) {
        if (PDSingleton.getInstance().getRegisteredClasses().contains(object.getClass().getSimpleName())) {
            PDSingleton.getInstance().removeRegistered(object.getClass().getSimpleName());
            super.unregister(object);

        }
    }
}
