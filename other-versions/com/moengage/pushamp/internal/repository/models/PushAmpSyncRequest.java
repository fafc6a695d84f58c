/*
 * Sync request that copies its fields from a BaseRequest and adds the last sync time and whether
 * an app open triggered the sync.
 */
package com.moengage.pushamp.internal.repository.models;

import com.moengage.core.internal.model.BaseRequest;

public class PushAmpSyncRequest extends BaseRequest {

    public final long lastSyncTime;
    public final boolean isFromAppOpen;

    public PushAmpSyncRequest(BaseRequest baseRequest, long lastSyncTime, boolean isFromAppOpen) {
        super(baseRequest);
        this.lastSyncTime = lastSyncTime;
        this.isFromAppOpen = isFromAppOpen;
    }
}
