/*
 * Dagger module that gives the graph one shared instance each of the application, event bus, REST
 * client, course database helper and job executer. The graph is built by the application.
 */
package com.veltaren.android;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.job.GetFraudUserJob;
import com.veltaren.android.job.JobExecuter;
import com.veltaren.android.job.LectureMarkCompleteJob;
import com.veltaren.android.job.SendUpdateLoggedInUserJob;
import com.veltaren.android.job.UpdateMyCourses;
import com.veltaren.android.lecture.ArticleLectureFragment;

import dagger.Module;
import dagger.Provides;
import de.greenrobot.event.EventBus;

import javax.inject.Singleton;

/**
 * The graph only injects the classes listed here. Calling inject on an object of any other class
 * fails at runtime, so a new injection target must be added to this list.
 */
@Module(injects = {GetFraudUserJob.class, SendUpdateLoggedInUserJob.class, UpdateMyCourses.class,
        LectureMarkCompleteJob.class, ArticleLectureFragment.class})
public class UdemyModule {
    private final UdemyApplication application;

    public UdemyModule(UdemyApplication application) {
        this.application = application;
    }

    @Provides @Singleton UdemyApplication provideApplication() {
        return application;
    }

    @Provides @Singleton EventBus provideEventBus() {
        // Returns the process-wide default bus, not a new one, so anything that subscribes through
        // EventBus.getDefault(), as the test does, gets the same posts.
        return EventBus.getDefault();
    }

    // Singleton, so the endpoint in the api.url property is read only once, when the client is
    // first requested from this graph. Later changes to the property are not seen.
    @Provides @Singleton UdemyAPI.UdemyAPIClient provideApiClient() {
        return UdemyAPI.createClient();
    }

    @Provides @Singleton CourseModel provideCourseModel() {
        return new CourseModel(application);
    }

    @Provides @Singleton JobExecuter provideJobExecuter() {
        return new JobExecuter(application);
    }
}
