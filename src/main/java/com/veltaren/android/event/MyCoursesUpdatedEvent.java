/*
 * Immutable bus event reporting a course sync: whether it succeeded, whether it was the paged
 * prefetch, and the total count.
 */
package com.veltaren.android.event;

public class MyCoursesUpdatedEvent {
    public final boolean success;
    public final boolean prefetched;
    public final int totalCount;

    public MyCoursesUpdatedEvent(boolean success, boolean prefetched, int totalCount) {
        this.success = success;
        this.prefetched = prefetched;
        this.totalCount = totalCount;
    }
}
