/*
 * Feeds an account chooser list. It holds the mailbox profiles and renders each one as an avatar,
 * a login and an optional display name, marking each row enabled or disabled. The list content
 * comes from setAccounts. A ResourceObserver registered with the CommonDataManager at construction
 * also calls setAccounts whenever the accounts resource changes or is invalidated, so the owner
 * must call unregisterAccountsObserver when done. Subclasses can narrow the list by overriding
 * filterAccounts. A row is enabled only if its login supports the optional MailFeature and the
 * VisibilityController accepts it, and the same check greys out the row's email and name text.
 */
package ru.pelraro.fragments.adapter;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailapp.ChooseAccountActivity;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;

public class AccountListAdapter extends AccountBaseAdapter {
    /**
     * Null until setAccounts runs, either from the caller or from the observer. getCount,
     * getProfile, bindView and isEnabled all read it, so it must be set before the list is shown.
     */
    private List<MailboxProfile> accounts;

    private final LayoutInflater inflater;
    private final CommonDataManager dataManager;
    private ChooseAccountActivity.VisibilityController visibilityController;
    private Context context;
    private final ImageLoaderRepository avatarManager;

    /**
     * Optional. When null, isEnabled skips the feature check and the visibility controller alone
     * decides.
     */
    private final MailFeature feature;

    @Override
    public Object getItem(int i) {
        return getProfile(i);
    }

    public AccountListAdapter(Context context, ChooseAccountActivity.VisibilityController visibilityController,
                              MailFeature feature) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.dataManager = CommonDataManager.from(context);
        // accountsObserver is a field initializer, so it already exists here: Java runs field
        // initializers after super(context) and before the rest of the constructor body.
        dataManager.registerObserver(accountsObserver);
        this.visibilityController = visibilityController;
        this.avatarManager = ImageLoaderRepository.from(context);
        this.context = context;
        this.feature = feature;
    }

    /**
     * The two MIME types describe the accounts resource as a single item and as a directory. A
     * change to either reloads the whole list from the data manager.
     */
    private final ResourceObserver accountsObserver = new ResourceObserver("vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts",
            "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts") {
        @Override
        public void onChanged() {
            setAccounts(dataManager.getAccounts());
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled like a change, so the full list is reloaded rather than
            // cleared.
            onChanged();
        }
    };

    public void setAccounts(List<MailboxProfile> accounts) {
        // Filtering happens before notifyDataSetChanged, so the view is only ever told about the
        // filtered list.
        this.accounts = filterAccounts(accounts);
        notifyDataSetChanged();
    }

    /**
     * Hook for subclasses. The base version returns the list unchanged.
     */
    protected List<MailboxProfile> filterAccounts(List<MailboxProfile> accounts) {
        return accounts;
    }

    /**
     * The owner must call this when the adapter is discarded, because the constructor registered
     * the observer with the shared data manager.
     */
    public void unregisterAccountsObserver() {
        dataManager.unregisterObserver(accountsObserver);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    public MailboxProfile getProfile(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names whatever profile sits at that
        // position after a reload.
        return position;
    }

    /**
     * Reads the first and last name stored in the account's user data. For first "Ann" and last
     * "Lee" the result is "Ann Lee". With only a last name, the leading space is trimmed to give
     * "Lee". With neither name it is the empty string, which bindView treats as having no name.
     */
    private String getUserDisplayName(String login) {
        Account account = new Account(login, "com.my.mail");
        String firstName = getAccountManager().getUserData(account, "account_key_first_name");
        String lastName = getAccountManager().getUserData(account, "account_key_last_name");
        String result = "";
        if (firstName != null) {
            result += firstName;
        }
        if (lastName != null) {
            result += " " + lastName;
        }
        return result.trim();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        // Only a freshly inflated view gets a new holder. A recycled view carries its holder in
        // the tag from its earlier inflate.
        if (convertView == null) {
            view = inflater.inflate(R.layout.account_chooser_list_item, null);
            AccountViewHolder holder = new AccountViewHolder();
            holder.emailView = (TextView) view.findViewById(R.id.account_email);
            holder.nameView = (TextView) view.findViewById(R.id.account_name);
            holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
            view.setTag(holder);
        } else {
            view = convertView;
        }

        AccountViewHolder holder = (AccountViewHolder) view.getTag();
        bindView(position, holder);
        return view;
    }

    private void bindView(int position, AccountViewHolder holder) {
        String email = accounts.get(position).getLogin();
        // The avatar is requested on every bind, through the loader returned for this login, and
        // is drawn into the holder's avatar view.
        avatarManager.getCacheForLogin(email).loadAvatar(holder.avatarView, email, context);
        holder.emailView.setText(email);
        holder.emailView.setEnabled(isEnabled(position));

        String userName = getUserDisplayName(email);
        // The name row is hidden when no name is stored, so only the email shows. The other branch
        // sets it back to VISIBLE, because a recycled view may have been hidden for another
        // account.
        if (TextUtils.isEmpty(userName)) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(userName);
            holder.nameView.setVisibility(View.VISIBLE);
        }
        holder.nameView.setEnabled(isEnabled(position));
    }

    @Override
    public boolean isEnabled(int position) {
        // Fetched on every call. isEnabled runs twice per bound row, once for the email view and
        // once for the name view.
        AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
        MailboxProfile profile = accounts.get(position);
        boolean enabled = true;
        if (feature != null) {
            enabled = dataManager.isFeatureSupported(profile.getLogin(), feature, context);
        }

        // Both conditions must hold. For example, a login that supports the feature but is
        // rejected by the controller is disabled.
        return enabled && visibilityController.isEnabled(accountManagerWrapper, profile.getLogin());
    }

    private static class AccountViewHolder {
        private TextView emailView;
        private TextView nameView;
        private ImageView avatarView;
    }
}
