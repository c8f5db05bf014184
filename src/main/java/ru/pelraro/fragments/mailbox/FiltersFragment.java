/*
 * Shows one row per filter of an account, made from its "from" senders and its destination folder
 * name. It opens NewFilterActivity with either the edit or the add action. On every resume the
 * stored filters are shown at once. If the account's profile is known, a server refresh also
 * starts, and the filters are loaded again once it completes. mFilters and the adapter's rows are
 * kept in the same order, so a tapped position maps to its filter. The account comes from the
 * arguments, falling back to the current mailbox profile's login.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.RefreshFiltersCommand;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.FilterCondition;
import ru.pelraro.mailbox.content.GetFiltersEvent;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.ui.NewFilterActivity;

/**
 * The mail filters of an account: which senders go to which folder. A tap edits a filter, the
 * button adds one; the list is refreshed from the server when shown.
 */
public class FiltersFragment extends BaseMailFragment {

    /**
     * This key is also the name of the extra that the edit and add intents carry.
     */
    private static final String ARG_ACCOUNT = "account_name";

    /**
     * Kept parallel to the adapter: index i in both describes the same filter.
     */
    private final List<Filter> mFilters = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static FiltersFragment newInstance(String accountName) {
        FiltersFragment fragment = new FiltersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, accountName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For the account of the intent's "account_name" (or "account_login") extra.
     */
    public static FiltersFragment newInstance(Intent intent) {
        String account = intent.getStringExtra(ARG_ACCOUNT);
        // An intent with only "account_login" uses that value. With neither extra, null is stored
        // and getAccount falls back later.
        return newInstance(account != null ? account : intent.getStringExtra("account_login"));
    }

    private String getAccount() {
        String account = getArguments().getString(ARG_ACCOUNT);
        // An empty name counts as missing, like null. The fallback is the current mailbox's login,
        // or null when there is no profile.
        if (TextUtils.isEmpty(account)) {
            MailboxProfile profile = getDataManager().getMailboxContext().getProfile();
            account = profile == null ? null : profile.getLogin();
        }
        return account;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filters_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.filters_list);
        list.setEmptyView(view.findViewById(R.id.filters_empty));
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startActivity(new Intent(getActivity(), NewFilterActivity.class)
                        .setAction(getString(R.string.action_edit_filter))
                        .putExtra("account_name", getAccount())
                        .putExtra("filter_id", mFilters.get(position).getId()));
            }
        });
        view.findViewById(R.id.add_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewFilterActivity.class)
                        .setAction(getString(R.string.action_add_filter))
                        .putExtra("account_name", getAccount()));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final String account = getAccount();
        // Without an account nothing is loaded, and the list stays empty.
        if (account != null) {
            MailboxProfile profile = getDataManager().getAccount(account);
            if (profile != null) {
                // The stored filters are shown again once the server's have replaced them.
                getDataManager().submitRequest(new RefreshFiltersCommand(getContext(), new BaseMailboxContext(profile)),
                        new CommandCompleteCallback() {
                            @Override
                            public void onCommandComplete(Command<?, ?> command) {
                                // The refresh may finish after the fragment has left its activity.
                                // In that case the reload is skipped.
                                if (isAdded()) {
                                    onAccessEvent(new LoadFiltersEvent(FiltersFragment.this, account));
                                }
                            }
                        });
            }
            // This runs at once, before the refresh is done, so the stored filters appear without
            // waiting for the server.
            onAccessEvent(new LoadFiltersEvent(this, account));
        }
    }

    void setFilters(List<Filter> filters) {
        // Both the filter list and the rows are rebuilt from scratch, which keeps their indexes
        // aligned.
        mFilters.clear();
        mFilters.addAll(filters);
        mAdapter.clear();
        for (Filter filter : filters) {
            List<String> senders = new ArrayList<>();
            for (FilterCondition condition : filter.getConditions()) {
                if (condition.isFrom()) {
                    senders.add(condition.getValue());
                }
            }
            // For example, senders Ann and Bob moved to folder Work give filter_description
            // formatted with "Ann, Bob" and "Work". A filter without any "from" condition gets an
            // empty sender part.
            mAdapter.add(getString(R.string.filter_description, TextUtils.join(", ", senders), filter.getDestFolderName()));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the loaded filters to setFilters. The base callback supplies a fragment and a list,
     * both marked non-null.
     */
    private static class LoadFiltersEvent extends GetFiltersEvent<FiltersFragment> {

        private static final long serialVersionUID = -5539853519208262702L;

        LoadFiltersEvent(FiltersFragment fragment, String account) {
            super(fragment, account);
        }

        @Override
        protected void onFiltersLoadingCompleted(@NonNull FiltersFragment fragment, @NonNull List<Filter> result) {
            fragment.setFilters(result);
        }
    }
}
