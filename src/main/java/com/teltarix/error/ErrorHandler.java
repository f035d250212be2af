/*
 * Holds one activity in a public static field that any code may set or read.
 */
package com.teltarix.error;

import android.app.Activity;

public class ErrorHandler {
    public static Activity activity;
}
