/*
 * Shows one folder at a time in a ListView and keeps the shown File objects in mEntries, parallel
 * to the adapter's labels, so a row position finds its file. Picks live in mSelected across folder
 * changes, and each showDirectory call re-checks the rows whose files are picked. In single mode a
 * tap on a file answers at once. In multi mode taps toggle picks, and the attach item, enabled
 * only while something is picked, answers with all of them in pick order.
 */
package ru.pelraro.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks files from the device's storage, walking its folders (see {@link BaseBrowser} for the
 * request and answer).
 */
public class FileBrowserActivity extends AppCompatActivity implements BaseBrowser {
    private static final String STATE_DIRECTORY = "file_browser_directory";
    private static final int MENU_ATTACH = 1;

    /**
     * Insertion-ordered, so the answer lists files in the order they were picked. Equality is by
     * file, so a file picked on one visit to a folder is found again on the next.
     */
    private final Set<SelectedFileInfo> mSelected = new LinkedHashSet<>();
    /**
     * Row i of the list is mEntries.get(i). The up row, when present, is index 0.
     */
    private final List<File> mEntries = new ArrayList<>();
    private File mDirectory;
    private ListView mList;
    private ArrayAdapter<String> mAdapter;

    @Override
    public boolean isMultiSelectEnabled() {
        return getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ListView(this);
        mList.setChoiceMode(isMultiSelectEnabled() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        mAdapter = new ArrayAdapter<>(this, isMultiSelectEnabled()
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClicked(position);
            }
        });
        setContentView(mList);
        // Without saved state the browser opens at the external storage root.
        String saved = savedInstanceState != null ? savedInstanceState.getString(STATE_DIRECTORY) : null;
        showDirectory(saved != null ? new File(saved) : Environment.getExternalStorageDirectory());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DIRECTORY, mDirectory.getAbsolutePath());
    }

    private void showDirectory(File directory) {
        mDirectory = directory;
        setTitle(directory.getAbsolutePath());
        mEntries.clear();
        mAdapter.clear();
        File parent = directory.getParentFile();
        // The up row is offered only when a parent exists and can be read. At the filesystem root
        // getParentFile is null.
        if (parent != null && parent.canRead()) {
            mEntries.add(parent);
            mAdapter.add(getString(R.string.file_picker_up));
        }
        File[] files = directory.listFiles();
        // listFiles gives null when the folder can't be read, which leaves only the up row.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders sort before files, and within each group names compare ignoring
                    // case, so b.txt and A.txt come out as A.txt, then b.txt.
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                if (!file.isHidden()) {
                    mEntries.add(file);
                    mAdapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
        // Clears the checks left from the previous folder, then checks the rows whose files are
        // already picked.
        mList.clearChoices();
        for (int i = 0; i < mEntries.size(); i++) {
            if (mSelected.contains(new SelectedFileInfo(mEntries.get(i)))) {
                mList.setItemChecked(i, true);
            }
        }
    }

    private void onEntryClicked(int position) {
        File file = mEntries.get(position);
        if (file.isDirectory()) {
            // Folders are never picked. The check that a multiple-choice list may have set on the
            // tap is cleared before the folder opens.
            mList.setItemChecked(position, false);
            showDirectory(file);
        } else if (isMultiSelectEnabled()) {
            SelectedFileInfo info = new SelectedFileInfo(file);
            // remove returns false when the file was not picked, so one tap adds it and the next
            // tap removes it.
            if (!mSelected.remove(info)) {
                mSelected.add(info);
            }
            // Sets the check from mSelected, so the row matches the pick whatever the list toggled
            // on its own.
            mList.setItemChecked(position, mSelected.contains(info));
            // Re-runs onPrepareOptionsMenu, so attach is enabled exactly while a pick exists.
            supportInvalidateOptionsMenu();
        } else {
            mSelected.add(new SelectedFileInfo(file));
            finishWithSelection();
        }
    }

    @Override
    public void onBackPressed() {
        File parent = mDirectory.getParentFile();
        // Back climbs one folder unless the storage root is shown or the parent is unreadable. In
        // those cases it leaves the screen.
        if (parent != null && parent.canRead() && !mDirectory.equals(Environment.getExternalStorageDirectory())) {
            showDirectory(parent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isMultiSelectEnabled()) {
            menu.add(Menu.NONE, MENU_ATTACH, Menu.NONE, R.string.file_picker_attach)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem attach = menu.findItem(MENU_ATTACH);
        if (attach != null) {
            attach.setEnabled(!mSelected.isEmpty());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ATTACH) {
            finishWithSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishWithSelection() {
        // With nothing picked no result is set, so the caller gets RESULT_CANCELED.
        if (!mSelected.isEmpty()) {
            setResult(RESULT_OK, SelectedFileInfo.toResult(new ArrayList<>(mSelected)));
        }
        finish();
    }
}
