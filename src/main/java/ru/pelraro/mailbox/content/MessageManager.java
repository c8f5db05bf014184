/*
 * Gives editors for single messages, chosen either by their server ids or by loaded message
 * objects.
 */
package ru.pelraro.mailbox.content;

import java.util.List;

/**
 * Makes editors for single messages (mark, move, remove, spam ...), the message counterpart of
 * {@link ThreadManager}. The data manager provides one ({@code CommonDataManager.getMessageManager()}).
 */
public interface MessageManager {

    Editor<? extends Editor<?>> edit(String[] ids);

    Editor<? extends Editor<?>> edit(List<MailMessage> messages);
}
