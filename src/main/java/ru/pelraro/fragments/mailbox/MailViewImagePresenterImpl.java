/*
 * Ties an image loader to a mail view and tells the view when to accept, refresh or reset as the
 * host pauses, resumes, shows or hides. mStopped records whether the host is paused and is saved
 * and restored through the parcelable State. mStarted is set by the first hasState call and gates
 * the show and hide callbacks. The presenter registers with the loader on resume and on clearState
 * while running, and unregisters on pause.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

class MailViewImagePresenterImpl implements ImageLoader.Callback, SavedStateHolder {

    /**
     * Declared volatile so a change is seen by other threads; it is true between onPause and the
     * next onResume.
     */
    private volatile boolean mStopped;
    private final MailboxActions mView;
    private final ImageLoader mImageLoader;
    private boolean mStarted;

    public MailViewImagePresenterImpl(ImageLoader imageLoader, MailboxActions view) {
        mView = view;
        mImageLoader = imageLoader;
    }

    @Override
    public Parcelable saveState() {
        return createState();
    }

    @Override
    public void clearState() {
        if (!mStopped) {
            mImageLoader.register(this);
        }
    }

    @Override
    public boolean hasState() {
        // Marks the presenter as started; onShow and onHide do nothing until this has run once.
        mStarted = true;
        boolean loaded = mImageLoader.isLoaded();
        if (!loaded && !mStopped) {
            mView.onAccept();
        }
        // Reports true when images are loaded or the presenter is stopped; the view's accept hook
        // runs only when neither holds.
        return loaded || mStopped;
    }

    @Override
    public void onPause() {
        // The view and loader are touched only on the first pause; a second pause without a resume
        // in between just keeps mStopped true.
        if (!mStopped) {
            mView.onRefresh();
            mView.onReset();
            mImageLoader.unregister(this);
        }
        mStopped = true;
    }

    @Override
    public void onResume() {
        mStopped = false;
        mImageLoader.register(this);
    }

    public State createState() {
        return new State(mStopped);
    }

    @Override
    public void restoreState(@NonNull Parcelable state) {
        // Only the stopped flag is restored; mStarted stays false until hasState runs again, and
        // the presenter does not register with the loader here.
        mStopped = ((State) state).stopped;
    }

    @Override
    public void onShow() {
        if (mStarted) {
            mView.onRefresh();
            mView.onReset();
        }
    }

    @Override
    public void onHide() {
        if (mStarted) {
            mView.onAccept();
        }
    }

    public static class State implements Parcelable {

        private final boolean stopped;

        private State(boolean stopped) {
            this.stopped = stopped;
        }

        protected State(Parcel in) {
            // One byte holds the flag: any non-zero byte reads as true, matching the 1 or 0 that
            // writeToParcel writes.
            stopped = in.readByte() != 0x00;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (stopped ? 0x01 : 0x00));
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
}
