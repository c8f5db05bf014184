/*
 * Reports, as the string "true" or "false", whether threads are enabled for a mailbox profile, and
 * remembers whether the last call got no profile so abort can report it.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailbox.content.MailboxProfile;

public class IsMetaThreadsEnabledEvaluator {

	private final Context mContext;

	private boolean mIsAborted;

	public static final String CLASS_NAME = "ru.pelraro.mailbox.content.impl.IsMetaThreadsEnabledEvaluator";

	public IsMetaThreadsEnabledEvaluator(Context context) {
		mContext = context;
	}

	public String evaluate(Object object) {
		MailboxProfile profile = (MailboxProfile) object;
		return evaluate(profile);
	}

	public String evaluate(MailboxProfile profile) {
		// A null profile sets the flag and yields "false" without reading the setting.
		mIsAborted = profile == null;
		return !mIsAborted && ThreadPreferenceActivity.isThreadsEnabled(mContext, profile) ? "true" : "false";
	}

	public boolean abort() {
		return mIsAborted;
	}

}
