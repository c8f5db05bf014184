/*
 * Accessor that forwards execution to another SimpleAccessor but chooses the error delegate per
 * call. The constructor copies the wrapped accessor's delegate and data manager into the base
 * class, so the fallback holder matches the wrapped one. When the callback is itself an
 * AccessibilityErrorDelegate, it becomes the delegate. Otherwise an error is logged for non-null
 * callbacks and the shared delegate is used.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Wrapper over the {@link SimpleAccessor} that delegates access to the wrapped accessor and uses
 * the callback itself as error delegate when it is one.
 */
@LogConfig(logLevel = Level.D, logTag = "SimpleAccessorWrapper")
public class SimpleAccessorWrapper extends SimpleAccessor {

    private final static Log LOG = Log.getLog(SimpleAccessorWrapper.class);

    private final SimpleAccessor mWrapped;

    public SimpleAccessorWrapper(SimpleAccessor wrapped) {
        super(wrapped.getErrorListener(), wrapped.getDataManager());
        mWrapped = wrapped;
    }

    @Override
    void doAccess(AccessCallBackHolder callBackHolder, AccessibilityAction action) {
        // Runs through the wrapped accessor, so its exception handling applies rather than this
        // instance's.
        mWrapped.doAccess(callBackHolder, action);
    }

    @Override
    AccessCallBackHolder createAccessHolder(AccessCallBack callBack) {
        AccessCallBackHolder callBackHolder;
        // A null callback fails this test and quietly gets the default holder without the log
        // message.
        if (callBack instanceof AccessibilityErrorDelegate) {
            callBackHolder = new AccessCallBackHolder((AccessibilityErrorDelegate)callBack, callBack);
        } else {
            if (callBack != null) {
                LOG.e("Access callback " + callBack + " should be extend one of the descents of BaseAccessEvent class. Fix it as soon as possible.");
            }
            callBackHolder = super.createAccessHolder(callBack);
        }
        return callBackHolder;
    }
}
