/*
 * Strategies for taking pending Detachable objects out of an Intent. The empty variant returns an
 * empty list. The extra variant reads a store id from the transition extra and removes the
 * matching entry from the shared detachable store. The removing variant only clears that extra.
 * Both non-empty variants delete the extra, so calling them again on the same intent yields an
 * empty list.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.util.DetachableRegistry;

public interface DetachableExtractor<T> {
    class EmptyDetachableExtractor<T> implements DetachableExtractor<T> {
        @Override
        public Collection<Detachable<T>> extractDetachables(Intent intent) {
            return Collections.emptyList();
        }
    }

    class ExtraDetachableExtractor<T> extends EmptyDetachableExtractor<T> {

        private final Context context;

        public ExtraDetachableExtractor(Context context) {
            this.context = context;
        }

        @Override
        public Collection<Detachable<T>> extractDetachables(Intent arguments) {
            Bundle extras = arguments.getExtras();
            List<Detachable<T>> detachables = new ArrayList<>();
            if (extras != null) {
                // The extra holds the store id as a decimal string. A non-numeric value makes
                // parseInt throw NumberFormatException.
                String handleMailItemCommand = extras.getString("extra_mail_view_transition", null);
                if (!TextUtils.isEmpty(handleMailItemCommand)) {
                    int commandId = Integer.parseInt(handleMailItemCommand);
                    // The entry is taken from the store by id. A null result leaves the list
                    // empty.
                    Detachable<T> detachable = (Detachable<T>) DetachableRegistry.getDetachableStore(context).remove(commandId);
                    if (detachable != null) {
                        detachables.add(detachable);
                    }
                }
                // The extra is cleared even when it is empty or matches nothing, so a later
                // extraction from the same intent finds no id.
                arguments.removeExtra("extra_mail_view_transition");
            }
            return detachables;
        }
    }

    class RemovingDetachableExtractor<T> extends EmptyDetachableExtractor<T> {

        @Override
        public Collection<Detachable<T>> extractDetachables(Intent arguments) {
            arguments.removeExtra("extra_mail_view_transition");
            // Delegates to the empty variant, so the result is always an empty list once the extra
            // has been cleared.
            return super.extractDetachables(arguments);
        }
    }

    Collection<Detachable<T>> extractDetachables(Intent arguments);
}
