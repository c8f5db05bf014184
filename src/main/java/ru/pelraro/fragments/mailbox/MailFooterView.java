/*
 * Footer row for the mail view that inflates its layout into itself and shows a sender's name and
 * avatar beside a description and one button. bind stores the mail info, sets the name, starts the
 * avatar load and wires the button. setButtonText and setDescription change the texts
 * independently.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.uikit.view.FontButton;
import ru.pelraro.util.bitmapfun.upgrade.AvatarUrlCreator;

public class MailFooterView extends RelativeLayout {
    private final TextView descriptionView;
    private final FontButton buttonView;
    private final ImageView avatarView;
    private final TextView fromNameView;
    private MailInfo mailInfo;
    private boolean bound;

    public MailFooterView(Context context) {
        super(context);
        // Inflates into this view, so the layout's views become its children and the findViewById
        // calls below can reach them.
        inflate(context, R.layout.mailview_footer, this);
        descriptionView = (TextView) findViewById(R.id.footer_description);
        fromNameView = (TextView) findViewById(R.id.from_name);
        buttonView = (FontButton) findViewById(R.id.footer_button);
        avatarView = (ImageView) findViewById(R.id.avatar);
    }

    public void bind(MailInfo mailInfo, View.OnClickListener onClickListener) {
        this.mailInfo = mailInfo;
        buttonView.setOnClickListener(onClickListener);
        fromNameView.setText(this.mailInfo.getName());
        loadAvatar(this.mailInfo.getEmail(), this.mailInfo.getName());
        bound = true;
    }

    public void setButtonText(String text) {
        buttonView.setText(text);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    private void loadAvatar(String email, String displayName) {
        // The avatar dimension, cast to int pixels, sizes the URL, and the image is loaded through
        // the cache tied to this email.
        int avatarSize = (int) getResources().getDimension(R.dimen.account_avatar_size);
        String avatarUrl = AvatarUrlCreator.createUrl(getContext(), email, displayName, avatarSize);
        ImageLoaderRepository.from(getContext()).getCacheForLogin(email)
                .loadAvatarWithUrl(avatarView, email, getContext(), avatarUrl);
    }
}
