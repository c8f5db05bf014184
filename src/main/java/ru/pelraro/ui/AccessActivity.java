/*
 * Activity base that hosts a view-less AccessorFragment, added by tag with no container, and
 * passes access events to it through sendAccessEvent. Subclasses override createAccessor to supply
 * their own fragment type.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.BaseAccessEvent;

public class AccessActivity extends BaseMailActivity {

    private AccessorFragment accessorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            accessorFragment = createAccessor();
            // Running pending transactions at once attaches the fragment before onCreate returns,
            // so subclasses can send events right after super.onCreate.
            getSupportFragmentManager().beginTransaction().add(accessorFragment, "accessor_fragment").commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            // After a recreate the fragment manager restores the fragment, so it is looked up by
            // tag rather than created again.
            accessorFragment = (AccessorFragment) getSupportFragmentManager().findFragmentByTag("accessor_fragment");
        }
    }

    @NonNull
    protected AccessorFragment createAccessor() {
        return new AccessorFragment();
    }

    public AccessorFragment getAccessor() {
        return accessorFragment;
    }

    public void sendAccessEvent(BaseAccessEvent<?> accessEvent) {
        accessorFragment.access(accessEvent);
    }
}
