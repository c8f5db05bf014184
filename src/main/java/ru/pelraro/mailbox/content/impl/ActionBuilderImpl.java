/*
 * Fluent builder that collects access checks, callbacks and a mailbox context, then runs an action
 * only once the checks pass. Each with/without method either forwards a setting to the shared
 * PendingAccessChecker or stores a callback, and returns the builder cast to T so subclasses can
 * chain calls with their own type. Both doAction variants call performChecks first, and it throws
 * AccessibilityException whenever executeChecks does, so the action is skipped. The builder is
 * also the checker's FolderResolver and resolves folder ids through the data manager.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.SingleCommandCallback;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.ActionBuilder;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Permission;

/**
 * T is the self type. A subclass declares itself as T so that the chained calls return the
 * subclass.
 */
public class ActionBuilderImpl<T extends ActionBuilderImpl<?>> implements ActionBuilder<T>, PendingAccessChecker.FolderResolver {

    private final Context mContext;
    private final CommonDataManager mDataManager;
    private final PendingAccessChecker mAccessChecker;
    /**
     * Not final: withCustomProfile replaces it, and both the checker and resolveFolder then use
     * the new profile.
     */
    private MailboxContext mMailboxContext;
    private AccessCallBackHolder mAccessCallBackHolder;
    private CommandCompleteCallback mCmdCompleteListener;
    private SingleCommandCallback mSingleCommandCallback;

    public ActionBuilderImpl(Context context, CommonDataManager dataManager) {
        mContext = context;
        mDataManager = dataManager;
        mMailboxContext = mDataManager.getMailboxContext();
        // The checker gets this builder as its folder resolver while construction is still
        // running. mAccessCallBackHolder stays null until withAccessCallBack is called.
        mAccessChecker = new PendingAccessChecker(context, mMailboxContext, dataManager, this);
    }

    @Override
    public T withCustomProfile(MailboxProfile profile) {
        mMailboxContext = new BaseMailboxContext(profile);
        // The checker is given the same new context, so that checks and folder resolution agree on
        // the profile.
        mAccessChecker.setMailboxContext(mMailboxContext);
        return thisImpl();
    }

    @Override
    public T withoutAuthorizedAccessCheck() {
        mAccessChecker.disableAuthorizedAccessCheck();
        return thisImpl();
    }

    @Override
    public T withoutPinAccessCheck() {
        mAccessChecker.disablePinAccessCheck();
        return thisImpl();
    }

    @Override
    public T withAccessCallBack(AccessCallBackHolder accessCallBackHolder) {
        mAccessCallBackHolder = accessCallBackHolder;
        return thisImpl();
    }

    protected AccessCallBackHolder getAccessCallBackHolder() {
        return mAccessCallBackHolder;
    }

    @Override
    public T withoutDataManagerCheck() {
        mAccessChecker.disableDataManagerCheck();
        return thisImpl();
    }

    @Override
    public T withFolderAccessCheck(long id) {
        mAccessChecker.addFolderAccessCheck(id);
        return thisImpl();
    }

    @Override
    public T withoutAllFoldersAccessCheck() {
        mAccessChecker.disableAllFoldersAccessCheck();
        return thisImpl();
    }

    @Override
    public T withPendingAccessCheck(long id) {
        mAccessChecker.addPendingFolderAccessCheck(id);
        return thisImpl();
    }

    @Override
    public T withoutAccessCheck(long id) {
        mAccessChecker.skipFolderAccessCheck(id);
        return thisImpl();
    }

    @Override
    public T withPermissionCheck(Permission permission) {
        mAccessChecker.addPermissionCheck(permission);
        return thisImpl();
    }

    @Override
    public T doAction(AccessAction action) throws AccessibilityException {
        performChecks();
        // Reached only if no check threw, so a failed check leaves the action unrun and propagates
        // the exception.
        action.run();
        return thisImpl();
    }

    @Override
    public T withCompleteListener(CommandCompleteCallback completeListener) {
        setCmdCompleteListener(completeListener);
        return thisImpl();
    }

    @Override
    public T withSingleCommandCompleteListener(SingleCommandCallback listener) {
        mSingleCommandCallback = listener;
        return thisImpl();
    }

    @Override
    public T withoutFolderResolveCheck(long id) {
        return thisImpl();
    }

    protected void setCmdCompleteListener(CommandCompleteCallback cmdCompleteListener) {
        mCmdCompleteListener = cmdCompleteListener;
    }

    protected CommandCompleteCallback getCmdCompleteListener() {
        return mCmdCompleteListener;
    }

    protected SingleCommandCallback getSingleCommandCallback() {
        return mSingleCommandCallback;
    }

    /**
     * Checks may throw AccessibilityException, but any exception from the callable is printed and
     * swallowed. A null result therefore means the callable either returned null or failed.
     */
    public <R> R doAction(Callable<R> callable) throws AccessibilityException {
        performChecks();
        R opRes = null;
        try {

            opRes = callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opRes;
    }

    @Override
    public void performChecks() throws AccessibilityException {
        mAccessChecker.executeChecks();
    }

    protected MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    @Override
    public MailBoxFolder resolveFolder(long id) throws FolderResolveException {
        // Uses the stored callback holder, which is null if withAccessCallBack was never called,
        // and the profile of the current context, including one set by withCustomProfile.
        return mDataManager.getFolder(mAccessCallBackHolder, id, mMailboxContext.getProfile());
    }

    protected PendingAccessChecker getAccessChecker() {
        return mAccessChecker;
    }

    protected Context getContext() {
        return mContext;
    }

    public CommonDataManager getDataManager() {
        return mDataManager;
    }

    protected T thisImpl() {
        // The unchecked cast holds only when T is the runtime class of this builder or a supertype
        // of it. Otherwise the caller gets ClassCastException where it uses the result.
        return (T) this;
    }

}
