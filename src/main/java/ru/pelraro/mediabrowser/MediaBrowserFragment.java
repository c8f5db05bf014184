/*
 * Extends the gallery fragment with multi-select: when the host browser allows it, a listener on
 * the selector view maps touched items to file infos, updates the fragment's selection, redraws
 * the item and notifies selection listeners. Item ids and adapter positions are translated both
 * ways, using stable ids when the adapter has them and the position itself otherwise.
 */
package ru.pelraro.mediabrowser;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.filemanager.BaseBrowser;
import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.filemanager.SelectedFileInfo;
import ru.pelraro.fragments.view.MultiSelectViewGroup;

public class MediaBrowserFragment extends GalleryMediaFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        MultiSelectViewGroup selector = (MultiSelectViewGroup) root.findViewById(R.id.selector);
        RecyclerView recyclerViewContainer = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The host activity must be a BaseBrowser; with multi-select off the selector gets a null
        // listener.
        selector.setSelectionListener(((BaseBrowser) getActivity()).isMultiSelectEnabled() ?
                new SelectionListener(recyclerViewContainer) : null);
        return root;
    }

    private class SelectionListener extends MultiSelectViewGroup.ItemSelectionListener<RecyclerView> {
        public SelectionListener(RecyclerView view) {
            super(view);
        }

        @Override
        public void onItemSelected(long id) {
            toggleSelection(id, true);
        }

        @Override
        public void onItemDeselected(long id) {
            toggleSelection(id, false);
        }

        @Override
        public boolean isSelected(long id) {
            // Selection state is read through the same id to position to file info mapping used
            // when toggling.
            return MediaBrowserFragment.this.getSelection().isSelected(getFileInfo(findPosition(id)));
        }

        private void toggleSelection(long id, boolean isSelected) {
            int position = findPosition(id);
            SelectedFileInfo info = getFileInfo(position);
            MediaBrowserFragment.this.getSelection().setSelected(info, isSelected);
            // Selection is stored first, then the row at that position is rebound and selection
            // listeners are notified.
            getView().getAdapter().notifyItemChanged(position);
            MediaBrowserFragment.this.getSelection().notifySelectionChanged();
        }

        // With stable ids the item id has to be mapped back to its adapter position
        private int findPosition(long id) {
            // Without stable ids the id is the position, matching what getItemId hands out; for
            // example id 7 means adapter position 7.
            return getView().getAdapter().hasStableIds() ?
                    getView().findViewHolderForItemId(id).getAdapterPosition() :
                    (int) id;
        }

        private SelectedFileInfo getFileInfo(int position) {
            return SelectedFileInfo.fromThumbnail(
                    ((GalleryMediaFragment.ThumbnailAdapter) getView().getAdapter()).getThumbnail(position));
        }

        @Override
        protected long getItemId(View child) {
            int position = getView().getChildViewHolder(child).getAdapterPosition();
            // Inverse of findPosition: the stable id at the child's position, or the position
            // itself.
            return getView().getAdapter().hasStableIds() ? getView().getAdapter().getItemId(position) : position;
        }
    }

}
