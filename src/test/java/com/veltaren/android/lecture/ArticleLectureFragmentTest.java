package com.veltaren.android.lecture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.veltaren.android.R;
import com.veltaren.android.dao.model.Lecture;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArticleLectureFragmentTest {
    private static final String STYLE = "<style>img { max-width:90%; }</style>";

    private static ActivityController<LectureActivity> open(String body) {
        Lecture lecture = new Gson().fromJson("{\"id\": 5, \"asset\": {\"type\": \"Article\", \"body\": \"" + body + "\"}}", Lecture.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureActivity.class).putExtra(BaseLectureFragment.LECTURE, lecture);
        return Robolectric.buildActivity(LectureActivity.class, intent).setup();
    }

    private static String shownHtml(LectureActivity activity) {
        return shadowOf(activity.<android.webkit.WebView>findViewById(R.id.assetArticleWebView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsArticleAndMarksItCompleteOnLeaving() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        System.setProperty("api.url", server.url("").toString());
        ActivityController<LectureActivity> controller = open("<p>Hi</p>");
        assertEquals(STYLE + "<p>Hi</p>", shownHtml(controller.get()));
        controller.pause();
        assertEquals("POST /lectures/5/complete HTTP/1.1", server.takeRequest(10, TimeUnit.SECONDS).getRequestLine());
        server.shutdown();
    }

    @Test
    public void blankBodyShowsNoContentAndLandscapeTouchShowsHiddenTitle() {
        ActivityController<LectureActivity> controller = open(" ");
        LectureActivity activity = controller.get();
        assertEquals(STYLE + activity.getString(R.string.no_content_for_article), shownHtml(activity));
        View bar = activity.findViewById(R.id.lectureActionBarBg);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, bar.getVisibility());
        activity.findViewById(R.id.assetArticleWebView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
