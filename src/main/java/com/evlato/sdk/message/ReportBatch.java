/*
 * Pairs an event list and a page list for one upload; both setters store the given list reference,
 * and the unannotated fields serialize under the keys events and pages.
 */
package com.evlato.sdk.message;

import java.util.List;

public class ReportBatch {
    List<RechargeEvent> events;
    List<PageInfo> pages;

    public List<RechargeEvent> getEvents() {
        return events;
    }

    public void setEvents(List<RechargeEvent> events) {
        this.events = events;
    }

    public List<PageInfo> getPages() {
        return pages;
    }

    public void setPages(List<PageInfo> pages) {
        this.pages = pages;
    }
}
