/*
 * A Binder that only holds the service given to it, so a client in the same process can fetch it
 * with getService and cast it.
 */
package com.mivorio.dev214032.app202681;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound service to clients in the same process.
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public final Service getService() {
        return service;
    }
}
