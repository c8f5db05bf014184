/*
 * Keeps the app's dynamic launcher shortcuts in line with what it offers: a fixed compose
 * shortcut, a fixed send-photo shortcut and one shortcut per contact. All public methods do
 * nothing below API 25 (N_MR1), read the current dynamic shortcuts from ShortcutManager and look
 * them up by id through findShortcut. updateContactShortcuts rebuilds any contact shortcut whose
 * extras carry the need_update flag. setContactIcon sets that flag whenever it falls back to the
 * placeholder avatar, and it draws each contact icon as a circle cropped from the avatar bitmap.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import com.my.mail.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;

public class ShortcutHelper {
    private final Context context;

    public ShortcutHelper(Context context) {
        this.context = context;
    }

    public void updateShortcuts() {
        // Below API 25 there is no ShortcutManager, so the whole method is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> dynamicShortcuts = manager.getDynamicShortcuts();
            List<ShortcutInfo> infoList = new LinkedList<>();
            // Only missing fixed shortcuts are added; existing ones and all contact shortcuts are
            // left untouched.
            if (findShortcut(dynamicShortcuts, "write_message_id") == null) {
                ShortcutInfo info = createComposeShortcut();
                infoList.add(info);
            }
            if (findShortcut(dynamicShortcuts, "send_photo_id") == null) {
                ShortcutInfo info = createSendPhotoShortcut();
                infoList.add(info);
            }
            // Called even with an empty list, which happens when both fixed shortcuts already
            // exist.
            manager.addDynamicShortcuts(infoList);
        }
    }

    /**
     * A copy of the manager's list (which is read-only) works as a leftover list. Each shortcut to
     * keep unchanged is taken out of it, and whatever is still in it at the end is removed from the
     * launcher.
     */
    public void updateContactShortcuts(List<Contact> contactList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcuts = new LinkedList<>(manager.getDynamicShortcuts());
            List<ShortcutInfo> newShortcuts = new LinkedList<>();
            ShortcutInfo shortcutInfo = findShortcut(shortcuts, "write_message_id");
            if (shortcutInfo == null) {
                newShortcuts.add(createComposeShortcut());
            } else {
                shortcuts.remove(shortcutInfo);
            }
            shortcutInfo = findShortcut(shortcuts, "send_photo_id");
            if (shortcutInfo == null) {
                newShortcuts.add(createSendPhotoShortcut());
            } else {
                shortcuts.remove(shortcutInfo);
            }
            // Example: the existing shortcuts are compose, photo and contacts a and b, and
            // contactList is [a], whose shortcut lacks the flag. The leftover list then ends with
            // only b's shortcut, which is removed, and nothing is added.
            if (contactList != null && contactList.size() > 0) {
                // Reverses the caller's list in place, so the caller sees the new order
                // afterwards.
                Collections.reverse(contactList);
                for (Contact contact : contactList) {
                    // Contact ids are the prefix plus the email, so two contacts with the same
                    // email share one id.
                    ShortcutInfo info = findShortcut(shortcuts, WRITE_TO_CONTACT_ID_PREFIX + contact.getEmail());
                    if (info == null) {
                        newShortcuts.add(createContactShortcut(contact));
                    } else {
                        PersistableBundle extras = info.getExtras();
                        // A shortcut still carrying the placeholder flag is rebuilt: it stays in
                        // the leftover list, so its id is removed below and a fresh one is added.
                        if (extras != null && extras.getBoolean("need_update")) {
                            newShortcuts.add(createContactShortcut(contact));
                        } else {
                            shortcuts.remove(info);
                        }
                    }
                }
            }
            // shortcuts still left in the list are stale or get rebuilt
            List<String> shortcutIds = new LinkedList<>();
            for (ShortcutInfo shortcut : shortcuts) {
                shortcutIds.add(shortcut.getId());
            }
            // Removal runs before adding, so a rebuilt shortcut with the same id is replaced
            // rather than deleted right after being added.
            manager.removeDynamicShortcuts(shortcutIds);
            manager.addDynamicShortcuts(newShortcuts);
        }
    }

    public void removeContactShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcuts = manager.getDynamicShortcuts();
            List<String> shortcutIds = new LinkedList<>();
            for (ShortcutInfo shortcutInfo : shortcuts) {
                // Matches the prefix anywhere in the id, not only at its start; the two fixed
                // shortcuts do not contain it and are kept.
                if (shortcutInfo.getId().contains(WRITE_TO_CONTACT_ID_PREFIX)) {
                    shortcutIds.add(shortcutInfo.getId());
                }
            }
            manager.removeDynamicShortcuts(shortcutIds);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo findShortcut(List<ShortcutInfo> shortcuts, String shortcutId) {
        for (ShortcutInfo shortcut : shortcuts) {
            if (shortcut.getId().equals(shortcutId)) {
                return shortcut;
            }
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo createComposeShortcut() {
        Intent composeIntent = WriteActivity.createActionIntent(context.getString(R.string.action_new_mail));
        composeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Ranks 1, 2 and 3 order compose first, then send-photo, then every contact shortcut.
        return new ShortcutInfo.Builder(context, "write_message_id")
                .setShortLabel(context.getString(R.string.compose))
                .setLongLabel(context.getString(R.string.compose))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_compose))
                .setIntent(composeIntent)
                .setRank(1)
                .build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo createSendPhotoShortcut() {
        Intent sendPhotoIntent = WriteActivity.createActionIntent(context.getString(R.string.action_new_mail_photo));
        sendPhotoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return new ShortcutInfo.Builder(context, "send_photo_id")
                .setShortLabel(context.getString(R.string.mapp_photo_and_send))
                .setLongLabel(context.getString(R.string.mapp_photo_and_send))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_photo))
                .setIntent(sendPhotoIntent)
                .setRank(2)
                .build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo createContactShortcut(Contact contact) {

        // A plain-text send intent aimed at SharingActivity in this package, whose EXTRA_EMAIL
        // array holds just this contact's address.
        Intent sharingIntent = WriteActivity.createActionIntent(Intent.ACTION_SEND)
                .setClass(context, SharingActivity.class)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setType("text/plain")
                .setPackage(context.getPackageName())
                .putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getEmail()});

        // The id must match what updateContactShortcuts and removeContactShortcuts look for: the
        // prefix followed by the email.
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, WRITE_TO_CONTACT_ID_PREFIX + contact.getEmail())
                .setShortLabel(contact.getDisplayName())
                .setLongLabel(contact.getDisplayName())
                .setIntent(sharingIntent)
                .setRank(3);
        setContactIcon(builder, contact);
        return builder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private void setContactIcon(ShortcutInfo.Builder builder, Contact contact) {
        Bitmap sourceImage;
        String email = contact.getEmail();
        BitmapDrawable avatarDrawable = null;
        // A null email skips the avatar cache and goes straight to the placeholder.
        if (email != null) {
            avatarDrawable = ImageLoaderRepository.from(context).getCacheForLogin(email)
                    .getAvatarDrawable(email, context);
        }
        if (avatarDrawable == null) {
            // mark the shortcut so that a real avatar replaces the placeholder later
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean("need_update", true);
            builder.setExtras(extras);
            sourceImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar);
        } else {
            sourceImage = avatarDrawable.getBitmap();
        }
        // ARGB_8888 keeps an alpha channel, so the area outside the circle can stay transparent.
        Bitmap output = Bitmap.createBitmap(sourceImage.getWidth(),
                sourceImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sourceImage.getWidth(),
                sourceImage.getHeight());

        // crop the image to a circle
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        // The circle is centred and its radius is half the width. For a square 96x96 bitmap it
        // touches all four edges; a taller image keeps the same radius and is cut at top and
        // bottom.
        canvas.drawCircle(sourceImage.getWidth() / 2f,
                sourceImage.getHeight() / 2f,
                sourceImage.getWidth() / 2f, paint);
        // SRC_IN keeps source pixels only where the circle has been drawn, which does the
        // cropping.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceImage, rect, rect, paint);
        builder.setIcon(Icon.createWithBitmap(output));
    }

    /**
     * Shared by shortcut creation and both lookup methods, so shortcuts created under a different
     * prefix would no longer be matched.
     */
    private static final String WRITE_TO_CONTACT_ID_PREFIX = "write_to_contact_id_";
}
