/*
 * Serializable flag telling whether something is recoverable; False and True are fixed
 * implementations that answer false and true respectively on every call.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;

public interface Recoverable extends Serializable {

    boolean isRecoverable();

    class False implements Recoverable {

        private static final long serialVersionUID = 7385165571914983039L;

        @Override
        public boolean isRecoverable() {
            return false;
        }
    }

    class True implements Recoverable {

        private static final long serialVersionUID = 2903713038373767428L;

        @Override
        public boolean isRecoverable() {
            return true;
        }
    }
}
