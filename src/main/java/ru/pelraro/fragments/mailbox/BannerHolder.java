/*
 * Gives banner binders the views of one banner and a handler that builds the click listener they
 * set on them.
 */
package ru.pelraro.fragments.mailbox;

import android.view.View;

/**
 * Views of one banner and the handler of a click on it.
 */
public interface BannerHolder {

    View getRootView();

    View getButtonView();

    View getTitleView();

    View getSubtitleView();

    ClickHandler getClickHandler();

    interface ClickHandler {
        View.OnClickListener createClickListener();
    }
}
