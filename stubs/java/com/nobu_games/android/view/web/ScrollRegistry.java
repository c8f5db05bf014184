// Stand-in for the web container library's scroll registry (not served by a registry): listeners
// hear of each scroll of a MailMessageContainer until they answer COMPLETED.
package com.nobu_games.android.view.web;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScrollRegistry {
    private final List<OnScrollListener> mListeners = new ArrayList<>();

    public void register(OnScrollListener listener) {
        mListeners.add(listener);
    }

    public void unregister(OnScrollListener listener) {
        mListeners.remove(listener);
    }

    void dispatch(MailMessageContainer container, int scrollX, int scrollY) {
        Iterator<OnScrollListener> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().onScrolled(container, scrollX, scrollY) == ListenerState.COMPLETED) {
                iterator.remove();
            }
        }
    }

    public enum ListenerState {
        LISTENING,
        COMPLETED
    }

    public interface OnScrollListener {
        ListenerState onScrolled(MailMessageContainer container, int scrollX, int scrollY);
    }
}
