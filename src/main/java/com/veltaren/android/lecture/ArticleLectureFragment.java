/*
 * Shows an article lecture's HTML body in a WebView inside the base lecture fragment's asset
 * container. The static block registers the class under "Article" with LectureFragmentFactory when
 * the class is initialized. onAssetViewCreated calls initializeAsset to find and configure the
 * WebView, addAsset loads the body once under the isAssetPrepared guard, and destroyAsset tears
 * the view down. Each call to getCurrentProgress queues a mark-complete job and reports the
 * lecture as finished.
 */
package com.veltaren.android.lecture;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.veltaren.android.R;
import com.veltaren.android.helper.L;
import com.veltaren.android.job.LectureMarkCompleteJob;
import com.veltaren.android.util.GenericWebViewClient;

import org.apache.commons.lang3.StringUtils;

public class ArticleLectureFragment extends BaseLectureFragment {
    static {
        LectureFragmentFactory.registerAssetView("Article", ArticleLectureFragment.class);
    }

    WebView webView;

    @Override
    int getContentLayoutId() {
        return R.layout.asset_article_view;
    }

    @Override
    void onAssetViewCreated(View assetView, Bundle savedInstanceState) {
        initializeAsset();
    }

    @Override
    public boolean isAssetPlaying() {
        // Fixed answers: a static page has no playback state, so it reports playing at position 0.
        return true;
    }

    @Override
    public int getAssetPosition() {
        return 0;
    }

    @Override
    public void initializeAsset() {
        webView = mAssetViewGroup.findViewById(R.id.assetArticleWebView);
        webView.setWebViewClient(new GenericWebViewClient());
        webView.setLayoutParams(getAssetContainerLayoutParams(webView));
        webView.getSettings().setAllowFileAccess(true);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only when the finger lifts, and returning false leaves the touch to the
                // WebView so scrolling and links keep working.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int currentOrientation = getUserSharedPreferences().getInt("com.veltaren.android.sa.youtubeMarketingMade.user.lecture_orientation", Configuration.ORIENTATION_PORTRAIT);
                    // In landscape with the action bar background hidden, a tap brings the lecture
                    // title back.
                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && mLectureActionBarBg.getVisibility() == View.GONE) {
                        showLandscapeLectureTitle();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void addAsset() {
        // isAssetPrepared is set even when loading throws, so a failed load is not retried by
        // later calls.
        if (mLecture != null && webView != null && !isAssetPrepared) {
            try {
                String body = mLecture.getAsset().getArticleBodyHTML();
                if (StringUtils.isBlank(body)) {
                    // A blank body is replaced by the localized no-content message.
                    body = getString(R.string.no_content_for_article);
                }
                // The prepended style caps image width at 90% of the page; with a null base URL,
                // relative links in the body have no base to resolve against.
                webView.loadDataWithBaseURL(null, "<style>img { max-width:90%; }</style>" + body, "text/html", "utf-8", null);
            } catch(Throwable ex) {
                L.e(ex);
            }
            isAssetPrepared = true;
        }
    }

    @Override
    public void startAsset() {

    }

    @Override
    public void stopAsset() {

    }

    @Override
    public void releaseAsset() {

    }

    @Override
    public void destroyAsset() {
        // Requires initializeAsset to have run, since webView is used here without a null check.
        mAssetViewGroup.removeView(webView);
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    void orientationUpdated(int orientation) {
        webView.setLayoutParams(getAssetContainerLayoutParams(webView));
    }

    @Override
    ProgressResponse getCurrentProgress() {
        // Every call queues another mark-complete job and reports progress as 1 of 1.
        jobExecuter.addJob(new LectureMarkCompleteJob(mLecture, true));
        return new ProgressResponse(false, 1, 1);
    }
}
