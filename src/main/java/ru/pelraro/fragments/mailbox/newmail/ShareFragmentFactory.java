/*
 * Creates the compose screen from shared parameters using the base arguments. All filling and
 * sending behaviour comes unchanged from BaseNewMailFragment.
 */
package ru.pelraro.fragments.mailbox.newmail;

import ru.pelraro.share.NewMailParameters;

/**
 * A new mail made from what another app shared: its text and files, any recipients it named.
 */
public class ShareFragmentFactory extends BaseNewMailFragment {

    public static ShareFragmentFactory newInstance(NewMailParameters parameters) {
        ShareFragmentFactory fragment = new ShareFragmentFactory();
        fragment.setArguments(createArguments(parameters));
        return fragment;
    }
}
