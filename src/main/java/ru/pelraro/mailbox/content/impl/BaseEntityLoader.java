/*
 * Common frame of the loaders that the entity managers return. Builder calls set the limit and the
 * request initiator and return the loader itself. Then load and countOf let the subclass add its
 * checks and run all pending checks. Only if the checks pass do they call the subclass's
 * loadInternal or countOfInternal.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManager;

/**
 * A loader of one entity manager call: it runs its access checks, then loads for its query
 * parameter, at most mLimit items.
 */
abstract class BaseEntityLoader<P, R, L extends BaseEntityLoader<P, R, ?>> extends ActionBuilderImpl<L>
        implements EntityManager.EntityLoader<R, L> {

    protected final CommonDataManager mManager;
    protected final P mQueryParam;
    /**
     * Starts at zero. The advertising cache loader treats zero, or any value not below the result
     * size, as no limit.
     */
    protected int mLimit;
    /**
     * Subclasses pass this to their server requests; it stays STANDARD unless requestInitiator()
     * is called before load.
     */
    protected RequestInitiator mRequestInitiator = RequestInitiator.STANDARD;

    BaseEntityLoader(Context context, CommonDataManager dataManager, P queryParam) {
        super(context, dataManager);
        mManager = dataManager;
        mQueryParam = queryParam;
    }

    @Override
    public L limit(int limit) {
        mLimit = limit;
        return thisImpl();
    }

    @Override
    public L requestInitiator(RequestInitiator requestInitiator) {
        mRequestInitiator = requestInitiator;
        return thisImpl();
    }

    @Override
    public R load() throws AccessibilityException {
        addLoadAccessChecking(getAccessChecker());
        performChecks();
        return loadInternal();
    }

    @Override
    public int countOf() throws AccessibilityException {
        addLoadAccessChecking(getAccessChecker());
        performChecks();
        return countOfInternal();
    }

    /**
     * Adds the checks this load needs to those the builder collected.
     */
    protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker pendingAccessChecker) {
        // The base class adds nothing; subclasses override this to register their own checks,
        // which then run on every load and countOf.
        return pendingAccessChecker;
    }

    protected abstract R loadInternal() throws AccessibilityException;

    protected abstract int countOfInternal() throws AccessibilityException;
}
