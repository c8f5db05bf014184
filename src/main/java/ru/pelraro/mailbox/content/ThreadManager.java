package ru.pelraro.mailbox.content;

import java.util.List;

/**
 * Makes editors for threads, each working on threads of one source folder.
 */
public interface ThreadManager {

    Editor<? extends Editor<?>> edit(String id, long srcFolderId);

    Editor<? extends Editor<?>> edit(MailThreadRepresentation threadRepresentation);

    Editor<? extends Editor<?>> edit(List<MailThreadRepresentation> threadRepresentations);

    Editor<? extends Editor<?>> edit(List<String> ids, long srcFolderId);

    Editor<? extends Editor<?>> edit(String[] ids);
}
