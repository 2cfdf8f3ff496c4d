/*
 * User parsed from the account and fraud-check replies; absent fields stay null.
 */
package com.veltaren.android.dao.model;

public class User {
    private Long id;
    private String email;

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
