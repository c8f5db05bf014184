/*
 * Callback that receives the intent a tapped link resolved to and opens it.
 */
package ru.pelraro.mailapp.links.handlers;

import android.content.Intent;

/**
 * Opens what a link resolved to.
 */
public interface LinkOpenListener {
    void openIntent(Intent intent);
}
