/*
 * Lecture parsed from JSON. It is Serializable so it can travel in intent extras and fragment
 * arguments, which also requires Asset to be Serializable.
 */
package com.veltaren.android.dao.model;

import java.io.Serializable;

public class Lecture implements Serializable {
    private Long id;
    private String title;
    private Asset asset;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Asset getAsset() {
        return asset;
    }
}
