/*
 * Immutable progress snapshot from a lecture fragment: whether it finished, plus position and
 * duration.
 */
package com.veltaren.android.lecture;

public class ProgressResponse {
    final boolean finished;
    final int position;
    final int duration;

    public ProgressResponse(boolean finished, int position, int duration) {
        this.finished = finished;
        this.position = position;
        this.duration = duration;
    }
}
