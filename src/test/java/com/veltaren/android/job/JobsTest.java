package com.veltaren.android.job;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;

import de.greenrobot.event.EventBus;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private static final String PREFIX = "com.veltaren.android.sa.youtubeMarketingMade.";
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final UdemyApplication app = (UdemyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    private final UpdateMyCourses injected = new UpdateMyCourses();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("api.url", server.url("").toString());
        UdemyAPIConstants.bearerToken = "token";
        app.inject(injected);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void run(UdemyBaseJob job, int code, String... bodies) {
        for (String body : bodies) {
            server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        }
        injected.jobExecuter.addJob(job);
    }

    private Object nextEvent() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void fraudCheckSetsCanBuyCourses() throws Exception {
        String key = PREFIX + "can_buy_courses";
        run(new GetFraudUserJob(7L), 404, "");
        await(() -> prefs.getBoolean(key, false));
        assertEquals("/users/7/fraud", server.takeRequest().getPath());

        run(new GetFraudUserJob(7L), 200, "{\"id\": 8}");
        server.takeRequest();
        Thread.sleep(500);
        assertTrue(prefs.getBoolean(key, false));

        run(new GetFraudUserJob(7L), 200, "{\"id\": 7}");
        await(() -> !prefs.getBoolean(key, true));
    }

    @Test
    public void userRefreshStoresValuesAndKeepsOldOneForBlank() throws Exception {
        String email = PREFIX + "user.logged_in_user_email";
        String sso = PREFIX + "user.logged_in_user_uservoice_sso";
        run(new SendUpdateLoggedInUserJob(), 200, "{\"email\": \"ann@example.com\"}", "\"sso-1\"");
        await(() -> "sso-1".equals(prefs.getString(sso, null)));
        assertEquals("ann@example.com", prefs.getString(email, null));

        run(new SendUpdateLoggedInUserJob(), 200, "{\"email\": \" \"}", "\"sso-2\"");
        await(() -> "sso-2".equals(prefs.getString(sso, null)));
        assertEquals("ann@example.com", prefs.getString(email, null));
    }

    @Test
    public void syncPrefetchesAndStoresOfflineReadyCourses() throws Exception {
        prefs.edit().putStringSet(PREFIX + "offline_ready", new HashSet<>(Arrays.asList("1", "99"))).commit();
        run(new UpdateMyCourses(), 200, "{\"courses\": [{\"id\": 1}, {\"id\": 2}], \"pagination\": {\"total\": 25}}",
                "{\"id\": 1, \"curriculum\": [{\"id\": 5}]}");
        MyCoursesUpdatedEvent event = (MyCoursesUpdatedEvent) nextEvent();
        assertTrue(event.success && event.prefetched);
        assertEquals(25, event.totalCount);
        assertEquals("/users/me/courses?page_size=10", server.takeRequest().getPath());
        assertEquals("/courses/1", server.takeRequest().getPath());
        assertEquals(Collections.singleton("99"), prefs.getStringSet(PREFIX + "offline_ready", null));
        CourseModel courseModel = new CourseModel(app);
        assertEquals(2L, (long) courseModel.getMyCourses().get(1).getId());
        assertEquals(1, DatabaseUtils.queryNumEntries(courseModel.getReadableDatabase(), "courses_with_curriculum"));
    }

    @Test
    public void zeroStateAndMissingTokenKeepTheStore() throws Exception {
        CourseModel courseModel = new CourseModel(app);
        courseModel.setMyCourses(Collections.singletonList(new Gson().fromJson("{\"id\": 1}", Course.class)));
        run(new UpdateMyCourses(), 200, "{\"courses\": []}");
        assertTrue(nextEvent() instanceof MyCoursesZeroStateEvent);
        assertEquals("/users/me/courses", server.takeRequest().getPath());

        UdemyAPIConstants.bearerToken = null;
        run(new UpdateMyCourses(), 200, "{\"courses\": [{\"id\": 2}]}");
        assertNull(server.takeRequest().getHeader("Authorization"));
        assertNull(events.poll(1, TimeUnit.SECONDS));
        assertEquals(1L, (long) courseModel.getMyCourses().get(0).getId());
    }

    @Test
    public void serverFailurePostsFailedEventAndQueuesRetry() throws Exception {
        run(new UpdateMyCourses(), 500, "");
        assertFalse(((MyCoursesUpdatedEvent) nextEvent()).success);
        server.takeRequest();
        server.enqueue(new MockResponse().setResponseCode(401));
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }
}
