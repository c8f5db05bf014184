/*
 * Three action callbacks: accept, reset and refresh.
 */
package ru.pelraro.fragments.mailbox;

public interface MailboxActions {

    void onAccept();

    void onReset();

    void onRefresh();
}
