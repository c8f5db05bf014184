/*
 * Base activity for toolbar screens. It blocks screen capture when Authenticator disallows it and
 * forwards key events to a BackPressedHandler. Both the toolbar's home button and the system back
 * key go first to an optional BackPressedCallback that a subclass returns. When there is no
 * callback, or it returns false, home calls onToolbarBackClicked, which finishes by default, and
 * back falls through to the platform behaviour.
 */
package ru.pelraro.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import ru.pelraro.BackPressedHandler;
import ru.pelraro.resources.R;

public abstract class BaseToolbarActivity extends AppCompatActivity {
    private BackPressedHandler mBackPressedHandler = new BackPressedHandler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (!Authenticator.isScreenCaptureAllowed()) {
            // FLAG_SECURE keeps the window out of screenshots; it is set before super.onCreate and
            // before any content is shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(savedInstanceState);
    }

    protected void initActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The navigation icon is read before setSupportActionBar and set again after it, so
            // the toolbar keeps the icon it had from its layout.
            Drawable drawable = toolbar.getNavigationIcon();
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(drawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onToolbarBack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void onToolbarBack() {
        if (!isBackPressedCallbackPerformed()) {
            onToolbarBackClicked();
        }
    }

    protected void onToolbarBackClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!isBackPressedCallbackPerformed()) {
            super.onBackPressed();
        }
    }

    /**
     * True only when a callback exists and reports that it consumed the event.
     */
    private boolean isBackPressedCallbackPerformed() {
        BackPressedCallback callback = findBackPressedCallback();
        return callback != null && callback.handleBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When the handler reports the key-up as handled, the superclass handler is skipped.
        return mBackPressedHandler.handleKeyUp(event, this) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The handler only records the key-down; the superclass handler runs in every case.
        mBackPressedHandler.handleKeyDown(event);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning null means back and home are never intercepted; subclasses override this to supply
     * a callback.
     */
    @Nullable
    protected BackPressedCallback findBackPressedCallback() {
        return null;
    }

    public interface BackPressedCallback {
        boolean handleBackPressed();
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }
}
