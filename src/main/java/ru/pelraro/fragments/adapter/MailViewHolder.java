/*
 * A mail row: a MailItemViewHolder inflated from the mail_list_item layout.
 */
package ru.pelraro.fragments.adapter;

import android.view.ViewGroup;

import com.my.mail.R;

/**
 * The row of a single mail.
 */
public class MailViewHolder extends MailItemViewHolder {

    public MailViewHolder(ViewGroup parent) {
        super(parent, R.layout.mail_list_item);
    }
}
