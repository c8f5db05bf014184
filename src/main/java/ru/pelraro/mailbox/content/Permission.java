/*
 * Lists the runtime permissions the app asks for and wraps checking and requesting them. Every
 * request goes through notifyRequested, which records the permission in the application's access
 * history. shouldShowRationale reads that history back and treats a permission that was never
 * requested as one whose rationale should show. The application context must be a MailApplication,
 * because the history is taken from it.
 */
package ru.pelraro.mailbox.content;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.RequestCode;

/**
 * Permission definition<br>
 * Each permission declares its name attribute and string resource id with a title
 * which is used during permission request.
 */
public enum Permission {
    WRITE_EXTERNAL_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            R.string.permission_external_storage,
            R.string.permission_external_storage_description),
    READ_PHONE_STATE(android.Manifest.permission.READ_PHONE_STATE,
            R.string.permission_phone_state,
            R.string.permission_phone_state_description),
    READ_CONTACTS(android.Manifest.permission.READ_CONTACTS,
            R.string.permission_show_contacts,
            R.string.permission_contacts_description),
    /**
     * WRITE_CONTACTS uses the same label and description as READ_CONTACTS.
     */
    WRITE_CONTACTS(android.Manifest.permission.WRITE_CONTACTS,
            R.string.permission_show_contacts,
            R.string.permission_contacts_description),
    USE_FINGERPRINT(android.Manifest.permission.USE_FINGERPRINT,
            R.string.permission_use_fingerprint,
            R.string.permission_fingerprint_description);

    private final String mPermissionName;
    @StringRes
    private final int mText;
    @StringRes
    private final int mDescription;

    Permission(String permissionName, @StringRes int text, @StringRes int description) {
        mPermissionName = permissionName;
        mText = text;
        mDescription = description;
    }

    @StringRes
    public int getPermissionLabel() {
        return mText;
    }

    @StringRes
    public int getDescription() {
        return mDescription;
    }

    public String getName() {
        return mPermissionName;
    }

    public boolean shouldBeRequested(Activity context) {
        // True only when the permission is not granted and a rationale should show, which includes
        // a permission that was never requested.
        return !isGranted(context) && shouldShowRationale(context);
    }

    public boolean cannotBeRequested(Activity context) {
        // True only when the system asks for no rationale and the history shows an earlier
        // request. The granted state is not checked.
        return !shouldShowRationale(context);
    }

    @TargetApi(23)
    public boolean isGranted(Context context) {
        // Below API 23, the check is made against Binder's calling pid and uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           return ContextCompat.checkSelfPermission(context, mPermissionName) == PackageManager.PERMISSION_GRANTED;
        } else {
            try {
                return context.checkPermission(mPermissionName, Binder.getCallingPid(), Binder.getCallingUid()) == PackageManager.PERMISSION_GRANTED;
            } catch (RuntimeException e) {
                // a failed check is treated as not granted
                return false;
            }

        }
    }

    public boolean shouldShowRationale(Activity context) {
        return ActivityCompat.shouldShowRequestPermissionRationale(context, mPermissionName) ||
                !getAccessHistory(context).wasRequested(this);
    }

    public void notifyRequested(Context context) {
        getAccessHistory(context).notifyRequested(this);
    }

    private PermissionAccess.History getAccessHistory(Context context) {
        return ((MailApplication)context.getApplicationContext()).getPermissionsAccessHistory();
    }

    public void request(Activity context, RequestCode code) {
        if (!isGranted(context)) {
            notifyRequested(context);
            // The history is updated before the system dialog appears, so from then on
            // shouldShowRationale sees the permission as requested, even if the user never
            // answers.
            ActivityCompat.requestPermissions(context, new String[]{getName()}, code.id());
        }
    }

    public void request(Fragment fragment, RequestCode code) {
        FragmentActivity context = fragment.getActivity();
        if (!isGranted(context)) {
            notifyRequested(context);
            // The granted check and the history use the fragment's activity, but the request goes
            // through the fragment, so the result is delivered to the fragment's
            // onRequestPermissionsResult.
            fragment.requestPermissions(new String[]{getName()}, code.id());
        }
    }

    /**
     * Besides mapping the permissions to manifest names in list order, this marks each listed
     * permission as requested in the history, even one that is already granted.
     */
    public static String[] permissionsToNames(Context context, List<Permission> permissions) {
        String[] names = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            Permission permission = permissions.get(i);
            permission.notifyRequested(context);
            names[i] = permission.getName();
        }
        return names;
    }
}
