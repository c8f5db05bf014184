/*
 * Hosts a GalleryMediaFragment that shows and picks the pictures, and owns the image cache that
 * the fragment's thumbnail tasks share. Subclasses supply both the cache and the fragment. The
 * activity listens to the fragment's selection to refresh its menu. The attach item appears only
 * in multi mode and is enabled only while something is picked. In single mode a tap makes the
 * fragment call finishWithSelection directly.
 */
package ru.pelraro.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.my.mail.R;

import java.util.List;

/**
 * Picks pictures from the device's gallery (see {@link BaseBrowser} for the request and answer).
 */
public abstract class GalleryActivity extends AppCompatActivity implements BaseBrowser {
    private static final String TAG_MEDIA_FRAGMENT = "gallery_media_fragment";
    private static final int MENU_ATTACH = 1;

    private ImageCache mImageCache;
    private GalleryMediaFragment mMediaFragment;

    protected abstract ImageCache createImageCache();

    protected abstract GalleryMediaFragment createMediaFragment();

    public ImageCache getImageCache() {
        // Created on first use and kept for this activity instance, so all thumbnails share one
        // cache.
        if (mImageCache == null) {
            mImageCache = createImageCache();
        }
        return mImageCache;
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager already holds the fragment under its tag. Reusing
        // it avoids adding a second one.
        mMediaFragment = (GalleryMediaFragment) getSupportFragmentManager().findFragmentByTag(TAG_MEDIA_FRAGMENT);
        if (mMediaFragment == null) {
            mMediaFragment = createMediaFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mMediaFragment, TAG_MEDIA_FRAGMENT).commit();
        }
        // Registered on every onCreate, whether the fragment is new or reused.
        mMediaFragment.getSelection().addListener(new Runnable() {
            @Override
            public void run() {
                supportInvalidateOptionsMenu();
            }
        });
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
            attach.setEnabled(!mMediaFragment.getSelection().getSelected().isEmpty());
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

    /**
     * Package-private so the fragment can end the screen in single mode. With an empty selection
     * no result is set, and the caller sees RESULT_CANCELED.
     */
    void finishWithSelection() {
        List<SelectedFileInfo> selected = mMediaFragment.getSelection().getSelected();
        if (!selected.isEmpty()) {
            setResult(RESULT_OK, SelectedFileInfo.toResult(selected));
        }
        finish();
    }
}
