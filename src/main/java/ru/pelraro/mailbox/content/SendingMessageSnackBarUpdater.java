/*
 * Drives a snack bar that reports message sending, reacting to each status snapshot pushed into
 * updateSnackBarView. The last non-LOGOUT snapshot is kept in mCurrentStatus. Three click
 * listeners read it to start the sign-in screen, a retry service intent or an edit service intent,
 * and they do nothing once it is null. Hiding through this class also clears the shared
 * SendProgressHolder. Closing after a successful send is timed from the snapshot's change time,
 * using delays that can be overridden in default shared preferences.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.SendProgressHolder;
import ru.pelraro.fragments.mailbox.MailboxLoadingIndicator;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailapp.service.sendmessage.NotificationType;
import ru.pelraro.utils.Locator;

public class SendingMessageSnackBarUpdater extends BaseSnackBarUpdater {

    /**
     * Default age limit in milliseconds for a SENT snapshot, overridable by the
     * "inactive_snack_bar_delay" preference. A snapshot older than this is hidden at once instead
     * of lingering.
     */
    private static final int INACTIVE_SNACK_BAR_DELAY = 3000;
    /**
     * Default milliseconds before a fresh SENT snack bar closes, overridable by the
     * "close_snack_bar_delay" preference.
     */
    private static final int CLOSE_SNACK_BAR_DELAY = 3000;

    /**
     * Latest status shown. It is set in updateSnackBarView before any handler runs, because the
     * handlers and listeners read it. It is reset to null when the view is hidden, hidden
     * immediately or detached.
     */
    private SendMessageProgressDetachableStatus mCurrentStatus;

    /**
     * Opens the splash screen with the "check_access" action and the status account login.
     * FLAG_ACTIVITY_NEW_TASK is needed because the start goes through a plain Context. It calls
     * the base hideSnackBar directly, so this override's progress clearing is not run on this
     * path.
     */
    private View.OnClickListener mSignInButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (mCurrentStatus != null) {
                SendingMessageSnackBarUpdater.this.mContext.startActivity(
                        SplashScreenActivity.createIntent(mContext).setAction("check_access").putExtra("account_login", mCurrentStatus.getMessageAccount()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                        setPackage(SendingMessageSnackBarUpdater.this.mContext.getPackageName()));
                SendingMessageSnackBarUpdater.super.hideSnackBar();
            }
        }
    };

    /**
     * Asks a service in this package to retry, passing the status type, account and notification
     * id. The snack bar stays visible.
     */
    private View.OnClickListener mRetryButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (mCurrentStatus != null) {
                mContext.startService(new Intent("com.my.mail.RETRY_MAIL")
                        .putExtra("notification_type", mCurrentStatus.getCurrentOperationStatus())
                        .putExtra("account", mCurrentStatus.getMessageAccount()).putExtra("notification_id",
                                mCurrentStatus.getNotificationId())
                        .setPackage(SendingMessageSnackBarUpdater.this.mContext.getPackageName()));
            }
        }
    };

    /**
     * Asks a service in this package to open the message for editing, identified by its unique
     * message id and send-params id. It then hides through this class's override, which also
     * clears the send progress.
     */
    private View.OnClickListener mEditButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (mCurrentStatus != null) {
                mContext.startService(
                        new Intent("com.my.mail.EDIT_NEW_MAIL").putExtra("sending_message_id", mCurrentStatus.getUniqueMessageId())
                                .putExtra("params_id", mCurrentStatus.getSendParamsId())
                                .putExtra("notification_type", mCurrentStatus.getCurrentOperationStatus())
                                .putExtra("account", mCurrentStatus.getMessageAccount())
                                .putExtra("notification_id", mCurrentStatus.getNotificationId())
                                .setPackage(mContext.getPackageName()));
                hideSnackBar();
            }
        }
    };

    public SendingMessageSnackBarUpdater(ViewGroup snackBarLayout, LayoutInflater layoutInflater, Context context) {
        super(snackBarLayout, layoutInflater, context);
    }

    /**
     * Clears the progress holder only when a context is present. mCurrentStatus is kept here and
     * is reset in onViewHided.
     */
    @Override
    public void hideSnackBar() {
        super.hideSnackBar();
        if (mContext != null) {
            Locator.from(mContext).locate(SendProgressHolder.class).clearProgress();
        }
    }

    /**
     * Besides clearing progress, this variant drops mCurrentStatus at once, but only when mContext
     * is non-null.
     */
    @Override
    public void hideSnackBarImmediately() {
        super.hideSnackBarImmediately();
        if (mContext != null) {
            Locator.from(mContext).locate(SendProgressHolder.class).clearProgress();
            mCurrentStatus = null;
        }
    }

    @Override
    protected void onViewHided() {
        super.onViewHided();
        this.mCurrentStatus = null;
    }

    /**
     * Progress is cleared only if the last status was SENT, so an unfinished send stays in the
     * holder across a detach. The stored status is always dropped.
     */
    @Override
    public void onDetachSnackBar() {
        super.onDetachSnackBar();
        if (isMessageSent()) {
            Locator.from(mContext).locate(SendProgressHolder.class).clearProgress();
        }
        this.mCurrentStatus = null;
    }

    private boolean isMessageSent() {
        return mCurrentStatus != null && mCurrentStatus.getCurrentOperationStatus() == NotificationType.SENT;
    }

    /**
     * LOGOUT never becomes the current status. It only hides the snack bar when its account equals
     * the shown one. For example, with account "a" shown, a logout for "a" hides it and a logout
     * for "b" is ignored. Any other status is stored, the bar is shown if needed, and the matching
     * handler restyles it. A status value not listed in the switch is stored and shown without
     * changing the views.
     */
    public void updateSnackBarView(SendMessageProgressDetachableStatus status) {
        if (status.getCurrentOperationStatus() == NotificationType.LOGOUT) {
            if (mCurrentStatus != null && mCurrentStatus.getMessageAccount() != null && mCurrentStatus.getMessageAccount().equals(status.getMessageAccount())) {
                this.hideSnackBar();
            }
            return;
        }
        this.mCurrentStatus = status;
        this.showIfNotOnScreen();
        switch (status.getCurrentOperationStatus()) {
            case SENT:
                handleSentStatus();
                break;
            case SENDING:
                handleSendingStatus();
                break;
            case WAITING:
                handleWaitingStatus();
                break;
            case SKIPPABLE_ERROR:
            case ERROR:
                handleErrorStatus();
                break;

        }
    }

    /**
     * The button is removed and the text depends on the draft flag. If the bar is on screen, age
     * decides closing. For example, with a change time of 1000 and a delay of 3000, at time 2500
     * the age is 1500 < 3000, so the close timer starts; at 5000 the age is 4000, so it hides
     * immediately. The mailbox loading indicator is stopped in both cases.
     */
    private void handleSentStatus() {
        mButton.setText(R.string.ok);
        mButton.setOnClickListener(null);
        mButton.setVisibility(View.GONE);
        mMessage.setText(mCurrentStatus.getNotificationContext().isDraft() ? R.string.saved_in_drafts : R.string.message_sent_successful);

        if (isSnackBarOnScreen()) {
            if (System.currentTimeMillis() - mCurrentStatus.getChangeTime() < getInactiveSnackBarDelay()) {
                startCloseSnackBarTimer(getCloseSnackBarDelay());
            } else {
                hideSnackBarImmediately();
            }
        }
        MailboxLoadingIndicator.from(mContext).getProgress().stop();
    }

    /**
     * Read from default shared preferences on every call, so a changed preference applies to the
     * next SENT status.
     */
    private int getInactiveSnackBarDelay() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt("inactive_snack_bar_delay", INACTIVE_SNACK_BAR_DELAY);
    }

    private int getCloseSnackBarDelay() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt("close_snack_bar_delay", CLOSE_SNACK_BAR_DELAY);
    }

    /**
     * No connection: the button retries, while a tap anywhere on the bar opens the message for
     * editing.
     */
    private void handleWaitingStatus() {
        mButton.setText(R.string.no_internet_conection_btn);

        int errorTextResourceId = mCurrentStatus.getNotificationContext().isDraft() ? R.string.no_internet_conection_draft : R.string.no_internet_conection;
        mMessage.setText(errorTextResourceId);

        mButton.setOnClickListener(mRetryButtonClickListener);
        mButton.setVisibility(View.VISIBLE);
        mSnackBarView.setOnClickListener(mEditButtonClickListener);
    }

    /**
     * The count shown excludes the message being sent. For example, a queue size of 3 formats the
     * text with 2. A size of 1 or less uses the plain text. The bar itself is made non-clickable
     * so that only the edit button reacts.
     */
    private void handleSendingStatus() {
        this.mButton.setText(R.string.sending_message_btn);
        if (mCurrentStatus.getMessagesQueueSize() > 1) {
            int messageResId = mCurrentStatus.getNotificationContext().isDraft() ? R.string.sending_draft_with_count : R.string.sending_message_with_count;
            this.mMessage.setText(mContext.getString(messageResId, mCurrentStatus.getMessagesQueueSize() - 1));
        } else {
            int messageResId = mCurrentStatus.getNotificationContext().isDraft() ? R.string.sending_draft : R.string.sending_message;
            this.mMessage.setText(messageResId);
        }
        mButton.setOnClickListener(mEditButtonClickListener);
        mButton.setVisibility(View.VISIBLE);
        mSnackBarView.setOnClickListener(null);
    }

    /**
     * Checked in order: auth error first (sign in), then invalid recipient (edit, showing the
     * context's own error text), otherwise a generic error (retry). In every case the button is
     * shown, a tap on the bar edits, and the loading indicator stops.
     */
    private void handleErrorStatus() {
        if (mCurrentStatus.getNotificationContext().isAuthError()) {
            this.mButton.setText(R.string.no_auth_btn);
            mButton.setOnClickListener(mSignInButtonClickListener);
            String errorText = mContext.getString(R.string.no_auth, mCurrentStatus.getMessageAccount());
            mMessage.setText(errorText);
        } else if (mCurrentStatus.getNotificationContext().isInvalidRecipient()) {
            mMessage.setText(mCurrentStatus.getNotificationContext().getErrorMessage());
            this.mButton.setText(R.string.invalid_recipient_btn);
            mButton.setOnClickListener(mEditButtonClickListener);
        } else {
            this.mButton.setText(R.string.sending_error_btn);
            mButton.setOnClickListener(mRetryButtonClickListener);
            int errorTextResourceId = R.string.sending_error;
            mMessage.setText(errorTextResourceId);
        }
        this.mButton.setVisibility(View.VISIBLE);
        mSnackBarView.setOnClickListener(mEditButtonClickListener);
        MailboxLoadingIndicator.from(mContext).getProgress().stop();
    }
}
