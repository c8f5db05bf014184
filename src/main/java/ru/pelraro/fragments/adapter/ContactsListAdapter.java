/*
 * Shows a list of contacts as rows of a name and an e-mail, and reports a tapped row's contact to
 * the listener given at construction. The shown name is the display name, or the e-mail when that
 * is empty, and getSectionLetter makes the same choice, so a row's section always matches the text
 * it shows. getSectionId and the two drawable methods are the hooks a sectioning decoration calls
 * by adapter position. Each LetterDrawable paints one section character in the secondary text
 * colour.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.contact.Contact;

/**
 * The address book's contacts, one row each (name and e-mail). Contacts are sectioned by the first
 * letter of their name; the item decoration draws each section's letter.
 */
public class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.ContactViewHolder> {

    /**
     * Section for contacts whose name is empty or starts with anything but a letter, such as a
     * digit or a symbol.
     */
    private static final char OTHER_SECTION = '#';

    private final Context context;
    private final OnContactClickListener listener;
    /**
     * Starts empty, so there are no rows until setContacts is called; getContacts hands out this
     * same list, so changes made through it change the rows.
     */
    private List<Contact> contacts = new ArrayList<>();

    public ContactsListAdapter(Context context, OnContactClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        // Copies the argument, so later edits to the caller's list do not reach the adapter.
        this.contacts = new ArrayList<>(contacts);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final Contact contact = contacts.get(position);
        // Contacts without a display name show their e-mail on both lines.
        holder.name.setText(TextUtils.isEmpty(contact.getDisplayName()) ? contact.getEmail() : contact.getDisplayName());
        holder.email.setText(contact.getEmail());
        // A new listener is set on every bind because recycled rows move between contacts; the
        // final local fixes the contact of this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContactClick(contact);
            }
        });
    }

    /**
     * The section a contact belongs to: the upper-case first letter of its name, or '#'.
     */
    public int getSectionId(int position) {
        // Returns a char widened to int: a contact named "anna" gives 'A' (65), and one named "42
        // Street" gives '#'.
        return getSectionLetter(contacts.get(position));
    }

    public Drawable getDrawable(int position) {
        // Casts the id back to char so the drawable shows the letter, not its numeric code.
        return new LetterDrawable(String.valueOf((char) getSectionId(position)));
    }

    public Drawable getDefaultDrawable() {
        return new LetterDrawable(String.valueOf(OTHER_SECTION));
    }

    private static char getSectionLetter(Contact contact) {
        String name = TextUtils.isEmpty(contact.getDisplayName()) ? contact.getEmail() : contact.getDisplayName();
        // Only the first character decides; Character.isLetter also accepts non-Latin letters, so
        // a Cyrillic name gets its own upper-case section.
        if (TextUtils.isEmpty(name) || !Character.isLetter(name.charAt(0))) {
            return OTHER_SECTION;
        }
        return Character.toUpperCase(name.charAt(0));
    }

    public interface OnContactClickListener {
        void onContactClick(Contact contact);
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView email;

        ContactViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.contact_name);
            email = (TextView) itemView.findViewById(R.id.contact_email);
        }
    }

    /**
     * A section letter, centred in its bounds.
     */
    private class LetterDrawable extends Drawable {
        private final String letter;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Reused by every draw to measure the letter, instead of allocating a Rect each frame.
         */
        private final Rect textBounds = new Rect();

        LetterDrawable(String letter) {
            this.letter = letter;
            paint.setColor(ContextCompat.getColor(context, R.color.mail_list_text_secondary));
            paint.setTextSize(context.getResources().getDimension(R.dimen.contact_section_letter_size));
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            paint.getTextBounds(letter, 0, letter.length(), textBounds);
            // drawText takes the baseline as y, so shifting it down by half the measured glyph
            // height centres the letter vertically; with a bounds centre of 40 and a glyph 20
            // pixels tall, the baseline lands at 50.
            canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() + textBounds.height() / 2f, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            // The cast binds before the multiplication: a text size of 16.5 gives 16 * 2 = 32, a
            // box twice the letter size.
            return (int) paint.getTextSize() * 2;
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) paint.getTextSize() * 2;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Anti-aliased text leaves partly transparent pixels, so this always reports
            // translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
