package com.JalsaNo.permission;

/**
 * Work that waits for a permission request; the listener runs it once the answer is in.
 */
public interface MTAction<T> {
    T perform();
}
