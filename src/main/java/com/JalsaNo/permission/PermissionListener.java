package com.JalsaNo.permission;

import java.util.List;

/**
 * Answer of a {@link Permission} request. denied is null when everything was already granted.
 */
public interface PermissionListener {
    void onPermissionResult(List<String> allowed, List<String> denied, MTAction action);
}
