package com.veltaren.android.client.helper;

public class UdemyAPIConstants {
    // Set by the caller that signs the user in; sign-in itself is not part of this code.
    public static String bearerToken;
}
