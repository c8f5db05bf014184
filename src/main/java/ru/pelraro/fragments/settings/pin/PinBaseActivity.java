/*
 * Shared base for PIN screens, implementing the host interfaces that PIN fragments call into. It
 * swaps fragments into R.id.fragment_container, locks orientation, and runs the forgot-PIN dialog,
 * whose confirmation finishes the activity with a distinct result code. Subclasses supply the
 * layout, the lock-time key and the forgot-PIN button visibility.
 */
package ru.pelraro.fragments.settings.pin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentTransaction;

import com.my.mail.R;

import ru.pelraro.ctrl.dialogs.ConfirmationDialog;
import ru.pelraro.ctrl.dialogs.DialogResultHandler;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;

public abstract class PinBaseActivity extends BaseMailActivity implements DialogResultHandler.DialogResultListener, MailItemsCallback, PinScreenHost, PinValidationHost, PinSetupHost {

    @Override
    public void updateScreenOrientation() {
        // Portrait is forced unless the enable_pin_settings_rotation boolean resource is true, so
        // rotation can differ by resource configuration.
        if (!isRotationEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.updateScreenOrientation();
        }
    }

    private boolean isRotationEnabled() {
        return getResources().getBoolean(R.bool.enable_pin_settings_rotation);
    }

    @Override
    public void setForgotPinVisible(boolean shown) {

    }

    @Override
    public void showFragment(PinFragment fragment) {
        // Replaces whatever fills the container, with a fade. addFragment instead adds onto viewId
        // with no transition and is used for the first fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.fragment_container, fragment, fragment.getFragmentTag());
        transaction.commit();
    }

    protected void addFragment(int viewId, PinFragment fragment) {
       FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(viewId, fragment, fragment.getFragmentTag());
        transaction.commit();
    }

    @Override
    public void showForgotPinDialog() {
        ConfirmationDialog dialogFragment = ConfirmationDialog.newInstance(R.string.forgot_pin_dialog_title,
                R.string.forgot_pin_dialog_message, R.string.logout, R.string.cancel);
        dialogFragment.setRequestCode(RequestCode.EXIT_ALL);
        // commitAllowingStateLoss lets the dialog be shown even after state is saved, at the cost
        // of losing it if the activity is then recreated.
        getSupportFragmentManager().beginTransaction().add(dialogFragment, "exit_all_dialog_tag").commitAllowingStateLoss();
    }

    @Override
    public void onDialogResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only a confirmed EXIT_ALL dialog acts; cancel and other request codes are ignored.
        if (requestCode == RequestCode.EXIT_ALL) {
            if (resultCode == Activity.RESULT_OK) {
                exitWithResult();
            }
        }
    }

    private void exitWithResult() {
        // Uses result code 7629 rather than RESULT_OK, so the caller can tell this exit apart from
        // a normal finish.
        setResult(7629);
        finish();
    }

}
