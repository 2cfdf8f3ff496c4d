/*
 * Course parsed from JSON; only id has a getter, but Gson also caches title and curriculum.
 */
package com.veltaren.android.dao.model;

import java.util.List;

public class Course {
    private Long id;
    private String title;
    private List<Lecture> curriculum;

    public Long getId() {
        return id;
    }
}
