/*
 * Plays the system's part for services under Robolectric. service creates one controller per class
 * name on first use, and bindable also hands that instance's binder to bindService. deliverStarted
 * drains the intents the shadow application recorded as started and runs startCommand with a start
 * id counted across all services. It then destroys services that stopped themselves. settle
 * alternates that delivery with idling the main looper and short sleeps for background threads,
 * and waitFor, awaitBroadcast and the broadcast lookups build on it.
 */
package com.mivorio.dev214032.app202681;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part for services under Robolectric, which starts none by itself: one
 * instance a service, started intents delivered to it, bound services handed to their clients.
 */
final class ServiceHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name, the same key deliverStarted gets from an intent's component.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
    private final Map<String, Integer> lastStartIds = new HashMap<String, Integer>();
    private final List<String> bound = new ArrayList<String>();
    /**
     * Last start id given out; shared by all services and only ever increased.
     */
    private int startId;

    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            running.put(type.getName(), controller);
            // -1 is what stopStoppedServices reads as no stopSelf id, so each new instance begins
            // there.
            ReflectionHelpers.setField(shadowOf(controller.get()), "stopSelfId", -1);
        }
        return type.cast(controller.get());
    }

    /** Lets clients bind the service: bindService then connects them to this instance. */
    <T extends Service> T bindable(Class<T> type) {
        T service = service(type);
        bound.add(type.getName());
        // The binder comes from one onBind call here and is handed to every bindService of that
        // intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(new Intent(app, type)));
        return service;
    }

    /** Delivers each intent started since the last call to its service, explicit or resolved. */
    void deliverStarted() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Explicit intents name their class; implicit ones are resolved through the package
            // manager.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            // Robolectric records each bindService as a start too: a bound service needs no start.
            if (bound.contains(name) && intent.getAction() == null) {
                continue;
            }
            service(Class.forName(name).asSubclass(Service.class));
            // Example: starting A, then B, then A gives ids 1, 2 and 3, and A's last start id is
            // 3.
            lastStartIds.put(name, ++startId);
            running.get(name).withIntent(intent).startCommand(0, startId);
        }
        // Runs once after the whole batch, so a service that called stopSelf(1) and was started
        // again with id 3 is kept.
        stopStoppedServices();
    }

    /** Destroys an unbound service that stopped itself, with no id or with its last start's. */
    private void stopStoppedServices() {
        // Copies the keys because the loop removes entries.
        for (String name : new ArrayList<String>(running.keySet())) {
            ServiceController<? extends Service> controller = running.get(name);
            ShadowService shadow = shadowOf(controller.get());
            if (shadow.isStoppedBySelf() && !bound.contains(name)
                    && (shadow.getStopSelfId() == -1 || shadow.getStopSelfId() == lastStartIds.get(name))) {
                running.remove(name);
                controller.destroy();
            } else {
                // Clears a stopSelf that did not apply, so it cannot destroy the service in a
                // later round; a bound service's stopSelf is always discarded.
                ReflectionHelpers.setField(shadow, "selfStopped", false);
                ReflectionHelpers.setField(shadow, "stopSelfId", -1);
            }
        }
    }

    /** Runs services, the main looper and background work for a while. */
    void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Runs at least one round even for 0 ms; each round sleeps 20 ms so background threads can
        // get on.
        do {
            deliverStarted();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Settles until the condition holds, for at most ten seconds. */
    void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Checks the condition before each 20 ms round and gives up 10 s after the call; the last
        // assert fails the test if the condition never held.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Settles until a broadcast with the action has been sent. */
    void awaitBroadcast(final String action) throws Exception {
        // Looks through every broadcast sent since the application started, so an earlier one with
        // the same action already counts.
        waitFor(() -> broadcasts().contains(action));
    }

    List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * The most recently sent intent with the action, or null if none was sent.
     */
    Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}
