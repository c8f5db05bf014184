/*
 * Resolves variable paths for entities, computing a fresh value on every lookup.
 */
package ru.pelraro.mailapp.markdown.context;

import android.content.Context;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailapp.markdown.variable.Variable;

/**
 * The variables plate texts and conditions can use, read when asked for:
 * /accounts/count — the number of the app's accounts.
 */
public class EntityContext {

    private final Context mContext;

    public EntityContext(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Null for a name that is not a known variable.
     */
    public Variable findVariable(String path) {
        // Matching is exact and case-sensitive; every other path, null included, gives null.
        if ("/accounts/count".equals(path)) {
            // Counts accounts on each call, so a new account shows at the next conversion.
            return new Variable.IntVariable(Authenticator.getAccountManagerWrapper(mContext).getAccounts().length);
        }
        return null;
    }
}
