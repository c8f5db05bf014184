/*
 * Base dialog fragment that runs access events through the hosting activity's SimpleAccessor and
 * tracks them in a DetachableWatcher. The watcher is attached with the saved state in onCreate,
 * written back in onSaveInstanceState and detached in onDestroy, so tracked events follow the
 * fragment across recreation. Subclasses start work by calling onAccessEvent. Visitors and
 * onDetachable also reach the same watcher.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.pelraro.fragments.mailbox.AccessEventHandler;
import ru.pelraro.mailbox.content.AccessStateVisitorAcceptor;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.DetachableWatcher;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;

@LogConfig(logTag = "AbstractAccessDialogFragment", logLevel = Level.D)
public abstract class AbstractAccessDialogFragment extends DialogResultHandler
        implements AccessEventHandler, AccessStateVisitorAcceptor, AccessibilityErrorDelegateFactory {

    private static final Log LOG = Log.getLog(AbstractAccessDialogFragment.class);

    private final DetachableWatcher<Fragment> detachableWatcher = new DetachableWatcher<Fragment>();
    private SimpleAccessor accessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detachableWatcher.attach(this, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LOG.d("onAttach " + this);
        // The accessor is refreshed on every attach, so after recreation it belongs to the new
        // activity; the activity must be a BaseMailActivity.
        accessor = CastUtils.castTo(activity, BaseMailActivity.class).getSimpleAccessor();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LOG.d("onDetach " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.d("onDestroy " + this);
        detachableWatcher.detach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        detachableWatcher.save(outState);
    }

    @Override
    public final void onAccessEvent(final BaseAccessEvent event) {
        // Events that arrive while detached are only logged and dropped, which also keeps the
        // still-null accessor from being used before the first onAttach.
        if (getActivity() == null) {
            LOG.w("Event '" + event + "' tries to be executed while fragment '" + this + "' is detached from activity");
        } else {
            LOG.d("access event = " + event);
            // The event is registered with the watcher before the accessor runs it, together with
            // whether it may be recovered.
            detachableWatcher.addOrThrow(event, event.isRecoverable());
            getAccessor().access(event, event);
        }
    }

    @Override
    public void onDetachable(Detachable detachable) {
        detachableWatcher.remove(detachable);
    }

    private SimpleAccessor getAccessor() {
        return accessor;
    }


    @Override
    public void acceptVisitor(Visitor visitor) {
        detachableWatcher.acceptVisitor(visitor);
    }

    @Override
    public AccessibilityErrorDelegate createDelegate() {
        // Casts the hosting activity, so this yields null while detached and throws
        // ClassCastException if the activity does not implement AccessibilityErrorDelegate.
        return (AccessibilityErrorDelegate) getActivity();
    }
}
