@file:JvmName("PayloadBuilderKt")

package com.moengage.pushamp.internal.repository.remote

import androidx.annotation.VisibleForTesting

/**
 * Shared with tests so they can check the app-open flag in the built payload.
 */
@VisibleForTesting
internal const val PARAM_IS_APP_OPEN = "on_app_open"
