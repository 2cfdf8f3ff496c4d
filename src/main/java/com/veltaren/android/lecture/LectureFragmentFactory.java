/*
 * Maps an asset type string to the fragment class that shows it, then builds that fragment with
 * the lecture as its argument.
 */
package com.veltaren.android.lecture;

import android.os.Bundle;

import com.veltaren.android.dao.model.Lecture;

import java.util.HashMap;
import java.util.Map;

public class LectureFragmentFactory {
    /**
     * A later registration for the same type replaces the earlier one.
     */
    private static final Map<String, Class<? extends BaseLectureFragment>> assetViews = new HashMap<>();

    public static void registerAssetView(String assetType, Class<? extends BaseLectureFragment> fragmentClass) {
        assetViews.put(assetType, fragmentClass);
    }

    public static BaseLectureFragment newLectureFragment(Lecture lecture) throws ReflectiveOperationException {
        // Class.forName initializes the article fragment class, so any static initializer it has
        // runs before the map is read.
        Class.forName(ArticleLectureFragment.class.getName());
        // An unregistered type makes get return null, so this throws NullPointerException.
        // newInstance needs an accessible no-argument constructor.
        BaseLectureFragment fragment = assetViews.get(lecture.getAsset().getType()).newInstance();
        Bundle arguments = new Bundle();
        arguments.putSerializable(BaseLectureFragment.LECTURE, lecture);
        fragment.setArguments(arguments);
        return fragment;
    }
}
