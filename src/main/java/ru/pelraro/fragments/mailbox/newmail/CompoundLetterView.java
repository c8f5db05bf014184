/*
 * Keeps mItems in step with the chip views: addLetter appends to both, and every removal goes
 * through removeLetterView, which drops the item by its tag. Typed text reaches commitInput from a
 * trailing separator, the editor action, a suggestion pick or focus loss; commitInput parses the
 * input and turns each address into a chip. getEmails and getRecipients list the chips first, then
 * whatever is still parsed from the input. hasErrors checks the chips against the platform email
 * pattern.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.addressbook.AddressBookAdapter;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.utils.address.AddressEntry;
import ru.pelraro.utils.address.AddressParser;

/**
 * A recipients field: each address becomes a chip ("letter") once it is finished with a comma,
 * a semicolon, Enter, a pick from the suggestions, or when the field loses focus; the typed rest
 * stays editable. Invalid addresses stay as chips marked in red.
 */
public class CompoundLetterView extends ru.pelraro.view.letterview.EditableLetterView {

    /**
     * One item per chip, in insertion order; each chip's tag holds the same object, which is how
     * removal finds it.
     */
    private final List<MailItem2> mItems = new ArrayList<>();
    private final View mAddressBookButton;
    private OnAddressBookClickListener mAddressBookClickListener;
    private CompoundLetterListener mLetterListener;

    /**
     * Told when the user asks to pick a contact from the address book.
     */
    public interface OnAddressBookClickListener {
        void onAddressBookClick();
    }

    public CompoundLetterView(Context context) {
        this(context, null);
    }

    public CompoundLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The address-book button goes first: letters are inserted before the input, the last child.
        ImageButton addressBook = new ImageButton(context);
        addressBook.setId(R.id.address_book);
        addressBook.setImageResource(R.drawable.ic_folder_users);
        addressBook.setContentDescription(context.getString(R.string.address_book));
        addressBook.setVisibility(GONE);
        addressBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddressBookClick();
            }
        });
        addView(addressBook, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mAddressBookButton = addressBook;
        final AutoCompleteTextView input = (AutoCompleteTextView) getEditText();
        input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Suggestions start from the first typed character.
        input.setThreshold(1);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length > 0 && (s.charAt(length - 1) == ',' || s.charAt(length - 1) == ';')) {
                    commitInput();
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                commitInput();
                // Returning false leaves the action unconsumed, so the default NEXT handling still
                // runs after the commit.
                return false;
            }
        });
        input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Contact) {
                    // The typed text is cleared, so the chip built from the contact is the only
                    // result of the pick.
                    setInputText("");
                    addLetter(new MailItem2(((Contact) item).getDisplayName(), ((Contact) item).getEmail()));
                } else {
                    // Any other kind of suggestion goes through the normal parsing of the input.
                    commitInput();
                }
            }
        });
        setFocusLostListener(new FocusLostListener() {
            @Override
            public void onFocusLost() {
                commitInput();
            }
        });
    }

    /**
     * The adapter must also implement Filterable; the intersection cast below fails at run time
     * otherwise.
     */
    public void setAdapter(ListAdapter adapter) {
        ((AutoCompleteTextView) getEditText()).setAdapter((ListAdapter & Filterable) adapter);
    }

    public void setAddressBookAdapter(AddressBookAdapter adapter) {
        ((AutoCompleteTextView) getEditText()).setAdapter(adapter);
    }

    public void setOnAddressBookClickListener(OnAddressBookClickListener listener) {
        mAddressBookClickListener = listener;
        // The button is shown only while a listener is set; passing null hides it again.
        mAddressBookButton.setVisibility(listener != null ? VISIBLE : GONE);
    }

    /**
     * Asks the host to pick a contact (the address-book button of the field).
     */
    public void onAddressBookClick() {
        if (mAddressBookClickListener != null) {
            mAddressBookClickListener.onAddressBookClick();
        }
    }

    public void setCompoundLetterListener(CompoundLetterListener listener) {
        mLetterListener = listener;
    }

    public void addLetter(final MailItem2 item) {
        TextView letter = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.compound_letter, this, false);
        letter.setText(item.getLabel());
        letter.setTag(item);
        // Invalid addresses still become chips; the disabled state is what marks them.
        letter.setEnabled(isValid(item));
        mItems.add(item);
        // The item is added to mItems before the view, so both stay in step.
        addLetterView(letter);
        letter.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener, a long press is still consumed but shows nothing.
                if (mLetterListener != null) {
                    mLetterListener.onLetterLongClick(CompoundLetterView.this, v, item);
                }
                return true;
            }
        });
    }

    public void removeLetter(View letter) {
        removeLetterView(letter);
    }

    /**
     * The chip's address goes with its view, however the chip is removed (menu or Delete key).
     */
    @Override
    protected void removeLetterView(View letter) {
        // remove(Object) drops the first equal item; the tag is the instance added together with
        // this chip.
        mItems.remove(letter.getTag());
        super.removeLetterView(letter);
    }

    /**
     * Turns every finished address of the input into a chip; a rest without separator stays.
     */
    public void commitInput() {
        String text = getInputText();
        // Input of only separators and spaces, such as " ,; ", is cleared without making chips; an
        // empty input is left as it is.
        if (TextUtils.isEmpty(text.replace(",", "").replace(";", "").trim())) {
            if (!text.isEmpty()) {
                setInputText("");
            }
            return;
        }
        AddressEntry[] entries = AddressParser.parse(text);
        // Cleared through setInputText, so the watcher from getTextWatcher does not see the
        // change.
        setInputText("");
        // Every parsed entry becomes a chip, valid or not.
        for (AddressEntry entry : entries) {
            addLetter(new MailItem2(entry.getName(), entry.getEmail()));
        }
    }

    private void setInputText(String text) {
        // Detaches the watcher returned by getTextWatcher while the text is set, then reattaches
        // it.
        getEditText().removeTextChangedListener(getTextWatcher());
        getEditText().setText(text);
        getEditText().addTextChangedListener(getTextWatcher());
    }

    /**
     * The addresses of the chips, then those still typed.
     */
    public ArrayList<String> getEmails() {
        ArrayList<String> emails = new ArrayList<>();
        for (MailItem2 item : mItems) {
            emails.add(item.getEmail());
        }
        // Text not yet committed is parsed on every call and appended after the chips.
        for (AddressEntry entry : AddressParser.parse(getInputText())) {
            emails.add(entry.getEmail());
        }
        return emails;
    }

    /**
     * The recipients in header form ("Name" &lt;a@b.c&gt;), typed ones included.
     */
    public List<AddressEntry> getRecipients() {
        List<AddressEntry> result = new ArrayList<>();
        for (MailItem2 item : mItems) {
            // Chip entries use the item's toString as their header form.
            result.add(new AddressEntry(item.getName(), item.getEmail(), item.toString()));
        }
        for (AddressEntry entry : AddressParser.parse(getInputText())) {
            result.add(entry);
        }
        return result;
    }

    public void setRecipients(AddressEntry[] entries) {
        // Every existing chip is removed first, so the call replaces the recipients; null entries
        // leave the field empty.
        for (View letter : getLetterViews()) {
            removeLetter(letter);
        }
        if (entries != null) {
            for (AddressEntry entry : entries) {
                addLetter(new MailItem2(entry.getName(), entry.getEmail()));
            }
        }
    }

    public boolean hasErrors() {
        // Only chips are checked; an invalid address still in the input is not counted.
        for (MailItem2 item : mItems) {
            if (!isValid(item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValid(MailItem2 item) {
        // A null email is invalid; any other must match the platform email pattern as a whole.
        return item.getEmail() != null && Patterns.EMAIL_ADDRESS.matcher(item.getEmail()).matches();
    }
}
