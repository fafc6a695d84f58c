/*
 * Log prefix, job tags, the request parameter name for the last update and the 15 minute (900000
 * ms) minimum gap between app-open syncs.
 */
package com.moengage.pushamp.internal

internal const val MODULE_TAG = "PushAmp_4.5.2_"

internal const val TAG_PUSH_AMP_SERVER_SYNC = "PUSH_AMP_SERVER_SYNC"

internal const val MINIMUM_SYNC_DELAY = 15 * 60 * 1000

internal const val PARAM_LAST_UPDATED = "last_updated"

/**
 * Task tag for the background campaign sync.
 */
internal const val TAG_BACKGROUND_DATA_SYNC = "PUSH_AMP_BACKGROUND_DATA_SYNC"
