package com.veltaren.android.job;

import com.path.android.jobqueue.BaseJob;

import retrofit.RetrofitError;

public abstract class UdemyBaseJob extends BaseJob {
    public enum Priority {
        SYNC(1), USER_FACING(10);

        final int value;

        Priority(int value) {
            this.value = value;
        }
    }

    public UdemyBaseJob(boolean requiresNetwork) {
        super(requiresNetwork);
    }

    public UdemyBaseJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    public abstract Priority getPriority();

    protected boolean isNotAuth405Exception(Throwable throwable) {
        if (throwable instanceof RetrofitError && ((RetrofitError) throwable).getResponse() != null) {
            int status = ((RetrofitError) throwable).getResponse().getStatus();
            return status == 401 || status == 405;
        }
        return false;
    }
}
