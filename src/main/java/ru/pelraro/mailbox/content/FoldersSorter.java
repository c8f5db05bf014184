/*
 * Reorders a folder list in place for display. The folders are first sorted into buckets:
 * well-known ids, subfolders whose parent is in the list, and all others as top level. The list is
 * then rebuilt from the well-known ones in fixed order, then the top-level ones in input order,
 * each followed depth-first by its subfolders. Placement is tracked by object identity, so each
 * instance appears exactly once.
 */
package ru.pelraro.mailbox.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Puts folders in the order the folder list shows them: the well-known folders first in a fixed
 * order, then the user's folders as the server lists them, each followed by its subfolders.
 */
public class FoldersSorter {

    /**
     * The display order of the well-known folders; ids in it are always bucketed as well-known,
     * even if they are subfolders.
     */
    private static final List<Long> WELL_KNOWN_ORDER = Arrays.asList(
            MailBoxFolder.FOLDER_ID_INBOX,
            MailBoxFolder.FOLDER_ID_SOCIALS,
            MailBoxFolder.FOLDER_ID_DISCOUNTS,
            MailBoxFolder.FOLDER_ID_MAILINGS,
            MailBoxFolder.FOLDER_ID_SENT,
            MailBoxFolder.FOLDER_ID_DRAFTS,
            MailBoxFolder.FOLDER_ID_OUTBOX,
            MailBoxFolder.FOLDER_ID_ARCHIVE,
            MailBoxFolder.FOLDER_ID_SPAM,
            MailBoxFolder.FOLDER_ID_TRASH);

    /**
     * Sorts the list in place.
     */
    public void sortFolders(List<MailBoxFolder> folders) {
        Map<Long, MailBoxFolder> wellKnown = new LinkedHashMap<>();
        Map<Long, List<MailBoxFolder>> childrenByParent = new LinkedHashMap<>();
        List<MailBoxFolder> topLevel = new ArrayList<>();
        // Lets a subfolder be nested only when its parent is present; an orphaned subfolder falls
        // through to the top level.
        Map<Long, MailBoxFolder> byId = new LinkedHashMap<>();
        for (MailBoxFolder folder : folders) {
            byId.put(folder.getId(), folder);
        }
        for (MailBoxFolder folder : folders) {
            if (WELL_KNOWN_ORDER.contains(folder.getId())) {
                // With a duplicate id, the later instance replaces the earlier one here, so the
                // earlier one is only added by the final pass.
                wellKnown.put(folder.getId(), folder);
            } else if (folder.isSubFolder() && byId.containsKey(folder.getParentId())) {
                List<MailBoxFolder> children = childrenByParent.get(folder.getParentId());
                if (children == null) {
                    children = new ArrayList<>();
                    childrenByParent.put(folder.getParentId(), children);
                }
                children.add(folder);
            } else {
                topLevel.add(folder);
            }
        }
        List<MailBoxFolder> sorted = new ArrayList<>(folders.size());
        // Identity-based, so placement does not rely on MailBoxFolder.equals.
        Set<MailBoxFolder> placed = Collections.newSetFromMap(new IdentityHashMap<MailBoxFolder, Boolean>());
        // Example: [Work, Trash, Inbox, child of Work] becomes [Inbox, Trash, Work, child of
        // Work]. Inbox precedes Trash in WELL_KNOWN_ORDER, and Work's child follows it.
        for (Long id : WELL_KNOWN_ORDER) {
            MailBoxFolder folder = wellKnown.get(id);
            if (folder != null) {
                appendWithChildren(folder, childrenByParent, sorted, placed);
            }
        }
        for (MailBoxFolder folder : topLevel) {
            appendWithChildren(folder, childrenByParent, sorted, placed);
        }
        // Subfolders whose parent chain loops back are added at the end rather than lost.
        for (MailBoxFolder folder : folders) {
            if (placed.add(folder)) {
                sorted.add(folder);
            }
        }
        // The input list itself is replaced, so callers holding it see the new order.
        folders.clear();
        folders.addAll(sorted);
    }

    private void appendWithChildren(MailBoxFolder folder, Map<Long, List<MailBoxFolder>> childrenByParent,
                                    List<MailBoxFolder> sorted, Set<MailBoxFolder> placed) {
        // Stops at a folder already placed, so a loop in the parent chain ends without endless
        // recursion.
        if (!placed.add(folder)) {
            return;
        }
        sorted.add(folder);
        List<MailBoxFolder> children = childrenByParent.get(folder.getId());
        if (children != null) {
            for (MailBoxFolder child : children) {
                appendWithChildren(child, childrenByParent, sorted, placed);
            }
        }
    }
}
