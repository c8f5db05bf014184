/*
 * An access check that passes only when PIN protection is off or the located PinValidationService
 * reports the PIN as valid; otherwise it throws PinAccessException. It passes null to its
 * ContextualAccess parent and keeps its own context, which it uses for both the settings lookup
 * and the service lookup.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.PinValidationService;
import ru.pelraro.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "PinAccess", logLevel = Level.D)
public class PinAccess extends ContextualAccess{
    private final static Log LOG = Log.getLog(PinAccess.class);
    private final Context mContext;

    public PinAccess(Context context) {
        super(null);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void checkAccess() throws PinAccessException {
        if (!isPinValid()) {
            throw new PinAccessException();
        }
    }

    private boolean isPinValid() {
        boolean isPinValid;
        // With PIN protection off, the check always passes and the validation service is not
        // consulted.
        if (ProtectionSettingsActivity.isPinEnabled(mContext)) {
            PinValidationService pinValidationService = Locator.from(mContext).locate(PinValidationService.class);
            isPinValid = pinValidationService.isPinValid();
            LOG.d("isPinValid() =" + isPinValid);
        } else {
            LOG.d("isPinValid() isPinEnabled = false");
            isPinValid = true;
        }
        return isPinValid;
    }

    /**
     * Thrown by checkAccess. Its constructors only forward to AccessibilityException.
     */
    public static class PinAccessException extends AccessibilityException {
        private static final long serialVersionUID = 7382991207582821361L;

        public PinAccessException() {
            super();
        }

        public PinAccessException(String detailMessage) {
            super(detailMessage);
        }

        public PinAccessException(Throwable cause) {
            super(cause);
        }

        public PinAccessException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
