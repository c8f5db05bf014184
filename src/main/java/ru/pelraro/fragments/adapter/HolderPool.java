/*
 * Keeps every added holder in insertion order, duplicates included; getHolders returns a copy, so
 * callers cannot change the pool through it.
 */
package ru.pelraro.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner holders a screen has created, so it can find and release them all.
 */
public class HolderPool<T> {

    private final List<T> holders = new ArrayList<>();

    public void add(T holder) {
        holders.add(holder);
    }

    public List<T> getHolders() {
        return new ArrayList<>(holders);
    }
}
