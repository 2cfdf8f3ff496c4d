/*
 * Refreshes the signed-in user's course list from the API, saves it to the local course model and
 * reports the result on the event bus. onSafeRun fetches only a 10-course first page when nothing
 * is stored yet, and the full list otherwise; it then posts a zero-state event for an empty list,
 * or writes the list inside runSyncDbBlock and posts MyCoursesUpdatedEvent. Ids kept under the
 * offline_ready preference key that appear in the new list get their full course details fetched
 * and stored, and are dropped from that key. On failure the job queues a copy of itself built with
 * true and posts a failed update, unless isNotAuth405Exception matches.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;
import com.veltaren.android.helper.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class UpdateMyCourses extends LifecycleBoundJob {

    transient @Inject UdemyAPI.UdemyAPIClient udemyApi;
    transient @Inject CourseModel courseModel;
    transient @Inject EventBus eventBus;
    transient @Inject JobExecuter jobExecuter;

    @Inject UdemyApplication udemyApplication;
    /**
     * Set once in the constructor: SYNC for instances built with true, such as the retry queued
     * from the catch block, and USER_FACING otherwise.
     */
    private final Priority priority;

    public UpdateMyCourses() {
        this(false);
    }

    protected UpdateMyCourses(boolean requiresNetwork) {
        super(requiresNetwork, "c");
        priority = requiresNetwork ? Priority.SYNC : Priority.USER_FACING;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onSafeRun() throws Exception {
        boolean prefetched = false;
        // Stays -1 in the failure event when the exception is thrown before any count is known.
        int totalCount = -1;
        try {
            long start = System.nanoTime();
            List<Course> courses = courseModel.getMyCourses();
            if (courses.size() == 0) {
                // Nothing stored yet: fetch only the first page of courses
                MyCoursesRequest request = udemyApi.prefetchMyCourses(10);
                courses = request.getCourses();
                // Total comes from pagination, not the page size: with 25 courses on the server,
                // 10 arrive, totalCount is 25 and prefetched becomes true, telling listeners that
                // more exist.
                totalCount = request.getPagination().getTotal();
                if (totalCount > 10) {
                    prefetched = true;
                } else {
                    prefetched = false;
                }
            } else {
                MyCoursesRequest request = udemyApi.getMyCourses();
                courses = request.getCourses();
                // On a full fetch the count is simply the size of the returned list.
                totalCount = courses.size();
            }

            // Without a bearer token the fetched data is discarded and no event of either kind is
            // posted.
            if (StringUtils.isBlank(UdemyAPIConstants.bearerToken)) {
                return;
            }

            if (courses.size() == 0) {
                eventBus.post(new MyCoursesZeroStateEvent());
            } else {
                long apiCallTime = System.nanoTime();
                L.d("PERF api call took %.4f ms", (apiCallTime - start) / 1000000.0);

                // Effectively-final alias so the anonymous Runnable can capture the fetched list.
                final List<Course> coursesUpdate = courses;
                runSyncDbBlock(new Runnable() {
                    @Override
                    public void run() {
                        courseModel.setMyCourses(coursesUpdate);
                    }
                });

                long dbCallTime = System.nanoTime();
                L.d("PERF writing to disk took %.4f ms", (dbCallTime - apiCallTime) / 1000000.0);

                SharedPreferences sharedPreferences = udemyApplication.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                // Failures in offline syncing are only logged, so they never prevent the update
                // event; a failed detail fetch leaves the stored id set unchanged and writes none
                // of the details fetched so far.
                try {
                    if (sharedPreferences.contains("com.veltaren.android.sa.youtubeMarketingMade.offline_ready")) {
                        Set<String> courseIds = new HashSet<>();
                        for (Course course : courses) {
                            courseIds.add(course.getId().toString());
                        }
                        Set<String> storedIds = sharedPreferences.getStringSet("com.veltaren.android.sa.youtubeMarketingMade.offline_ready", null);
                        // Work on a copy, the set returned by the preferences must not be modified
                        Set<String> savedIds = storedIds == null ? null : new HashSet<>(storedIds);
                        if (savedIds == null || savedIds.size() <= 0) {
                            sharedPreferences.edit().remove("com.veltaren.android.sa.youtubeMarketingMade.offline_ready").commit();
                        } else {
                            final List<Course> savedCourses = new ArrayList<>();
                            Iterator<String> iterator = savedIds.iterator();
                            while(iterator.hasNext()) {
                                String savedCourseId = iterator.next();
                                // Only ids still present in the refreshed list are fetched;
                                // iterator.remove drops each handled id from the copy so that only
                                // unhandled ids are written back below.
                                if (courseIds.contains(savedCourseId)) {
                                    Course savedCourse = udemyApi.getCourseDetails(Long.valueOf(savedCourseId));
                                    savedCourses.add(savedCourse);
                                    iterator.remove();
                                }
                            }
                            if (savedCourses.size() > 0) {
                                runSyncDbBlock(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (Course savedCourse : savedCourses) {
                                            courseModel.setCourseWithCurriculum(savedCourse);
                                        }
                                    }
                                });
                            }
                            // Example: saved {1,2,3} with courses 1 and 3 in the new list stores 1
                            // and 3 with curriculum and saves {2}; when every id was handled the
                            // key is removed instead.
                            if (savedIds.size() > 0) {
                                sharedPreferences.edit().putStringSet("com.veltaren.android.sa.youtubeMarketingMade.offline_ready", savedIds).commit();
                            } else {
                                sharedPreferences.edit().remove("com.veltaren.android.sa.youtubeMarketingMade.offline_ready").commit();
                            }
                        }
                    }
                } catch(Throwable t) {
                    L.e(t);
                }
                
                eventBus.post(new MyCoursesUpdatedEvent(true, prefetched, totalCount));
            }
        } catch (Throwable t) {
            L.e(t);
            // Exceptions matched by isNotAuth405Exception are only logged, with no retry job and
            // no failure event.
            if (!isNotAuth405Exception(t)) {
                jobExecuter.addJob(new UpdateMyCourses(true));
                eventBus.post(new MyCoursesUpdatedEvent(false, prefetched, totalCount));
            }
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Same rule as the catch block, applied to anything escaping onSafeRun.
        return !isNotAuth405Exception(throwable);
    }
}
