/*
 * Read-side folder contract: Long id via Identifier, counts, plain and localized names,
 * restriction and parent flags.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

public interface MailBoxFolderEntry extends Identifier<Long> {

    int getUnreadMessagesCount();

    int getMessagesCount();

    String getName();

    String getName(Context context);

    boolean isAccessRestricted();

    boolean hasParent();
}
