/*
 * Lecture asset parsed from JSON. Its type picks the fragment class that shows it, and body holds
 * the article HTML.
 */
package com.veltaren.android.dao.model;

import java.io.Serializable;

public class Asset implements Serializable {
    private String type;
    private String body;

    public String getType() {
        return type;
    }

    public String getArticleBodyHTML() {
        return body;
    }
}
