/*
 * Has three possible outcomes of an access check; only onCancelled hands a result back to its
 * caller.
 */
package ru.pelraro.mailbox.content;

/**
 * Told how an access-checked action ended: run, cancelled by the user, or denied.
 */
public interface AccessCallBack {

    void onAccessed();

    boolean onCancelled();

    void onAccessDenied();
}
