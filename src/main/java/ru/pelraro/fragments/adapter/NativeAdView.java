/*
 * Contract for a view that renders a native ad. It takes advertising parameters and binds to an
 * Android view through NativeAdViewBinder, which carries the view and an area listener. release
 * frees it, and getDisposable returns an ImpressionListener whose callback is onReleased.
 */
package ru.pelraro.fragments.adapter;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;

import ru.pelraro.mailbox.content.AdvertisingParameters;

public interface NativeAdView {
    ImpressionListener getDisposable();

    void setParameters(AdvertisingParameters data);

    void bindView(NativeAdViewBinder data);

    void release();

    class NativeAdViewBinder {

        @NonNull
        private View view;

        /**
         * Set only through withClickListener; a binder made by of() alone has no listener until
         * that call.
         */
        @NonNull
        private ViewAreaListener clickListener;

        /**
         * The constructor is private, so binders are made only through of(view).
         */
        public static NativeAdViewBinder of(@NonNull View view) {
            return new NativeAdViewBinder(view);
        }

        private NativeAdViewBinder(@NonNull View v) {
            view = v;
        }

        /**
         * Returns the same binder so calls can be chained, as in
         * of(view).withClickListener(listener).
         */
        public NativeAdViewBinder withClickListener(@NonNull ViewAreaListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Package-private, so only implementations in this package read the bound view and
         * listener.
         */
        View getView() {
            return view;
        }

        ViewAreaListener getClickListener() {
            return clickListener;
        }
    }

    interface ViewAreaListener {
        /**
         * Receives the view and its area as a RectF whenever the layout changes.
         */
        void onLayoutChanged(@NonNull View v, @NonNull RectF rect);
    }

    interface ImpressionListener {
        void onReleased();
    }

}
