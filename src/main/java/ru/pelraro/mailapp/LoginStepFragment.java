/*
 * Base for the login-flow screens. onCreateView creates a vertical, horizontally centered
 * LinearLayout and calls the subclass's buildStep, which fills it through addText, addButton and
 * addView. Views appear from top to bottom in the order they are added.
 */
package ru.pelraro.mailapp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.auth.LoginActivity;

/**
 * A simple screen part made of texts and buttons (the steps of the login screen and the like).
 */
abstract class LoginStepFragment extends Fragment {

    /**
     * Replaced on every onCreateView; it is null before the first one, so the add methods work
     * only from buildStep onward.
     */
    private LinearLayout mRoot;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = new LinearLayout(getContext());
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        // Must come after mRoot is set, because the add methods write into it; it runs on every
        // view creation, so a recreated view gets fresh children.
        buildStep();
        return mRoot;
    }

    protected abstract void buildStep();

    protected LoginActivity getLoginActivity() {
        // Throws ClassCastException when the host is not a LoginActivity, so only steps shown by
        // it may call this.
        return (LoginActivity) getActivity();
    }

    protected TextView addText(CharSequence text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        mRoot.addView(view);
        return view;
    }

    protected Button addButton(int textRes, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setOnClickListener(listener);
        mRoot.addView(button);
        return button;
    }

    protected void addView(View view) {
        mRoot.addView(view);
    }
}
