/*
 * Routes a launch to a service by copying the intent's action and its account and mails extras
 * into a new service intent. The activity then finishes without showing anything.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;

public class PushRouterActivity extends BaseMailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] mails = getIntent().getStringArrayExtra("mails");
        // setPackage restricts the action-only intent to this app, which Android requires before
        // startService accepts it.
        startService(new Intent(getIntent().getAction())
                .putExtra("account", getIntent().getStringExtra("account"))
                .putExtra("mails", mails)
                .setPackage(getPackageName()));
        finish();
        clearTask();
    }
}
