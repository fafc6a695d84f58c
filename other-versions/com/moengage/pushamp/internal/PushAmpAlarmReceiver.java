package com.moengage.pushamp.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.moengage.core.internal.logger.Logger;

/**
 * This class acts as a receiver, when the alarm is triggered receive it and invokes an intent
 * service to execute in the background.
 */
@Keep
public class PushAmpAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = PushAmpConstants.MODULE_TAG + "PushAmpAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Logger.v(TAG + " onReceive() : Push Amp Alarm triggered. Will try to fetch campaigns");

            // The receiver itself only hands off to the intent service with the sync action; the
            // fetch runs there, off the main thread.
            final Intent workerIntent = new Intent(context, PushAmpIntentService.class);
            workerIntent.setAction(PushAmpConstants.ACTION_SYNC_MESSAGES);
            context.startService(workerIntent);

        } catch (Exception e) {
            Logger.e(TAG + " onReceive() : Exception: ", e);
        }
    }
}
