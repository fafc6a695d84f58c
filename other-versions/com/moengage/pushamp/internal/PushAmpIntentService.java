/*
 * Handles start intents on the IntentService worker thread. Only ACTION_SYNC_MESSAGES does work:
 * it takes the controller cached by InjectionUtils and calls backgroundSyncAndSchedule with the
 * application context. A null intent, an empty action or any other action returns without doing
 * anything.
 */
package com.moengage.pushamp.internal;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.moengage.core.internal.logger.Logger;

/**
 * This class is responsible for handling the workerIntent received by
 * {@link PushAmpAlarmReceiver}
 *
 */

@Keep
public class PushAmpIntentService extends IntentService {

    private static final String TAG = PushAmpConstants.MODULE_TAG + "PushAmpIntentService";

    public PushAmpIntentService() {
        // The name passed to the superclass names the worker thread that runs onHandleIntent.
        super("PushAmpIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Logger.v(TAG + " onHandleIntent() : Will try to syn");
            if (intent == null) {
                return;
            }

            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case PushAmpConstants.ACTION_SYNC_MESSAGES:
                    // Every sync intent gets the same cached controller, built on first use.
                    final PushAmpController controller = InjectionUtils.getInstance()
                            .getController(getApplicationContext());
                    controller.backgroundSyncAndSchedule(getApplicationContext(), null);
                    break;

                default:
                    //ignore
                    break;
            }
        } catch (Exception e) {
            // Any exception from the sync is logged and swallowed, so a failed sync just ends this
            // intent.
            Logger.e(TAG + " onHandleIntent() : ", e);
        }
    }
}
