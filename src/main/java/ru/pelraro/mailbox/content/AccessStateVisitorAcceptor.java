/*
 * A visitor pattern: the acceptor calls onAccessEventVisited with an event and its ErrorState. The
 * state is OK when access passed and otherwise names the kind of denial.
 */
package ru.pelraro.mailbox.content;

/**
 * Something that can report the last access error state of its events to a visitor.
 */
public interface AccessStateVisitorAcceptor {

    void acceptVisitor(Visitor visitor);

    enum ErrorState {
        OK,
        AUTH_ACCESS_DENIED,
        FOLDER_ACCESS_DENIED,
        PIN_ACCESS_DENIED,
        ACTIVITY_NOT_RESUMED,
        PERMISSION_ACCESS_DENIED,
        DM_ACCESS_DENIED,
        UNRECOVERABLE_ACCESS_ERROR,
        FOLDER_NOT_RESOLVED
    }

    interface Visitor {
        void onAccessEventVisited(AccessEvent event, ErrorState state);
    }
}
