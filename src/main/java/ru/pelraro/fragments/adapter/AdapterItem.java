/*
 * Marker type for any entry an attachment adapter can show.
 */
package ru.pelraro.fragments.adapter;

public interface AdapterItem {

}
