/*
 * Queued job that reports one lecture as complete to the server; the queue's injector supplies its
 * REST client before it runs.
 */
package com.veltaren.android.job;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.Lecture;

import javax.inject.Inject;

public class LectureMarkCompleteJob extends UdemyBaseJob {
    /**
     * transient keeps the client out of the serialized job; injection sets it again.
     */
    transient @Inject UdemyAPI.UdemyAPIClient udemyApi;

    private final Lecture lecture;

    public LectureMarkCompleteJob(Lecture lecture, boolean requiresNetwork) {
        super(requiresNetwork);
        this.lecture = lecture;
    }

    @Override
    public Priority getPriority() {
        // A job that needs network goes at SYNC, the lower priority; one that doesn't goes at
        // USER_FACING.
        return requiresNetwork() ? Priority.SYNC : Priority.USER_FACING;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        udemyApi.markLectureComplete(lecture.getId());
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Retries every failure except a 401 or 405 reply, which ends the job without a retry.
        return !isNotAuth405Exception(throwable);
    }
}
