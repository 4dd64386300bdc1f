/*
 * Adds two int fields, serialized as event_max_id and page_max_id, to the event and page lists of
 * ReportBatch; both are primitives, so they read and serialize as 0 until set.
 */
package com.evlato.sdk.message;

import com.google.gson.annotations.SerializedName;

public class MaxIdBatch extends ReportBatch{
    @SerializedName("event_max_id")
    private int eventMaxId;
    @SerializedName("page_max_id")
    private int pageMaxId;

    public int getEventMaxId() {
        return eventMaxId;
    }

    public void setEventMaxId(int eventMaxId) {
        this.eventMaxId = eventMaxId;
    }

    public int getPageMaxId() {
        return pageMaxId;
    }

    public void setPageMaxId(int pageMaxId) {
        this.pageMaxId = pageMaxId;
    }
}
