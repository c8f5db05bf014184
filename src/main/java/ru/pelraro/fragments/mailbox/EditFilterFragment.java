/*
 * Reuses the new-filter screen for a filter that already exists. On a first start it asks for the
 * filter by its id and account. From the answer it fills the sender chips, the destination folder
 * and the mark-as-read box. On save it sends the built parameters together with the filter id
 * through a progress dialog, whose result returns to this fragment. Both "account_name" and
 * "filter_id" must be in the arguments, as newInstance puts them.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.my.mail.R;

import ru.pelraro.ctrl.dialogs.FilterDialogFactory;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.fragments.mailbox.newmail.MailItem2;
import ru.pelraro.mailbox.cmd.server.FolderRequestParams;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.FilterCondition;
import ru.pelraro.mailbox.content.GetFilterEvent;
import ru.pelraro.ui.RequestCode;

/**
 * Edits a saved filter: its senders, folder and mark-as-read flag are loaded first; saving
 * replaces the filter on the server.
 */
public class EditFilterFragment extends NewFilterFragment implements GetFilterEvent.OnCompleteListener {

    public static Fragment newInstance(String filterId, String accountName) {
        EditFilterFragment fragment = new EditFilterFragment();
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        args.putString("filter_id", filterId);
        fragment.setArguments(args);
        return fragment;
    }

    private String getFilterId() {
        return getArguments().getString("filter_id");
    }

    @Override
    protected int getTitleRes() {
        return R.string.edit_filter;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // The filter is fetched only when there is no saved state. After recreation the
        // superclass's restoreState is left to bring the fields back, and a second fetch would add
        // every sender through addLetter again.
        if (savedInstanceState == null) {
            onAccessEvent(new GetFilterEvent<>(this, new FolderRequestParams<>(getFilterId(), getArguments().getString("account_name"))));
        }
    }

    @Override
    public void onQueryComplete(Filter result) {
        // The answer may be missing, or it may arrive after the views are gone (getFromView is
        // null). In either case nothing is filled in.
        if (result == null || getFromView() == null) {
            return;
        }
        // Only "from" conditions become sender chips. Conditions of any other kind are passed over
        // here.
        for (FilterCondition condition : result.getConditions()) {
            if (condition.isFrom()) {
                getFromView().addLetter(new MailItem2(condition.getValue()));
            }
        }
        setFolderId(result.getDestFolder());
        getFolderView().setText(result.getDestFolderName());
        getMarkAsReadCheckBox().setChecked(result.isRead());
        // Called last, so the menu is rebuilt after every field has been filled in.
        refreshOptionsMenu();
    }

    @Override
    protected void saveFilter() {
        // Unlike a new filter, the existing filter id goes to the dialog, so its request concerns
        // that filter. Success is reported back under RequestCode.FILTER_ADDED_SUCCESS.
        MoveCompleteDialog dialog = FilterDialogFactory.createDialog(buildFilterParameters(),
                getArguments().getString("account_name"), getFilterId());
        dialog.setTarget(this, RequestCode.FILTER_ADDED_SUCCESS);
        dialog.show(getFragmentManager(), "progress_dialog");
    }
}
