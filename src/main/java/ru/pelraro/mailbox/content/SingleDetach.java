/*
 * Serializable yes/no flag for single detach. The two nested final classes answer true and false
 * and hold no other state.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;

public interface SingleDetach extends Serializable {

    boolean isSingleDetach();

    /**
     * Any instance behaves the same, so instances are interchangeable, including after
     * deserialization.
     */
    final class True implements SingleDetach {

        private static final long serialVersionUID = -7905813453880266881L;

        @Override
        public boolean isSingleDetach() {
            return true;
        }
    }

    final class False implements SingleDetach {

        private static final long serialVersionUID = 5175536264331426226L;

        @Override
        public boolean isSingleDetach() {
            return false;
        }
    }
}
