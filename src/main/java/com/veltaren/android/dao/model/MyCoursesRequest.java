/*
 * Reply of the course-list calls: a page of courses plus pagination. Gson leaves a field null when
 * the JSON omits it, e.g. a reply with no pagination object.
 */
package com.veltaren.android.dao.model;

import java.util.List;

public class MyCoursesRequest {
    private List<Course> courses;
    private Pagination pagination;

    public List<Course> getCourses() {
        return courses;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Pagination {
        private int total;

        public int getTotal() {
            return total;
        }
    }
}
