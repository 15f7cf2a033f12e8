/*
 * Keeps one static Android Bundle of string values that all callers share, written through put and
 * read through getBundle.
 */
package com.welteto;

import android.os.Bundle;

public class Session {
    private static Bundle bundle = new Bundle();
    
    public static Bundle getBundle() {
        return bundle;
    }
    
    public static void put(String key, String value) {
        bundle.putString(key, value);
    }
}
