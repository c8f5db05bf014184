/*
 * Names each request code, so that an activity result, a permission result or a dialog result can
 * be matched with a switch over constants instead of raw integers. A constant's id is what the
 * platform sees, and from() turns an incoming id back into its constant. Ids are unique but not
 * contiguous.
 */
package ru.pelraro.ui;

/**
 * Typed request codes for activity results, permission requests and dialog results. The numeric id
 * fits the 16 bits a support fragment may use.
 */
public enum RequestCode {
    ADD_ADDRESS(1),
    MOVE_TO_FOLDER(2),
    FILTER_ADDED_SUCCESS(3),
    ADD_ACCOUNT_FROM_CHOOSER(4),
    EXIT_ALL(5),
    VALIDATE_PIN(6),
    VALIDATE_PIN_BEFORE_ENTER_SETTINGS(7),
    GET_EXTERNAL_STORAGE_PERMISSION(8),
    MARK_ALL_AS_READ(9),
    MARK_WITH_META_THREADS(10),
    FACEBOOK_LIKE(11),
    PLUS_ONE(12),
    GOOGLE_SHARE(13),
    REQUEST_PERMISSIONS(15),
    REMOVE_MESSAGE(16),
    REMOVE_THREAD(17),
    REMOVE_FROM_TRASH_MESSAGE(18),
    REMOVE_FROM_TRASH_THREAD(19),
    SPAM_MESSAGE(20),
    SPAM_THREAD(21),
    UNSPAM(22),
    ATTACH_FILE(26),
    READ_MAIL(27);

    private final int mId;

    RequestCode(int id) {
        mId = id;
    }

    public int id() {
        return mId;
    }

    /**
     * Null for a code that no constant carries, e.g. a result of a request started by a library.
     */
    public static RequestCode from(int id) {
        // Linear search over every constant: from(26) finds ATTACH_FILE, while from(14) matches no
        // constant and returns null, so callers must check for null before switching.
        for (RequestCode code : values()) {
            if (code.mId == id) {
                return code;
            }
        }
        return null;
    }
}
