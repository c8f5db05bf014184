/*
 * Builds the list once in onCreate: it walks the configuration's suggested account types in order
 * and collects account names through the app's AccountManagerWrapper, skipping names already
 * listed. A tap returns RESULT_OK with that name under LoginActivity.EXTRA_LOGIN and finishes.
 * Backing out returns RESULT_CANCELED with no data.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.AbstractRepository;
import ru.pelraro.mailbox.content.Configuration;

/**
 * Lists the device's accounts of the types the configuration suggests for sign-in; the one
 * picked is returned to the caller as "add_account_login".
 */
public class AccountManagerPickerActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_manager_picker);
        initActionBar();
        // The click handler indexes this same list the adapter shows, so positions match.
        final List<String> logins = findLogins();
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, logins));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(LoginActivity.EXTRA_LOGIN, logins.get(position)));
                finish();
            }
        });
    }

    private List<String> findLogins() {
        List<String> logins = new ArrayList<>();
        Configuration configuration = AbstractRepository.from(this).getConfiguration();
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(this);
        // Types other than the app's own yield nothing when the wrapper was made with
        // account-manager use off.
        for (String type : configuration.getAccountManagerTypesForSignInSuggests()) {
            for (Account account : accountManager.getAccountsByType(type)) {
                // A name found under two types appears once, at its first type's place.
                if (!logins.contains(account.name)) {
                    logins.add(account.name);
                }
            }
        }
        return logins;
    }
}
