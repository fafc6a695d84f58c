/*
 * Keeps one process-wide instance that builds and caches a single PushAmpController, wiring a
 * PushAmpRepository from a local repository, a remote repository and the SDK config.
 */
package com.moengage.pushamp.internal;

import android.content.Context;

import com.moengage.core.SdkConfig;
import com.moengage.pushamp.internal.repository.PushAmpRepository;
import com.moengage.pushamp.internal.repository.local.LocalRepositoryImpl;
import com.moengage.pushamp.internal.repository.remote.RemoteRepositoryImpl;

public class InjectionUtils {

    private static InjectionUtils instance;
    private PushAmpController controller;

    private InjectionUtils() {
    }

    public static InjectionUtils getInstance() {
        // The outer check skips the lock once the instance exists, and the inner check stops a
        // thread that waited on the lock from creating a second instance.
        if (instance == null) {
            synchronized (InjectionUtils.class) {
                if (instance == null) {
                    instance = new InjectionUtils();
                }
            }
        }
        return instance;
    }

    public PushAmpController getController(Context context) {
        // The controller is built on the first call only, so the context passed then is the one
        // given to the local repository, and later contexts are ignored.
        if (controller == null) {
            controller = new PushAmpController(
                    new PushAmpRepository(new LocalRepositoryImpl(context, SdkConfig.getConfig()),
                            new RemoteRepositoryImpl(), SdkConfig.getConfig()));
        }
        return controller;
    }
}
