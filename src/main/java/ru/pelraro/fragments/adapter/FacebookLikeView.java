/*
 * A button labelled from resources that opens the address in R.string.facebook_page_url with
 * ACTION_VIEW, then tells its OnLikeListener.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.my.mail.R;

/**
 * The plate's "like" button: opens the app's social page and reports the like.
 */
public class FacebookLikeView extends AppCompatButton implements View.OnClickListener {

    private OnLikeListener listener;

    public FacebookLikeView(Context context) {
        this(context, null);
    }

    public FacebookLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.facebook_like);
        // The button is its own click listener; calling setOnClickListener from outside replaces
        // it, and with it both the page opening and the like report.
        setOnClickListener(this);
    }

    public void setListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.facebook_page_url)));
        // The page opens only when some activity can handle the address, but the listener is told
        // in both cases, so onLiked does not mean the page was shown.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        }
        if (listener != null) {
            listener.onLiked();
        }
    }

    public interface OnLikeListener {
        void onLiked();
    }
}
