/*
 * Stores text keys lower-cased in the default locale inside a Patricia trie. Adding, removing and
 * exact get therefore ignore case, and select returns the group of every stored key that starts
 * with the given text. The trie is wrapped as a map so the shared MapIndex code adds, removes and
 * copies groups in it.
 */
package ru.pelraro.mailbox.content.cache;

import org.apache.commons.collections4.trie.PatriciaTrie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Indexes text: a key matches every text that starts with it, ignoring case.
 */
public class PatriciaTrieIndex<T> extends MapIndex<T> {

    public PatriciaTrieIndex() {
        super(new TextTrie<T>());
    }

    @Override
    Object toKey(Object key) {
        // Every key passes through here before it reaches the trie and becomes its lower-cased
        // string. For example, "Anna" is stored and looked up as "anna".
        return key == null ? null : key.toString().toLowerCase(Locale.getDefault());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<List<T>> select(Object key) {
        if (key == null) {
            return new ArrayList<>();
        }
        // prefixMap is a live view, so its values are copied to keep the result fixed while the
        // trie changes. For example, the key "An" picks the groups of "anna" and "andrew" but not
        // "joan".
        return new ArrayList<>(((TextTrie<T>) getMap()).trie.prefixMap((String) toKey(key)).values());
    }

    @Override
    public Index<T> copy() {
        return copyInto(new PatriciaTrieIndex<T>());
    }

    /**
     * A trie seen as a map of Object keys, which are always strings here.
     */
    private static class TextTrie<T> extends java.util.AbstractMap<Object, List<T>> {
        final PatriciaTrie<List<T>> trie = new PatriciaTrie<>();

        @Override
        public List<T> get(Object key) {
            return trie.get(key);
        }

        @Override
        public List<T> put(Object key, List<T> value) {
            return trie.put((String) key, value);
        }

        @Override
        public List<T> remove(Object key) {
            return trie.remove(key);
        }

        @Override
        @SuppressWarnings("unchecked")
        public java.util.Set<Entry<Object, List<T>>> entrySet() {
            // The trie's entries are keyed by String. The double cast presents them as keyed by
            // Object, which holds because only strings from toKey are put in.
            return (java.util.Set<Entry<Object, List<T>>>) (java.util.Set<?>) trie.entrySet();
        }
    }
}
