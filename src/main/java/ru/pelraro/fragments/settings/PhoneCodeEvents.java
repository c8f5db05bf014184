/*
 * Holds the two fragment events used by the phone-change screens. Each access step first calls the
 * data manager's OrThrow checks. It then submits a command for the account chosen by accountOf,
 * with the event itself as the callback. onComplete receives the fragment and the finished
 * command. An OK status hands its data to the listener; any other result calls onPhoneError. The
 * generic bounds require each fragment to be both a BaseMailFragment and the matching listener.
 */
package ru.pelraro.fragments.settings;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.PhoneCodeConfirmCommand;
import ru.pelraro.mailbox.cmd.server.PhoneCodeRequestCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The two server steps of a phone number change: have a code sent to a number, and confirm a
 * code.
 */
final class PhoneCodeEvents {

    private PhoneCodeEvents() {
    }

    /**
     * The account the screen was opened for ("account_login"), else the active one.
     */
    private static MailboxContext accountOf(Fragment fragment, CommonDataManager dataManager) {
        // A null fragment or a detached activity gives no login, so the active context is used.
        String login = fragment == null || fragment.getActivity() == null ? null
                : fragment.getActivity().getIntent().getStringExtra("account_login");
        MailboxProfile profile = login == null ? null : dataManager.getAccount(login);
        // An unknown login also falls back to the active account. A known login is wrapped in a
        // new BaseMailboxContext built from its profile.
        return profile == null ? dataManager.getMailboxContext() : new BaseMailboxContext(profile);
    }

    /**
     * Implemented by the fragments that request a code. Both methods are called only from
     * RequestCodeEvent.onComplete.
     */
    interface CodeRequestListener {
        void onCodeSent(PhoneCodeRequestCommand.Result result);

        void onPhoneError();
    }

    /**
     * Implemented by the confirm fragments. onCodeConfirmed receives the string that the OK result
     * carries.
     */
    interface CodeConfirmListener {
        void onCodeConfirmed(String regTokenCheck);

        void onPhoneError();
    }

    /**
     * Sends a code to the number; regTokenCheck proves the current number was confirmed (null for
     * the current number itself).
     */
    static class RequestCodeEvent<T extends BaseMailFragment & CodeRequestListener> extends FragmentAccessEvent<T> {
        private static final long serialVersionUID = 6035357839012441416L;
        private final String mPhone;
        private final String mRegTokenCheck;

        RequestCodeEvent(T fragment, String phone, String regTokenCheck) {
            super(fragment);
            mPhone = phone;
            mRegTokenCheck = regTokenCheck;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            dataManager.checkAuthAccessOrThrow();
            // If getFragment gives null, accountOf falls back to the active account.
            dataManager.submitRequest(new PhoneCodeRequestCommand(getAppContextOrThrow(),
                    new PhoneCodeRequestCommand.Params(accountOf(getFragment(), dataManager), mPhone, mRegTokenCheck)), this);
        }

        @Override
        public void onComplete(@NonNull T fragment, Command command) {
            Object result = command.getResult();
            // Any non-OK result counts as an error, a null result included, since instanceof is
            // false for null.
            if (result instanceof CommandStatus.OK) {
                // The cast relies on an OK status from this command carrying a
                // PhoneCodeRequestCommand.Result.
                fragment.onCodeSent((PhoneCodeRequestCommand.Result) ((CommandStatus.OK) result).getData());
            } else {
                fragment.onPhoneError();
            }
        }
    }

    /**
     * Sends the entered code together with the token from the request step. The confirmation's
     * data string is passed on as the regTokenCheck.
     */
    static class ConfirmCodeEvent<T extends BaseMailFragment & CodeConfirmListener> extends FragmentAccessEvent<T> {
        private static final long serialVersionUID = -7071522961339394306L;
        private final String mRegToken;
        private final String mCode;

        ConfirmCodeEvent(T fragment, String regToken, String code) {
            super(fragment);
            mRegToken = regToken;
            mCode = code;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            dataManager.checkAuthAccessOrThrow();
            dataManager.submitRequest(new PhoneCodeConfirmCommand(getAppContextOrThrow(),
                    new PhoneCodeConfirmCommand.Params(accountOf(getFragment(), dataManager), mRegToken, mCode)), this);
        }

        @Override
        public void onComplete(@NonNull T fragment, Command command) {
            Object result = command.getResult();
            if (result instanceof CommandStatus.OK) {
                // The OK data is cast to String and handed on as the regTokenCheck token.
                fragment.onCodeConfirmed((String) ((CommandStatus.OK) result).getData());
            } else {
                fragment.onPhoneError();
            }
        }
    }
}
