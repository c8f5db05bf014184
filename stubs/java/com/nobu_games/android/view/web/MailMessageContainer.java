// Stand-in for the web container library's mail container (not served by a registry): a vertical
// scroll view around a mail's web view and its header and footer, telling its ScrollRegistry of
// each scroll.
package com.nobu_games.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MailMessageContainer extends ScrollView {
    private final ScrollRegistry mScrollRegistry = new ScrollRegistry();

    public MailMessageContainer(Context context) {
        super(context);
    }

    public MailMessageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRegistry getScrollRegistry() {
        return mScrollRegistry;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mScrollRegistry.dispatch(this, l, t);
    }
}
