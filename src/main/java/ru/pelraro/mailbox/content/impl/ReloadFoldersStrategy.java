/*
 * Decides whether the folder list must be reloaded: always when it is empty or some folder lacks
 * an account id, and otherwise once the call counter reaches 20.
 */
package ru.pelraro.mailbox.content.impl;

import java.util.List;

import ru.pelraro.mailbox.cmd.server.FolderCheckUtils;
import ru.pelraro.mailbox.content.MailBoxFolder;

class ReloadFoldersStrategy {

	protected static final int RELOAD_FOLDERS_PERIOD = 20;
	private int mRunCount;

	public boolean needReloadFolders(List<MailBoxFolder> folders) {
		boolean needReload = true;
		if (folders.size() != 0) {
			FolderCheckUtils folderCheckUtils = new FolderCheckUtils(folders);
			boolean isAllFoldersContainAccountId = folderCheckUtils.allFoldersContainAccountId();
			if (isAllFoldersContainAccountId && !needPeriodicRefresh()) {
				needReload = false;
			}
		}

		if (needReload) {
			resetCounter();
		}

		// After a reload the counter goes from 0 to 1, so calls that see 1 to 19 skip, and the
		// twentieth call after a reload reloads again.
		mRunCount++;

		return needReload;
	}

	private void resetCounter() {
		mRunCount = 0;
	}

	private boolean needPeriodicRefresh() {
		return mRunCount >= RELOAD_FOLDERS_PERIOD;
	}

}
