/*
 * Extends the share screen only by telling the hosting activity that the content is shown. This
 * happens after every content-ready step, and only when the activity implements
 * MailToSelfListener. Arguments are built exactly as for a share.
 */
package ru.pelraro.fragments.mailbox.newmail;

import ru.pelraro.share.NewMailParameters;

/**
 * A shared item mailed to the account itself; the screen stays hidden until the mail is filled.
 */
public class SelfMailFragmentFactory extends ShareFragmentFactory {

    /**
     * Told once the mail's content is in place.
     */
    public interface MailToSelfListener {
        void onContentShown();
    }

    public static SelfMailFragmentFactory newInstance(NewMailParameters parameters) {
        SelfMailFragmentFactory fragment = new SelfMailFragmentFactory();
        fragment.setArguments(createArguments(parameters));
        return fragment;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // The instanceof test also covers a detached fragment: getActivity() is then null and the
        // callback is skipped.
        if (getActivity() instanceof MailToSelfListener) {
            ((MailToSelfListener) getActivity()).onContentShown();
        }
    }
}
