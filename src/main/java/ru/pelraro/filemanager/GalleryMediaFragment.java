/*
 * Queries the MediaStore for the device's images, newest first, and shows them in a grid whose
 * column count fits the screen width. Binding a cell either takes the thumbnail from the
 * activity's ImageCache or starts a ThumbnailTask. The task decodes a sampled, upright bitmap in
 * the background, caches it, and shows it only if the cell still belongs to that picture. Taps go
 * through onThumbnailClicked into the Selection, whose listeners hear of changes. The host must be
 * a GalleryActivity, since getActivity() is cast to it.
 */
package ru.pelraro.filemanager;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's pictures as a grid of thumbnails; a tap picks one (or toggles it when several may
 * be picked). The thumbnails are kept in the activity's image cache.
 */
public class GalleryMediaFragment extends Fragment {

    /**
     * Created with the fragment and shared with the activity through getSelection. The adapter
     * reads it to draw the selection marks.
     */
    private final Selection mSelection = new Selection();
    private ThumbnailAdapter mAdapter;

    public Selection getSelection() {
        return mSelection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gallery_media_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Columns are the screen width divided by the cell size, at least 1. For example, 1080 px
        // over 300 px gives 3 columns.
        int columns = Math.max(1, getResources().getDisplayMetrics().widthPixels
                / getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        mAdapter = new ThumbnailAdapter(loadThumbnails());
        recyclerView.setAdapter(mAdapter);
        return root;
    }

    private List<Thumbnail> loadThumbnails() {
        List<Thumbnail> thumbnails = new ArrayList<>();
        // The cursor reads below use column indexes 0, 1 and 2, which follow the order of this
        // projection.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
        Cursor cursor;
        try {
            cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            // no storage permission: the activity finishes, nothing to show
            return thumbnails;
        }
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Rows without a file path are skipped, because both the selection and the
                    // decode work from the path.
                    if (cursor.getString(1) != null) {
                        thumbnails.add(new Thumbnail(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return thumbnails;
    }

    private ImageCache getImageCache() {
        return ((GalleryActivity) getActivity()).getImageCache();
    }

    private void onThumbnailClicked(int position) {
        SelectedFileInfo info = SelectedFileInfo.fromThumbnail(mAdapter.getThumbnail(position));
        if (((BaseBrowser) getActivity()).isMultiSelectEnabled()) {
            // Toggles the pick. notifyItemChanged rebinds the cell so its mark shows the new
            // state, and notifySelectionChanged lets the activity refresh its attach item.
            mSelection.setSelected(info, !mSelection.isSelected(info));
            mAdapter.notifyItemChanged(position);
            mSelection.notifySelectionChanged();
        } else {
            mSelection.setSelected(info, true);
            ((GalleryActivity) getActivity()).finishWithSelection();
        }
    }

    /**
     * One picture of the gallery.
     */
    public static class Thumbnail {
        /**
         * The MediaStore row id, used as the adapter's stable item id.
         */
        private final long mId;
        private final String mPath;
        /**
         * Degrees from the MediaStore orientation column. The decode rotates the bitmap by this
         * angle.
         */
        private final int mOrientation;

        Thumbnail(long id, String path, int orientation) {
            mId = id;
            mPath = path;
            mOrientation = orientation;
        }

        public long getId() {
            return mId;
        }

        public String getPath() {
            return mPath;
        }

        public int getOrientation() {
            return mOrientation;
        }
    }

    /**
     * The picked files; listeners hear of each change made through notifySelectionChanged.
     */
    public static class Selection {
        /**
         * Insertion-ordered and compared by file, so picks keep their order and a picture can't
         * appear twice.
         */
        private final Set<SelectedFileInfo> mSelected = new LinkedHashSet<>();
        /**
         * Copy-on-write, so a listener added while notifySelectionChanged runs doesn't break the
         * loop.
         */
        private final List<Runnable> mListeners = new CopyOnWriteArrayList<>();

        public boolean isSelected(SelectedFileInfo info) {
            return mSelected.contains(info);
        }

        /**
         * Changes only the set. The caller must call notifySelectionChanged for listeners to hear
         * of the change.
         */
        public void setSelected(SelectedFileInfo info, boolean selected) {
            if (selected) {
                mSelected.add(info);
            } else {
                mSelected.remove(info);
            }
        }

        public List<SelectedFileInfo> getSelected() {
            return new ArrayList<>(mSelected);
        }

        public void addListener(Runnable listener) {
            mListeners.add(listener);
        }

        public void notifySelectionChanged() {
            for (Runnable listener : mListeners) {
                listener.run();
            }
        }
    }

    public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {
        private final List<Thumbnail> mThumbnails;

        ThumbnailAdapter(List<Thumbnail> thumbnails) {
            mThumbnails = thumbnails;
            // Stable ids, taken from the MediaStore row ids, let RecyclerView keep cells tied to
            // their pictures across changes.
            setHasStableIds(true);
        }

        public Thumbnail getThumbnail(int position) {
            return mThumbnails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mThumbnails.get(position).getId();
        }

        @Override
        public int getItemCount() {
            return mThumbnails.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            Thumbnail thumbnail = mThumbnails.get(position);
            // The mark is set on every bind, because a recycled holder keeps the previous cell's
            // visibility.
            holder.mSelectionMark.setVisibility(mSelection.isSelected(SelectedFileInfo.fromThumbnail(thumbnail)) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, because the bound position can be stale.
                    // NO_POSITION means the holder has no place in the data, so the tap is
                    // ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onThumbnailClicked(adapterPosition);
                    }
                }
            });
            BitmapDrawable cached = getImageCache().getDrawable(thumbnail.getPath());
            // The tag records which picture this view now waits for. onPostExecute compares
            // against it before showing a result.
            holder.mImage.setTag(thumbnail.getPath());
            if (cached != null) {
                holder.mImage.setImageDrawable(cached);
            } else {
                // Clears the picture a recycled view still shows until the task delivers the new
                // one.
                holder.mImage.setImageDrawable(null);
                new ThumbnailTask(holder.mImage, thumbnail, getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView mImage;
            final View mSelectionMark;

            Holder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.thumbnail);
                mSelectionMark = itemView.findViewById(R.id.selection_mark);
            }
        }
    }

    /**
     * Decodes one thumbnail, sampled down to the cell size and turned upright, into the cache.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final ImageView mView;
        private final Thumbnail mThumbnail;
        private final int mSize;
        private final ImageCache mImageCache;

        ThumbnailTask(ImageView view, Thumbnail thumbnail, int size) {
            mView = view;
            // The cache is taken on the UI thread at construction, so doInBackground doesn't reach
            // through getActivity().
            mImageCache = getImageCache();
            mThumbnail = thumbnail;
            mSize = size;
        }

        @Nullable
        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mThumbnail.getPath(), options);
            int sample = 1;
            // Doubles the sample while halving once more still leaves both sides at least mSize.
            // For example, a 4000x3000 picture with mSize 200 stops at 8 and decodes to 500x375.
            while (options.outWidth / (sample * 2) >= mSize && options.outHeight / (sample * 2) >= mSize) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
            // A mutable output and a reused bitmap from the cache, when one fits the options,
            // spare a new allocation.
            options.inMutable = true;
            options.inBitmap = mImageCache.decodeBitmap(options);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeFile(mThumbnail.getPath(), options);
            } catch (IllegalArgumentException e) {
                options.inBitmap = null;
                bitmap = BitmapFactory.decodeFile(mThumbnail.getPath(), options);
            }
            if (bitmap == null) {
                return null;
            }
            if (mThumbnail.getOrientation() != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(mThumbnail.getOrientation());
                // createBitmap with the rotation matrix makes an upright copy, and filtering
                // smooths the rotated pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            BitmapDrawable drawable = new BitmapDrawable(mView.getResources(), bitmap);
            // Cached on the background thread before the view is touched, so later binds find the
            // thumbnail even if this view has moved on.
            mImageCache.putDrawable(mThumbnail.getPath(), drawable);
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            // The view may have been rebound to another picture during the decode. The tag check
            // keeps the result off that view.
            if (drawable != null && mThumbnail.getPath().equals(mView.getTag())) {
                mView.setImageDrawable(drawable);
            }
        }
    }
}
