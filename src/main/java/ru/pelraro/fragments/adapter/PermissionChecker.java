/*
 * Checks one Permission against the given activity, falling back to the context stored at
 * construction.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.content.Context;

import ru.pelraro.mailbox.content.Permission;

/**
 * Whether a runtime permission is granted.
 */
public class PermissionChecker {

    private final Context context;
    private final Permission permission;

    public PermissionChecker(Context context, Permission permission) {
        this.context = context;
        this.permission = permission;
    }

    /**
     * True when the permission is granted.
     */
    public boolean check(Activity activity) {
        // A null activity is allowed: the stored context is checked instead.
        return permission.isGranted(activity != null ? activity : context);
    }
}
