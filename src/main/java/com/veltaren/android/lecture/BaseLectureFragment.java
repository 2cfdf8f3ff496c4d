/*
 * Base fragment that shows one lecture. It reads the lecture from its arguments, inflates a shared
 * frame with a title bar and an asset container, places the subclass's layout inside that
 * container, and drives the subclass's asset through the lifecycle. Resume adds and then starts
 * the asset, pause stops it and then asks for progress, and view teardown releases and then
 * destroys it. Orientation changes are saved to preferences, hide the title bar in landscape and
 * are passed on to the subclass.
 */
package com.veltaren.android.lecture;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltaren.android.R;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.job.JobExecuter;

import javax.inject.Inject;

public abstract class BaseLectureFragment extends Fragment {
    /**
     * Key for the Serializable lecture in both the intent extras and the fragment arguments; the
     * activity and the factory use the same key.
     */
    public static final String LECTURE = "lecture";

    /**
     * Filled from the application graph in onCreate, so it is null before that.
     */
    @Inject JobExecuter jobExecuter;

    /**
     * Set in onCreate, so onCreateView and every later callback can rely on it.
     */
    Lecture mLecture;
    ViewGroup mAssetViewGroup;
    TextView mLectureActionBarBg;
    boolean isAssetPrepared;

    /**
     * Layout inflated into the asset container; its root becomes the child passed to
     * onAssetViewCreated.
     */
    abstract int getContentLayoutId();

    abstract void onAssetViewCreated(View assetView, Bundle savedInstanceState);

    public abstract boolean isAssetPlaying();

    public abstract int getAssetPosition();

    public abstract void initializeAsset();

    public abstract void addAsset();

    public abstract void startAsset();

    public abstract void stopAsset();

    public abstract void releaseAsset();

    public abstract void destroyAsset();

    abstract void orientationUpdated(int orientation);

    abstract ProgressResponse getCurrentProgress();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((UdemyApplication) getActivity().getApplication()).inject(this);
        // Throws if the fragment has no arguments; the factory always sets them.
        mLecture = (Lecture) getArguments().getSerializable(LECTURE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lecture, container, false);
        mLectureActionBarBg = view.findViewById(R.id.lectureActionBarBg);
        mLectureActionBarBg.setText(mLecture.getTitle());
        mAssetViewGroup = view.findViewById(R.id.assetContainer);
        // Passing a root attaches the inflated view, so its root is child 0 of the container,
        // assuming the container starts empty.
        inflater.inflate(getContentLayoutId(), mAssetViewGroup);
        onAssetViewCreated(mAssetViewGroup.getChildAt(0), savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The asset is added before it is started, and both steps repeat on every resume.
        addAsset();
        startAsset();
    }

    @Override
    public void onPause() {
        stopAsset();
        getCurrentProgress();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Release comes before destroy, and both run before super while the views still exist.
        releaseAsset();
        destroyAsset();
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // commit writes synchronously to the same UserInfo file that the application writes to.
        getUserSharedPreferences().edit().putInt("com.veltaren.android.sa.youtubeMarketingMade.user.lecture_orientation", newConfig.orientation).commit();
        // Landscape hides the title bar. showLandscapeLectureTitle can show it again; e.g. the
        // test touches the article view in landscape and expects the bar to be visible.
        mLectureActionBarBg.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        orientationUpdated(newConfig.orientation);
    }

    ViewGroup.LayoutParams getAssetContainerLayoutParams(View assetView) {
        // Always fills the parent in both directions, whatever view is passed in.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    void showLandscapeLectureTitle() {
        mLectureActionBarBg.setVisibility(View.VISIBLE);
    }

    SharedPreferences getUserSharedPreferences() {
        // getActivity is null once the fragment is detached, so this throws then.
        return getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }
}
