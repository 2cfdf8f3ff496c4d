/*
 * SQLite helper that caches courses as Gson JSON. One table keeps the user's course list in
 * display order; the other keeps single courses with their curriculum, keyed by course id. Writers
 * serialize the whole Course object and readers parse each row back into one, so every field Gson
 * maps, such as title and curriculum, survives the round trip.
 */
package com.veltaren.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.veltaren.android.dao.model.Course;

import java.util.ArrayList;
import java.util.List;

public class CourseModel extends SQLiteOpenHelper {
    private final Gson gson = new Gson();

    public CourseModel(Context context) {
        super(context, "courses.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // position orders the cached list; id keys single courses, so saving one course again
        // replaces its row.
        db.execSQL("CREATE TABLE my_courses (position INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE courses_with_curriculum (id INTEGER PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Course> getMyCourses() {
        List<Course> courses = new ArrayList<>();
        // try-with-resources closes the cursor. Rows come back by position, so the list keeps the
        // order it was saved in; an empty table gives an empty list.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM my_courses ORDER BY position", null)) {
            while (cursor.moveToNext()) {
                courses.add(gson.fromJson(cursor.getString(0), Course.class));
            }
        }
        return courses;
    }

    public void setMyCourses(List<Course> courses) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts run in one transaction, so readers see either the old
            // list or the whole new one. If an insert throws, endTransaction runs without success
            // and the delete is rolled back too.
            db.delete("my_courses", null, null);
            for (int i = 0; i < courses.size(); i++) {
                // Positions are the list indices, e.g. two courses get positions 0 and 1.
                db.execSQL("INSERT INTO my_courses (position, json) VALUES (?, ?)", new Object[]{i, gson.toJson(courses.get(i))});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setCourseWithCurriculum(Course course) {
        // INSERT OR REPLACE keys on id, so saving the same course twice keeps a single row.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO courses_with_curriculum (id, json) VALUES (?, ?)",
                new Object[]{course.getId(), gson.toJson(course)});
    }
}
