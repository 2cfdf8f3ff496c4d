/*
 * Robolectric tests that run the app end to end against a mock web server. Jobs go through the
 * real job executer, replies are queued on the server, and results are read back from preferences,
 * the course database, bus events and recorded requests. setUp points the API client at the server
 * and sets a token before injecting anything. Checks poll or wait with timeouts because jobs run
 * on queue threads.
 */
package com.veltaren.android.job;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.DatabaseUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.veltaren.android.R;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.*;
import com.veltaren.android.event.*;
import com.veltaren.android.lecture.*;

import de.greenrobot.event.EventBus;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Prefix shared by the preference keys the jobs write.
     */
    private static final String PREFIX = "com.veltaren.android.sa.youtubeMarketingMade.";
    /**
     * Style block that the assertions expect in front of the HTML the article view loads.
     */
    private static final String STYLE = "<style>img { max-width:90%; }</style>";
    /**
     * JUnit makes a fresh instance for each test, so each test gets its own server and event
     * queue.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds every event posted on the default bus, in arrival order, for tests to poll with a
     * timeout.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final UdemyApplication app = (UdemyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    /**
     * Used only as an injection target, to reach the shared job executer; it is never queued.
     */
    private final UpdateMyCourses injected = new UpdateMyCourses();

    @Before
    public void setUp() {
        // Set before any client is created, so requests in this test go to the mock server.
        System.setProperty("api.url", server.url("").toString());
        // Non-blank, so requests carry the Authorization header unless a test clears the token.
        UdemyAPIConstants.bearerToken = "token";
        app.inject(injected);
        // onEvent takes Object, so once registered this test receives every event type.
        EventBus.getDefault().register(this);
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), then checks once more so a timeout fails
     * the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Queues one reply per body, all with the same status, then enqueues the job. The server hands
     * replies out in order to whatever requests arrive.
     */
    private void run(UdemyBaseJob job, int code, String... bodies) {
        for (String body : bodies) {
            server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        }
        injected.jobExecuter.addJob(job);
    }

    private ActivityController<LectureActivity> openLecture(String body) {
        // Lecture 5 with an Article asset. The body is spliced raw into the JSON, so it must not
        // contain quotes or backslashes.
        Lecture lecture = new Gson().fromJson("{\"id\":5,\"asset\":{\"type\":\"Article\",\"body\":\"" + body + "\"}}", Lecture.class);
        Intent intent = new Intent(app, LectureActivity.class).putExtra(BaseLectureFragment.LECTURE, lecture);
        // setup takes the activity through create, start and resume, so the fragment is showing
        // when this returns.
        return Robolectric.buildActivity(LectureActivity.class, intent).setup();
    }

    private static String shownHtml(LectureActivity activity) {
        // Reads the data last passed to loadDataWithBaseURL, which is the HTML the article view
        // shows.
        return shadowOf(activity.<WebView>findViewById(R.id.assetArticleWebView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void fraudCheckSetsCanBuyCourses() throws Exception {
        String key = PREFIX + "can_buy_courses";
        // Even a 404 reply leads the job to set the flag to true.
        run(new GetFraudUserJob(7L), 404, "");
        await(() -> prefs.getBoolean(key, false));
        assertEquals("/users/7/fraud", server.takeRequest().getPath());

        // A reply for a different id (8, not 7) leaves the flag true. There is no change to await,
        // so a fixed sleep gives the job time to finish.
        run(new GetFraudUserJob(7L), 200, "{\"id\":8}");
        server.takeRequest();
        Thread.sleep(500);
        assertTrue(prefs.getBoolean(key, false));

        // A reply with the same id, 7, clears the flag.
        run(new GetFraudUserJob(7L), 200, "{\"id\":7}");
        await(() -> !prefs.getBoolean(key, true));
    }

    @Test
    public void userRefreshStoresValuesAndKeepsOldOneForBlank() throws Exception {
        String email = PREFIX + "user.logged_in_user_email";
        String sso = PREFIX + "user.logged_in_user_uservoice_sso";
        // Replies are served in request order: first the account call, then the SSO post, whose
        // body is a JSON string.
        run(new SendUpdateLoggedInUserJob(), 200, "{\"email\":\"a@b.c\"}", "\"sso-1\"");
        await(() -> "sso-1".equals(prefs.getString(sso, null)));
        assertEquals("a@b.c", prefs.getString(email, null));

        // A blank email keeps the stored one, while the SSO value still updates.
        run(new SendUpdateLoggedInUserJob(), 200, "{\"email\":\" \"}", "\"sso-2\"");
        await(() -> "sso-2".equals(prefs.getString(sso, null)));
        assertEquals("a@b.c", prefs.getString(email, null));
    }

    @Test
    public void syncPrefetchesAndStoresOfflineReadyCourses() throws Exception {
        // Ids 1 and 99 are marked offline-ready before the sync; only 1 is in the first reply.
        prefs.edit().putStringSet(PREFIX + "offline_ready", new HashSet<>(Arrays.asList("1", "99"))).commit();
        // Replies in order: a paged list of two courses with a total of 25, then the details and
        // curriculum of course 1.
        run(new UpdateMyCourses(), 200, "{\"courses\":[{\"id\":1},{\"id\":2}],\"pagination\":{\"total\":25}}",
                "{\"id\":1,\"curriculum\":[{\"id\":5}]}");
        MyCoursesUpdatedEvent event = (MyCoursesUpdatedEvent) events.poll(9, SECONDS);
        assertTrue(event.success && event.prefetched);
        assertEquals(25, event.totalCount);
        // The paged request with page_size 10 comes first, then details only for course 1, the
        // offline-ready course in the list.
        assertEquals("/users/me/courses?page_size=10", server.takeRequest().getPath());
        assertEquals("/courses/1", server.takeRequest().getPath());
        // A fresh helper on the same database file reads what the job wrote.
        CourseModel courseModel = new CourseModel(app);
        // The second stored course has id 2, so the stored order follows the reply.
        assertEquals(2L, (long) courseModel.getMyCourses().get(1).getId());
        // Only the offline-ready course is stored with its curriculum.
        assertEquals(1, DatabaseUtils.queryNumEntries(courseModel.getReadableDatabase(), "courses_with_curriculum"));
        // This reply is queued before the 500 that run adds, so the next sync's first request gets
        // a list holding only course 99.
        server.enqueue(new MockResponse().setBody("{\"courses\":[{\"id\":99}]}"));
        run(new UpdateMyCourses(), 500, "");
        events.poll(9, SECONDS);
        // Id 1 is no longer among the user's courses, so it leaves the offline-ready set and only
        // 99 remains.
        assertEquals(Collections.singleton("99"), prefs.getStringSet(PREFIX + "offline_ready", null));
    }

    @Test
    public void syncZeroStateMissingTokenAndFailureRetry() throws Exception {
        CourseModel courseModel = new CourseModel(app);
        // Seeds one cached course so the later steps can show that the cache is left alone.
        courseModel.setMyCourses(Collections.singletonList(new Gson().fromJson("{\"id\":1}", Course.class)));
        // An empty course list produces the zero-state event.
        run(new UpdateMyCourses(), 200, "{\"courses\":[]}");
        assertTrue(events.poll(9, SECONDS) instanceof MyCoursesZeroStateEvent);
        assertEquals("/users/me/courses", server.takeRequest().getPath());

        // With no token, the request goes out without Authorization, no event follows within a
        // second, and cached course 1 is not replaced by course 2.
        UdemyAPIConstants.bearerToken = null;
        run(new UpdateMyCourses(), 200, "{\"courses\":[{\"id\":2}]}");
        assertNull(server.takeRequest().getHeader("Authorization"));
        assertNull(events.poll(1, SECONDS));
        assertEquals(1L, (long) courseModel.getMyCourses().get(0).getId());

        UdemyAPIConstants.bearerToken = "token";
        // A 500 reply posts an update event with success false.
        run(new UpdateMyCourses(), 500, "");
        assertFalse(((MyCoursesUpdatedEvent) events.poll(9, SECONDS)).success);
        // Consumes the failed request; the 401 queued next answers the job's retry, which the test
        // waits up to 9 s to see.
        server.takeRequest();
        server.enqueue(new MockResponse().setResponseCode(401));
        assertNotNull(server.takeRequest(9, SECONDS));
        // After the 401, no further event arrives within a second.
        assertNull(events.poll(1, SECONDS));
    }

    @Test
    public void lectureShowsArticleAndMarksItCompleteOnLeaving() throws Exception {
        // Empty 200 reply for the completion POST that is sent when the lecture screen pauses.
        server.enqueue(new MockResponse());
        ActivityController<LectureActivity> controller = openLecture("<p>Hi</p>");
        assertEquals(STYLE + "<p>Hi</p>", shownHtml(controller.get()));
        controller.pause();
        // Pausing sends the completion POST for lecture 5.
        assertEquals("POST /lectures/5/complete HTTP/1.1", server.takeRequest(9, SECONDS).getRequestLine());
    }

    @Test
    public void lectureShowsNoContentForBlankAndTitleOnLandscapeTouch() {
        // A blank body shows the no-content string after the style block.
        ActivityController<LectureActivity> controller = openLecture(" ");
        LectureActivity activity = controller.get();
        assertEquals(STYLE + activity.getString(R.string.no_content_for_article), shownHtml(activity));
        View bar = activity.findViewById(R.id.lectureActionBarBg);
        // Switches to landscape and delivers the configuration change to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, bar.getVisibility());
        // An up touch on the article view in landscape shows the title bar again.
        activity.findViewById(R.id.assetArticleWebView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
