package ru.pelraro.fragments.settings;

import android.support.annotation.NonNull;

import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.PhoneCodeConfirmCommand;
import ru.pelraro.mailbox.cmd.server.PhoneCodeRequestCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The two server steps of a phone number change: have a code sent to a number, and confirm a
 * code.
 */
final class PhoneCodeEvents {

    private PhoneCodeEvents() {
    }

    interface CodeRequestListener {
        void onCodeSent(PhoneCodeRequestCommand.Result result);

        void onPhoneError();
    }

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
            dataManager.submitRequest(new PhoneCodeRequestCommand(getAppContextOrThrow(),
                    new PhoneCodeRequestCommand.Params(dataManager.getMailboxContext(), mPhone, mRegTokenCheck)), this);
        }

        @Override
        public void onComplete(@NonNull T fragment, Command command) {
            Object result = command.getResult();
            if (result instanceof CommandStatus.OK) {
                fragment.onCodeSent((PhoneCodeRequestCommand.Result) ((CommandStatus.OK) result).getData());
            } else {
                fragment.onPhoneError();
            }
        }
    }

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
                    new PhoneCodeConfirmCommand.Params(dataManager.getMailboxContext(), mRegToken, mCode)), this);
        }

        @Override
        public void onComplete(@NonNull T fragment, Command command) {
            Object result = command.getResult();
            if (result instanceof CommandStatus.OK) {
                fragment.onCodeConfirmed((String) ((CommandStatus.OK) result).getData());
            } else {
                fragment.onPhoneError();
            }
        }
    }
}
