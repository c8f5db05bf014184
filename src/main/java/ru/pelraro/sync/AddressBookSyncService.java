/*
 * Creates one sync adapter when the service starts and returns that adapter's binder on every
 * bind, so all binds share the same adapter.
 */
package ru.pelraro.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the address-book sync adapter (authority "com.my.mailbox.contacts") for the system's
 * sync manager.
 */
public class AddressBookSyncService extends Service {

    private AddressBookSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        mSyncAdapter = new AddressBookSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
