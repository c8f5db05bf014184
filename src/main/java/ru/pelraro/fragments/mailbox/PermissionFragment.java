/*
 * Base fragment that holds back options-menu changes until an activity is attached. It turns
 * activity results and permission requests into RequestCode values and exposes the application
 * context. Subclasses override handleActivityResult, because onActivityResult is final.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.ui.RequestCode;

public class PermissionFragment extends Fragment {
    /**
     * Menu flag requested while detached or saved on detach; null means nothing is pending.
     */
    private Boolean pendingOptionsMenu = null;

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // Before attach, the request is stored instead of reaching the superclass, and onAttach
        // applies it.
        if (getActivity() == null) {
            pendingOptionsMenu = hasMenu;
        } else {
            super.setHasOptionsMenu(hasMenu);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Applies and clears a flag that was set while detached or saved by onDetach.
        if (pendingOptionsMenu != null) {
            super.setHasOptionsMenu(pendingOptionsMenu);
            pendingOptionsMenu = null;
        }
    }

    @Override
    public void onDetach() {
        // Remember the menu state so it is restored on the next attach
        if (pendingOptionsMenu == null) {
            // The current state is saved only when no request arrived while detached, so an
            // explicit pending value takes precedence.
            pendingOptionsMenu = hasOptionsMenu();
        }
        // The menu is switched off while detached; onAttach restores the saved flag.
        super.setHasOptionsMenu(false);
        super.onDetach();
    }

    public void startActivityWithCode(Intent intent, RequestCode code) {
        startActivityForResult(intent, code.id());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RequestCode.from maps the raw int back to a code, so subclasses only see the converted
        // value.
        handleActivityResult(RequestCode.from(requestCode), resultCode, data);

    }

    public void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestPermissionsFor(List<Permission> permissions, RequestCode requestCode) {
        // Needs an attached activity to resolve permission names, and is marked for API 23 (M) and
        // above.
        requestPermissions(Permission.permissionsToNames(getActivity(), permissions), requestCode.id());
    }

    @Override
    public Context getContext() {
        // Returns the application context, so activity-scoped resources and themes are not
        // available from it; null while detached.
        Context context = super.getContext();
        return context == null ? null : context.getApplicationContext();
    }

    protected void showPermissionToast(Permission permission) {
        String appName = getString(R.string.app_label_mail);
        String appPermissionLabel = getString(permission.getDescription());
        // The permission description is a format string, and the app label fills its placeholder.
        Toast.makeText(getActivity(), String.format(appPermissionLabel, appName), Toast.LENGTH_LONG).show();
    }
}
