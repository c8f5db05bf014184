/*
 * Lets a command say whether a task still pending for one command can serve a newly submitted one.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Reuse policy of a command: tells whether a task still pending for one command may stand in for
 * a newly submitted one, so the same work is not queued twice.
 */
public interface LikeCallbacks {

    boolean canReuse(Object pending, Object submitted);

    /**
     * Reuses a pending task for an equal command.
     */
    class Default implements LikeCallbacks {
        @Override
        public boolean canReuse(Object pending, Object submitted) {
            // A null pending task is never reused; otherwise reuse follows the pending object's
            // equals.
            return pending != null && pending.equals(submitted);
        }
    }
}
