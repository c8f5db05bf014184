/*
 * Maps intent action strings to the commands that handle them. Each constant pairs one action with
 * one command instance, and getExecutionByAction resolves an incoming action to its constant so
 * that executeCommand can run it. The only constant routes the set-transport action to
 * ChangeTransportRemoteCommand.
 */
package ru.pelraro.mailapp.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.Serializable;

public enum RemoteExecution {
    CHANGE_TRANSPORT("ru.pelraro.mailapp.ACTION_SET_TRANSPORT", new ChangeTransportRemoteCommand());

    private final String mAction;
    private final RemoteCommand mRemoteCommand;

    RemoteExecution(String action, RemoteCommand command) {
        mAction = action;
        mRemoteCommand = command;
    }

    public String getAction() {
        return mAction;
    }

    public void executeCommand(Context context, Intent intent) {
        mRemoteCommand.execute(context, intent);
    }

    public interface RemoteCommand extends Serializable {
        void execute(Context context, Intent intent);
    }

    /**
     * Scans the constants in order. A null or unknown action yields null, because equals is called
     * on each stored action and never on the argument.
     */
    @Nullable
    public static RemoteExecution getExecutionByAction(String action) {
        for (RemoteExecution execution : values()) {
            if (execution.getAction().equals(action)) {
                return execution;
            }
        }
        return null;
    }

}
