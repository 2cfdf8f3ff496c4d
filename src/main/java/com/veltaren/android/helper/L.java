/*
 * Logging shortcuts under one fixed tag. d runs its arguments through String.format, so the format
 * must match args.
 */
package com.veltaren.android.helper;

import android.util.Log;

public class L {
    public static void d(String format, Object... args) {
        Log.d("Veltaren", String.format(format, args));
    }

    public static void e(Throwable t) {
        Log.e("Veltaren", t.toString(), t);
    }
}
