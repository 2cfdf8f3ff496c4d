/*
 * Holds the static token that the API client reads on each request; null means no header is sent.
 */
package com.veltaren.android.client.helper;

public class UdemyAPIConstants {
    // Sign-in stand-in: the caller that signs the user in sets it.
    public static String bearerToken;
}
