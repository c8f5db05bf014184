package ru.pelraro.mailbox.content;

/**
 * Adding an equal entry returns the cached detachable instead of throwing or duplicating.
 */
public class QuasiHashSetDetachableWatcher<T> extends DetachableWatcher<T> {
    @Override
    public Detachable<T> addOrThrow(Detachable<T> toAdd, SingleDetach singleDetach, Recoverable recoverable) {
        return putIfAbsent(toAdd, singleDetach, recoverable);
    }

    /**
     * Puts callback into cache if it is absent <br/>
     * @param toAdd       callback to add
     * @return existing callback or the result of adding toAdd to cache
     */
    private Detachable<T> putIfAbsent(Detachable<T> toAdd, SingleDetach singleDetach, Recoverable recoverable) {
        DetachableEntry<T> entryToAdd = new DetachableEntry<>(toAdd, singleDetach, recoverable);
        // Equality is that of DetachableEntry; the existing detachable wins over toAdd.
        return contains(entryToAdd) ? get(indexOf(entryToAdd)).getDetachable() : super.addOrThrow(toAdd, singleDetach, recoverable);
    }
}
