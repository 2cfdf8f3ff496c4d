/*
 * Hosts one lecture. On first creation it takes the lecture from the intent and adds the matching
 * fragment as the whole content; a recreated activity relies on the fragment manager to restore
 * it.
 */
package com.veltaren.android.lecture;

import android.app.Activity;
import android.os.Bundle;

import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.helper.L;

public class LectureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation because the restored fragment is already there; adding another
        // would stack a second one.
        if (savedInstanceState == null) {
            try {
                Lecture lecture = (Lecture) getIntent().getSerializableExtra(BaseLectureFragment.LECTURE);
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, LectureFragmentFactory.newLectureFragment(lecture)).commit();
            } catch (ReflectiveOperationException e) {
                // If the fragment class can't be instantiated, the error is logged and the screen
                // closes.
                L.e(e);
                finish();
            }
        }
    }
}
