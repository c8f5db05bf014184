/*
 * Validation step that fails with a restore-connection string resource when the device reports no
 * network connection, and passes otherwise; the input value is unused.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.utils.NetworkUtils;

public class InternetConnectionValidator extends UserDataValidator<Void> {

    private static final long serialVersionUID = 4412187425005945218L;
    /**
     * Transient keeps the Context out of the serialized validator.
     */
    private final transient Context context;

    public InternetConnectionValidator(Context context) {
        this.context = context;
    }
    @Override
    public Result getValidationResult(Void data) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return new ResStrResult(R.string.mapp_restore_inet);
        }
        return new OkResult();
    }
}
