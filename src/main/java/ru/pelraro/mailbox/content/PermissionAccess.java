/*
 * Checks runtime permissions as a ContextualAccess. checkAccess asks each permission in turn and
 * throws one PermissionException that lists every permission not granted, so an empty list never
 * throws. History stores, per permission name, whether that permission has been requested, in
 * app-private shared preferences.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Denies access while any of the given runtime permissions is not granted.
 */
public class PermissionAccess extends ContextualAccess {

    private final Context mContext;
    private final List<Permission> mPermissions;

    public PermissionAccess(MailboxContext mailboxContext, Context context, List<Permission> permissions) {
        super(mailboxContext);
        mContext = context;
        mPermissions = permissions;
    }

    @Override
    public void checkAccess() throws PermissionException {
        // Collects every denial rather than stopping at the first one, so the exception names all
        // of them at once.
        List<Permission> denied = new ArrayList<>();
        for (Permission permission : mPermissions) {
            if (!permission.isGranted(mContext)) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            throw new PermissionException(denied);
        }
    }

    public static class PermissionException extends AccessibilityException {
        private static final long serialVersionUID = 1730917616211466075L;
        private final ArrayList<Permission> mPermissions;

        public PermissionException(List<Permission> permissions) {
            super("permissions not granted: " + permissions);
            // Copied into a new ArrayList, so later changes to the caller's list do not reach this
            // exception.
            mPermissions = new ArrayList<>(permissions);
        }

        public List<Permission> getPermissions() {
            // Read-only view: adding or removing throws UnsupportedOperationException.
            return Collections.unmodifiableList(mPermissions);
        }
    }

    /**
     * Remembers which permissions the app has already asked for, so a missing rationale can be
     * told apart from a first request.
     */
    public static class History {
        private static final String PREFS_NAME = "permissions_access_history";
        private final SharedPreferences mPreferences;

        public History(Context context) {
            mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        public boolean wasRequested(Permission permission) {
            // A missing key reads as false, so a permission that was never asked for counts as not
            // requested.
            return mPreferences.getBoolean(permission.getName(), false);
        }

        public void notifyRequested(Permission permission) {
            // apply writes to disk in the background, but wasRequested sees the new value at once.
            mPreferences.edit().putBoolean(permission.getName(), true).apply();
        }
    }
}
