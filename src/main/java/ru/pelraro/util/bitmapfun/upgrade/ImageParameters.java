/*
 * Describes one image request, identified by url, account and size, together with cache metadata:
 * etag, expiry date, max age, local-avatar flag and file path. That metadata is stored in a
 * content provider under a key fixed at construction from hashCode. equals uses the same three
 * fields as the key, so equal requests share one row. Only instances built by the five-argument
 * constructor are persistent and written by save, and fromCursor uses that constructor for every
 * row it reads back. save updates the row at CONTENT_URI/key if a query finds it and inserts
 * otherwise.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Date;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImageParameters")
public class ImageParameters {

    /**
     * Base URI for parameter rows; a single row is addressed by appending the key as a path
     * segment.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailapp.images.cache/image_parameters");

    private static final Log log = Log.getLog(ImageParameters.class);

    private final String url;
    private final String avatarName;
    private final String account;
    private final String key;

    private String etag;
    private Date expiredDate;
    private boolean localAvatar;
    private int size;
    private String filePath;
    private String avatarEmail;
    private boolean persistent = false;
    private long maxAge;

    private ImageParameters(String url,
                   String avatarEmail,
                   String avatarName,
                   int size,
                   String account,
                   boolean persistent,
                   String etag,
                   long maxAge) {
        this.url = url;
        this.avatarEmail = avatarEmail;
        this.avatarName = avatarName;
        this.size = size;
        this.account = account;
        // Computed once from account, url and size, none of which has a setter here, so the key
        // stays in step with equals. E.g. a null account, url "a" (hash 97) and size 10 give
        // 31*(31*0+97)+10 = 3017, so the key is "3017".
        this.key = String.valueOf(hashCode());
        this.etag = etag;
        this.persistent = persistent;
        this.maxAge = maxAge;
        log.d("Created key = " + getKey() + " ; data = " + this);
    }

    public ImageParameters() {
        this((String) null);
    }

    public ImageParameters(String url) {
        this(url, null, null, 0, null, false, null, 0);
    }

    public ImageParameters(String url, int size) {
        this(url, null, null, size, null, false, null, 0);
    }

    public ImageParameters(String url, String avatarEmail, String avatarName, int size, String accountName) {
        // The only public constructor that marks the parameters persistent.
        this(url, avatarEmail, avatarName, size, accountName, true, null, 0);
    }

    public String getUrl() {
        return url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isLocalAvatar() {
        return localAvatar;
    }

    public String getAvatarEmail() {
        return avatarEmail;
    }

    @Nullable
    public String getAccount() {
        return account;
    }

    public String getEtag() {
        return etag;
    }

    public long getMaxAge() {
        return maxAge;
    }


    public void setExpiredDate(Date expiredDate) {
        // Stores a copy, so later changes to the caller's Date do not alter the stored expiry; a
        // null argument would throw.
        this.expiredDate = new Date(expiredDate.getTime());
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    @Override
    public String toString() {
        return url;
    }

    @Override
    public int hashCode() {
        // The mutable cache metadata is left out, so the hash and the key built from it stay the
        // same while etag or expiry change.
        int result = (account != null ? account.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + size;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImageParameters that = (ImageParameters) o;

        if (size != that.size) {
            return false;
        }
        if (account != null ? !account.equals(that.account) : that.account != null) {
            return false;
        }
        if (url != null ? !url.equals(that.url) : that.url != null) {
            return false;
        }

        return true;
    }

    public String getKey() {
        return key;
    }

    boolean isPersistent() {
        return persistent;
    }

    public ContentValues toContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("_id", getKey());
        contentValues.put("account", account);
        contentValues.put("avatar_name", avatarName);
        contentValues.put("avatar_email", avatarEmail);
        contentValues.put("size", size);
        contentValues.put("_data", filePath);
        // expiredDate must be set before this call, because its time is read without a null check.
        // The column names match the ones fromCursor reads.
        contentValues.put("expired_date", expiredDate.getTime());
        contentValues.put("is_local_avatar", localAvatar);
        contentValues.put("etag", etag);
        contentValues.put("max_age", maxAge);
        return contentValues;
    }

    public void save(Context context) {
        // Non-persistent parameters are never written, so requests built from a url alone leave
        // the provider untouched.
        if (!isPersistent()) {
            return;
        }
        updateOrInsert(context);
    }

    private void updateOrInsert(Context context) {
        // Existence is checked by querying the key's URI for its _id column; existsInDb closes the
        // cursor.
        if (existsInDb(this, context)) {
            final Uri uri = CONTENT_URI.buildUpon().appendPath(getKey()).build();
            int update = context.getContentResolver().update(uri, toContentValues(), null, null);
            log.d("updateOrInsert, update = " + update);
        } else {
            final Uri insertUri = context.getContentResolver().insert(CONTENT_URI, toContentValues());
            log.d("updateOrInsert, insert uri = " + insertUri);
        }
    }

    private static boolean existsInDb(ImageParameters data, @Nullable Context context) {
        // Without a context the row is treated as absent.
        if (context == null) {
            return false;
        }
        final Uri uri = CONTENT_URI.buildUpon().appendPath(data.getKey()).build();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Date getExpiredDate() {
        // Returns a copy, or null when no expiry was set.
        return expiredDate != null ? new Date(expiredDate.getTime()) : null;
    }

    public boolean hasExpired() {
        return isExpired(expiredDate);
    }

    /**
     * A null date never expires; otherwise the parameters expire only once the current time is
     * strictly after the date.
     */
    public static boolean isExpired(Date expireDate){
        final Date dateNow = new Date();
        return expireDate != null && dateNow.after(expireDate);
    }

    public void setLocalAvatar(boolean localAvatar) {
        this.localAvatar = localAvatar;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public static ImageParameters fromCursor(Cursor cursor, Context context) {
        String email = cursor.getString(cursor.getColumnIndex("avatar_email"));
        String nameContact = cursor.getString(cursor.getColumnIndex("avatar_name"));
        int size = cursor.getInt(cursor.getColumnIndex("size"));
        String account = cursor.getString(cursor.getColumnIndex("account"));
        // The url is not stored but rebuilt from email, name and size. The key hashes the url, so
        // a row is found again only if AvatarUrlCreator produces the same url it did when the row
        // was written.
        final String url = AvatarUrlCreator.createUrl(context, email, nameContact, size);
        String etag = cursor.getString(cursor.getColumnIndex("etag"));
        Long maxAge = cursor.getLong(cursor.getColumnIndex("max_age"));
        ImageParameters imageParameters = new ImageParameters(url, email, nameContact, size, account);
        imageParameters.setExpiredDate(new Date(cursor.getLong(cursor.getColumnIndex("expired_date"))));
        imageParameters.setMaxAge(maxAge);
        imageParameters.setEtag(etag);
        imageParameters.setFilePath(cursor.getString(cursor.getColumnIndex("_data")));
        // The flag is stored as an integer, and any non-zero value reads back as true.
        imageParameters.setLocalAvatar(cursor.getInt(cursor.getColumnIndex("is_local_avatar")) != 0);
        return imageParameters;
    }

}
