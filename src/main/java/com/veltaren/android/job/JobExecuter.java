/*
 * Wraps the job queue. It builds the queue with an injector that fills each job's @Inject fields
 * through the application graph, and it enqueues each job at the ordinal of that job's priority.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.veltaren.android.UdemyApplication;

public class JobExecuter {
    private final JobManager jobManager;

    public JobExecuter(UdemyApplication application) {
        jobManager = new JobManager(application, new Configuration.Builder(application).injector(application::inject).build());
    }

    public void addJob(UdemyBaseJob job) {
        jobManager.addJob(job.getPriority().ordinal(), job);
    }
}
