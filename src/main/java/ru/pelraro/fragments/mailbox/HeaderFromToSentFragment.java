/*
 * Header for sent mail that shows recipients in the main header and moves sender, CC and the To
 * row into the hidden block. It supplies its two layouts to MailViewFragment and overrides that
 * class's fill and refresh steps.
 */
package ru.pelraro.fragments.mailbox;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

public class HeaderFromToSentFragment extends MailViewFragment {
    @Override
    protected int getHeaderLayoutId() {
        return R.layout.mailview_header_from_to_sent;
    }

    @Override
    protected int getHiddenBlockLayoutId() {
        return R.layout.hidden_block_from_to_sent;
    }

    @Override
    protected void fillToHeader(MailViewFragment.HeaderInfo<?> headerData, boolean toIsEmpty) {
        // When there are no recipients, a "to is empty" label view is built and passed along with
        // the To field.
        View labelView = toIsEmpty ? createToLabel(R.string.to_is_empty) : null;

        prepareToView();
        fillAddressesWithLabel(getToView(), headerData.getTo(), R.string.mailbox_to, getToFieldExtra(), labelView);
    }

    @Override
    protected void fillHiddenBlock() {
        // Does nothing until header info is present.
        if (getHeaderInfo() != null) {
            prepareFromView();
            fillAddresses(getFromView(), getHeaderInfo().getFrom(), R.string.mailbox_from);
            prepareCcView();
            fillAddresses(getCcView(), getHeaderInfo().getCc(), R.string.mailbox_cc);
            prepareCcContainer();
            // The CC and To rows are hidden when the header's CC or To string is null or empty.
            getCcContainer().setVisibility(TextUtils.isEmpty(getHeaderInfo().getCc()) ? View.GONE : View.VISIBLE);
            prepareToContainer();
            getToContainer().setVisibility(TextUtils.isEmpty(getHeaderInfo().getTo()) ? View.GONE : View.VISIBLE);
        }
    }

    private View createToLabel(int labelResId) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View layout = inflater.inflate(R.layout.mailview_header_to_label, null);
        TextView labelView = (TextView)layout.findViewById(R.id.label);
        labelView.setText(labelResId);
        return layout;
    }

    @Override
    protected boolean refreshHeader(boolean needAttaches) {
        boolean result = super.refreshHeader(needAttaches);
        if (result) {
            // After a successful base refresh, the To field is collapsed unless attachments are
            // needed, then redrawn.
            getToView().setCollapsed(!needAttaches);
            getToView().invalidate();
        } else {
            result = false;
        }
        return result;
    }
}
