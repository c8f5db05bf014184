/*
 * Base class that gathers access callbacks and delivers one ACCESS or CANCEL action to them once
 * the host state allows it. If the state is not ready, the action is kept as pending and replayed
 * by setHost or notifyHostStateChanged. The host and the callbacks are transient, so only the
 * pending action survives serialization.
 */
package ru.pelraro.mailbox.content;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccessProcessor")
public abstract class AccessProcessor<H> implements Serializable {
    private static final long serialVersionUID = -365528203830073937L;

    private final static transient Log LOG = Log.getLog(AccessProcessor.class);

    private transient H mHost;
    /**
     * This list is transient, so it is not restored when the object is deserialized. readObject
     * creates it again.
     */
    private transient List<AccessCallBack> mCallBacks = new ArrayList<AccessCallBack>();

    private enum Action {
        ACCESS {
            @Override
            public void perform(AccessCallBack callBack) {
                callBack.onAccessed();
            }
        },
        CANCEL {
            @Override
            public void perform(AccessCallBack callBack) {
                callBack.onCancelled();
            }
        };
        public abstract void perform(AccessCallBack callBack);
    }

    private Action mPendingAction;

    /**
     * Field initializers do not run during deserialization, so without this step mCallBacks would
     * be null after a restore.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mCallBacks = new ArrayList<AccessCallBack>();
    }

    public void setHost(H host) {
        LOG.d("setHost from " + mHost + " to " + host);
        mHost = host;
        if (mHost != null) {
            notifyHostStateChanged();
        }
    }

    protected H getHost() {
        return mHost;
    }

    /**
     * Subclasses may add conditions here. The default only requires an attached host.
     */
    protected boolean isStateGoodEnoughForProblemResolve() {
        return mHost != null;
    }

    protected void addAccessCallback(AccessCallBack callBack) {
        if (null != callBack) {
            mCallBacks.add(callBack);
        }
    }

    public boolean hasPendingActions() {
        return mPendingAction != null;
    }

    /**
     * Returns true when the action was delivered or there was nobody to deliver it to. Returns
     * false when it is held as pending. With no callbacks the action is discarded, not kept.
     */
    private boolean performAction(Action action) {
        LOG.d("performAction, action = " + action);
        // Cleared first so that a replay from notifyHostStateChanged does not leave a stale
        // pending action behind.
        mPendingAction = null;
        boolean result;
        if (mCallBacks.isEmpty()) {
            LOG.d("performAction, mCallBacks.isEmpty");
            result = true;
        } else {
            boolean ready = isStateGoodEnoughForProblemResolve();
            LOG.d("performAction, stateGoodEnoughForProblemResolve = " + ready);
            if (ready) {
                // notify a snapshot, the list itself is cleared first
                ArrayList<AccessCallBack> cbs = new ArrayList<AccessCallBack>(mCallBacks);
                // The list is cleared before callbacks run, so any callback added during perform
                // waits for the next action instead of being called now.
                mCallBacks.clear();
                for (AccessCallBack callBack : cbs) {
                    LOG.d("performAction, callback = " + callBack);
                    action.perform(callBack);
                }
                result = true;
            } else {
                // Only the latest action is kept, so a CANCEL that arrives while an ACCESS is
                // pending replaces it.
                mPendingAction = action;
                result = false;
            }
        }
        return result;
    }

    protected boolean retryAccess() {
        return performAction(Action.ACCESS);
    }

    protected boolean cancelAccess() {
        return performAction(Action.CANCEL);
    }

    public void notifyHostStateChanged() {
        if (mPendingAction != null) {
            performAction(mPendingAction);
        }
    }

    /**
     * Drops the waiting callbacks but keeps any pending action.
     */
    public void clear() {
        mCallBacks.clear();
    }
}
