/*
 * Common base for queued jobs. Each job declares a priority, which the executer turns into the
 * queue's number, and subclasses share a check that tells auth-refused replies apart from other
 * failures.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.BaseJob;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class UdemyBaseJob extends BaseJob {
    // The queue priority is the ordinal: USER_FACING runs first.
    public enum Priority {
        SYNC, USER_FACING
    }

    public UdemyBaseJob(boolean requiresNetwork) {
        super(requiresNetwork);
    }

    public UdemyBaseJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    public abstract Priority getPriority();

    protected boolean isNotAuth405Exception(Throwable throwable) {
        // Only a RetrofitError can carry a reply. Network failures and other throwables have none,
        // so they count as not auth errors; e.g. a 500 gives false, and a 401 or 405 gives true.
        Response response = throwable instanceof RetrofitError ? ((RetrofitError) throwable).getResponse() : null;
        return response != null && (response.getStatus() == 401 || response.getStatus() == 405);
    }
}
