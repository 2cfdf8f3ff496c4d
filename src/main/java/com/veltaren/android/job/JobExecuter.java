package com.veltaren.android.job;

import com.path.android.jobqueue.BaseJob;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.di.DependencyInjector;
import com.veltaren.android.UdemyApplication;

public class JobExecuter {
    private final JobManager jobManager;

    public JobExecuter(final UdemyApplication application) {
        jobManager = new JobManager(application, new Configuration.Builder(application).injector(new DependencyInjector() {
            @Override
            public void inject(BaseJob job) {
                application.inject(job);
            }
        }).build());
    }

    public void addJob(UdemyBaseJob job) {
        jobManager.addJob(job.getPriority().value, job);
    }
}
