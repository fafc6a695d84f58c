package com.moengage.pushamp.internal;

/**
 * This interface holds all the constants used for PushAmp module.
 *
 */

public interface PushAmpConstants {

    String MODULE_TAG = "PushAmp_3.1.00_";

    String ACTION_SYNC_MESSAGES = "ACTION_SYNC_MESSAGES";

    int PUSH_AMP_SYNC_ALARM_ID = 20001;

    int PUSH_AMP_SYNC_JOB_ID = 20002;

    /**
     * Both delays are in milliseconds: 60 * 60 * 1000 = 3,600,000 and 15 * 60 * 1000 = 900,000.
     */
    int MAX_OVERRIDE_DELAY = 1 * 60 * 60 * 1000; //1 hour

    int MINIMUM_SYNC_DELAY = 15 * 60 * 1000; //15 minutes
}
