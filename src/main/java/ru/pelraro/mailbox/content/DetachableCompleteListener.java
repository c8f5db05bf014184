/*
 * Delivers command results to an owner of type T, but only while an owner is attached. Both
 * completion callbacks drop the result silently when no owner is set. A completion that arrives
 * between onDetach and the next onAttach is therefore lost rather than kept. The owner field is
 * transient, so a deserialized listener starts with no owner and delivers nothing until onAttach
 * is called. onAttach rejects a second, different owner unless onDetach cleared the first one.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.io.Serializable;

import javax.annotation.CheckForNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.SingleCommandCallback;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Делегат для отображения состояния выполнения комманды
 */
@LogConfig(logLevel = Level.D, logTag = "DetachableCompleteListener")
public abstract class DetachableCompleteListener<T> implements Serializable, CommandCompleteCallback, SingleCommandCallback, Detachable<T>
{
    private static final long serialVersionUID = 5053442108203105419L;
    private transient static final Log LOG = Log.getLog(DetachableCompleteListener.class);

    /**
     * Ссылка на делегировавший фрагмент, не сериализуется.
     */
    private transient T mFragment;

    public DetachableCompleteListener(T detachable)
    {
        // A null owner is accepted, but the listener then starts detached and isEmpty returns
        // true.
        mFragment = detachable;
    }

    @Override
    public void onCommandComplete(Command command)
    {
        if (mFragment != null)
        {
            // The raw single-argument completion goes to the abstract two-argument onComplete,
            // with the owner guaranteed non-null there.
            onComplete(mFragment, command);
        }
    }

    @Override
    public final <Result> void onSingleComplete(Command<?, Result> command, Result result)
    {
        if (mFragment != null)
        {
            // Typed results go to the three-argument hook; since that hook is empty by default,
            // subclasses that override only the abstract onComplete ignore single-command results.
            onComplete(mFragment, command, result);
        }
    }

    public <Result> void onComplete(T detachable, Command<?, Result> command, Result result)
    {
    }

    @Override
    public void onDetach()
    {
        LOG.d("clear refs fragment = " + mFragment + " in " + this);
        mFragment = null;
    }

    @Override
    public void onAttach(T detachable)
    {
        // Attaching the same owner again is allowed and just logs; only a different owner while
        // one is still set throws, using getDebugInfo to describe both owners.
        if (mFragment != null && mFragment != detachable)
        {
            throw new IllegalArgumentException(
                    String.format("Previous fragment (%s) hasn't been detached from %s! Research why it happens (new fragment is %s)",
                            getDebugInfo(mFragment), this, getDebugInfo(detachable))
            );
        }
        LOG.d("Set reference to fragment " + detachable  + " for " + this);
        mFragment = detachable;
    }

    @Override
    public final boolean isEmpty()
    {
        return mFragment == null;
    }

    /**
     * Used only to build the onAttach exception message; subclasses may override it to describe
     * owners more usefully than toString does.
     */
    protected String getDebugInfo(T detachable)
    {
        return String.valueOf(detachable);
    }

    public abstract void onComplete(@NonNull T detachable, Command fromCommand);

    @CheckForNull
    public T getFragment()
    {
        return mFragment;
    }

    /**
     * Return fragment if it is not null, otherwise throws {@link NullPointerException}.
     * It can be used only while data access mode (inside {@code access(T fragment)}.
     *
     * @return Object wrapped by {@link DetachableCompleteListener}
     */
    public T getFragmentOrThrow() {
        // When no owner is set, this throws the descriptive NullPointerException built below
        // instead of returning null.
        if (mFragment == null) {
            throw createAccessNullPointerException("getFragmentOrThrow()");
        }
        return mFragment;
    }

    @NonNull
    protected NullPointerException createAccessNullPointerException(String methodName) {
        return new NullPointerException(String.format("Calling %s when listener is not attached. Such call is valid ONLY in access() method. Otherwise, presence of requested data is not guaranteed.", methodName));
    }
}
