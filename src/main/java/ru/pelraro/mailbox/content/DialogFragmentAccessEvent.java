/*
 * Access event tied to a dialog fragment. onAccessed runs the base handling and then passes the
 * event to the fragment's onAccessEvent. onEventComplete hands the event to the fragment's
 * onDetachable. Each step is skipped when the fragment reference is null.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.ctrl.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DialogFragmentAccessEvent")
public abstract class DialogFragmentAccessEvent<T extends AbstractAccessDialogFragment> extends FragmentAccessEventBase<T>
{
    private static final long serialVersionUID = 8114430682253075818L;
    private transient static final Log LOG = Log.getLog(DialogFragmentAccessEvent.class);

    protected DialogFragmentAccessEvent(T context)
    {
        super(context);
    }

    @Override
    public void onAccessed()
    {
        // Base handling runs before the fragment is notified.
        super.onAccessed();
        AbstractAccessDialogFragment fragment = getFragment();
        LOG.d("onAccessed this " + this + " fragment is " + fragment);
        if (fragment != null)
        {
            fragment.onAccessEvent(this);
        }
    }

    @Override
    public void onEventComplete()
    {
        T fragment = getFragment();
        if (fragment != null)
        {
            fragment.onDetachable(this);
        }
    }

    /**
     * Declared final, so subclasses cannot change command completion here; it only defers to the
     * base class.
     */
    @Override
    public final void onCommandComplete(Command command)
    {
        super.onCommandComplete(command);
    }
}
