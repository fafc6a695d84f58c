package com.moengage.pushamp.internal.model

/**
 * Campaigns of one sync, each a push payload as a map of its fields.
 */
internal class CampaignData(val campaigns: List<Map<String, String>>)
