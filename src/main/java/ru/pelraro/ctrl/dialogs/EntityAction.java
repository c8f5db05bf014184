/*
 * Pairs each mail-item operation with two request codes, one for single messages and one for
 * threads, so a result can be told apart by operation and item kind.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.ui.RequestCode;

/**
 * An operation on mail items; its result comes back with a request code that tells the operation
 * and the kind of item it was done on.
 */
public enum EntityAction {
    SPAM(RequestCode.SPAM_MESSAGE, RequestCode.SPAM_THREAD),
    REMOVE(RequestCode.REMOVE_MESSAGE, RequestCode.REMOVE_THREAD),
    REMOVE_FROM_TRASH(RequestCode.REMOVE_FROM_TRASH_MESSAGE, RequestCode.REMOVE_FROM_TRASH_THREAD);

    /**
     * The kind of item an operation works on.
     */
    public enum Entity {
        MESSAGE, THREAD, META_THREAD
    }

    private final RequestCode mMessageCode;
    private final RequestCode mThreadCode;

    EntityAction(RequestCode messageCode, RequestCode threadCode) {
        mMessageCode = messageCode;
        mThreadCode = threadCode;
    }

    public RequestCode getCode(Entity entity) {
        // Every kind but MESSAGE maps to the thread code, so META_THREAD shares it;
        // SPAM.getCode(META_THREAD) gives SPAM_THREAD.
        return entity == Entity.MESSAGE ? mMessageCode : mThreadCode;
    }
}
