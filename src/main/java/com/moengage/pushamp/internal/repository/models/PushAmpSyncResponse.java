package com.moengage.pushamp.internal.repository.models;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class PushAmpSyncResponse {
    /**
     * This will tell the caller whether the sync was successful or not.
     */
    public final boolean isSuccessful;
    @Nullable
    public final List<Map<String, String>> campaignList;

    /**
     * campaignList may be null, as the one-argument constructor leaves it.
     */
    public PushAmpSyncResponse(boolean isSuccessful,
                               @Nullable List<Map<String, String>> campaignList) {
        this.isSuccessful = isSuccessful;
        this.campaignList = campaignList;
    }

    public PushAmpSyncResponse(boolean isSuccessful) {
        this(isSuccessful, null);
    }

    /**
     * Two responses are equal when the success flags match and the campaign lists are both null or
     * equal by List.equals; hashCode is not overridden.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PushAmpSyncResponse that = (PushAmpSyncResponse) o;

        if (isSuccessful != that.isSuccessful) {
            return false;
        }
        return campaignList != null ? campaignList.equals(that.campaignList)
                : that.campaignList == null;
    }
}
