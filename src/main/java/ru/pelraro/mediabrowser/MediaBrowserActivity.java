/*
 * Gallery screen that plugs in the media browser fragment and an image cache backed by the shared
 * default memory cache, adds open and close transition animations, records app start trace times,
 * and closes itself when external storage write permission is missing.
 */
package ru.pelraro.mediabrowser;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.filemanager.GalleryActivity;
import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.filemanager.ImageCache;
import ru.pelraro.mailbox.content.Permission;

public class MediaBrowserActivity extends GalleryActivity {

    @Override
    protected ImageCache createImageCache() {
        return new MediaBrowserImageCache(ImageLoaderRepository.from(this).getDefaultCache().getMemoryCache());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each start trace time is recorded before the super call, so it precedes the base class
        // work for that lifecycle step.
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mediabrowser.MediaBrowserActivity");
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_exit_in);
        // The check follows super.onCreate, so base setup has already run before finish closes the
        // screen.
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(this)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
    }

    @Override
    protected GalleryMediaFragment createMediaFragment() {
        return new MediaBrowserFragment();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mediabrowser.MediaBrowserActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mediabrowser.MediaBrowserActivity");
        super.onStart();
    }
}
