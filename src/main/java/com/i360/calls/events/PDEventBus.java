/*
 * Extends Otto's Bus so that at most one object per simple class name is registered at a time,
 * with the names kept in PDSingleton's shared set. Unregistering works only for the exact instance
 * that was registered, matched by identity rather than equals.
 */
package com.i360.calls.events;

import com.i360.calls.application.PDSingleton;
import com.squareup.otto.Bus;

import org.androidannotations.annotations.EBean;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

@EBean(scope = EBean.Scope.Singleton)
public class PDEventBus extends Bus {

    private static final String TAG = "EventBus";

    /** The objects actually registered, so a skipped object of the same class is not unregistered. */
    private final Set<Object> registeredObjects = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    @Override
    public void register(Object object) {

        // A second object whose class has the same simple name as one already registered is
        // ignored: it gets no subscriptions and is not added to registeredObjects.
        if (!PDSingleton.getInstance().getRegisteredClasses().contains(object.getClass().getSimpleName())) {
            PDSingleton.getInstance().addRegistered(object.getClass().getSimpleName());
            registeredObjects.add(object);
            super.register(object);
        }
    }

    @Override
    public void unregister(Object object) {
        // remove returns false for objects that were ignored or already unregistered, so the
        // shared name is freed only by the instance that claimed it.
        if (registeredObjects.remove(object)) {
            PDSingleton.getInstance().removeRegistered(object.getClass().getSimpleName());
            super.unregister(object);

        }
    }
}
