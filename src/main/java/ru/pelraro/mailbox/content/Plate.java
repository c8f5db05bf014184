/*
 * Models a list banner (plate) whose content, button actions and show rules come from its Type, a
 * table of small decision trees driven by the plate's buttons. Each Type holds a head TupleNode, a
 * bind delegate, a visibility checker, a preference key and a Strategy, while a Plate stores only
 * its type id string, display settings and a move history. Every content or action getter resolves
 * the current node again through getType().getStrategy(), so nothing about the node is cached on
 * the plate. Moving right or left appends 1 or 0 to the history, and Strategy.Default replays that
 * history from the head, so saving and restoring the history list through a Bundle restores the
 * plate's position in its tree. Summary and button text can be overridden per plate, replacing the
 * node's string resources.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.pelraro.fragments.CounterUpdater;
import ru.pelraro.fragments.ShowCounter;
import ru.pelraro.fragments.adapter.PlateAction;
import ru.pelraro.fragments.adapter.PlateBindDelegate;
import ru.pelraro.fragments.adapter.PlatePendingAction;
import ru.pelraro.fragments.adapter.PlateVisibilityChecker;
import ru.pelraro.mailapp.AppDefaults;
import ru.pelraro.util.log.Log;

/**
 * <ul>
 * <li>
 * id - уникальный идентификатор плашки
 * </li>
 * <li>
 *  type - тип плашки
 * </li>
 * <li>
 * index - порядковый номер отображения плашки на экране
 * </li>
 * <li>
 * counter - внутренний счетчик показов плашки
 * </li>
 * <li>
 * customPlateInfo - данные блока кастомной плашки,  который надо заполнить
 * </li>
 * <li>
 * mShowTimesLimit - Максимальное число показов плашки.
 * </li>
 * </ul>
 */
@SuppressWarnings("UnusedDeclaration")
public class Plate implements Serializable, Comparable<Plate>, Identifier<String> {

    public static final Log LOG = Log.getLog(Plate.class);

    /**
     * Bundle key under which onSaveInstantState writes the move history and onRestoreState reads
     * it back, so both must keep using this same constant.
     */
    public static final String SAVED_STATE_KEY = "saved_state_key_plates_history";


    /**
     * Each constant's typeId string, upper-cased by toString, is what a Plate stores and what
     * create matches against, so changing a typeId changes which stored plates resolve to that
     * constant; a stored id that no longer matches resolves to UNKNOWN.
     */
    public enum Type {
        /**
         * Fallback returned by create for an unknown or null id; it has no node tree, an empty
         * preference key and the default strategy.
         */
        UNKNOWN("unknown", new PlateBindDelegate.Stub(), null, new PlateVisibilityChecker.BasePlateChecker(), ""),
        /**
         * Custom plates have no node tree in this table: Strategy.Custom builds the node, bind
         * delegate, analytics and counter from the plate's own CustomPlateInfo, so the null head
         * is never read for this type.
         */
        CUSTOM("custom", new PlateBindDelegate.Stub(), null, new PlateVisibilityChecker.BasePlateChecker(), "", new Strategy.Custom()),

        //Таблица нодов определяющих структуру плашек и их последовательностей
        PERMISSION_CONTACTS("permission_contacts",
                new PlateBindDelegate.ContactPermissions(),
                new TupleNode(null,
                        null,
                        new PlatePendingAction.RequestPermissions(Permission.READ_CONTACTS),
                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.DefaultClose(),
                        R.drawable.img_list_banner_contacts,
                        R.string.permission_contacts_description,
                        R.string.enable
                ),
                new PlateVisibilityChecker.PermissionPlateChecker(Permission.READ_CONTACTS),
                "messages_list_contact_permissions_plate"
        ),
        /**
         * Single-step permission request of the same shape as the contacts plate above: right
         * requests write access to external storage, left is a stub, close runs the default close,
         * and the permission checker for the same permission decides visibility.
         */
        PERMISSION_EXTERNAL_STORAGE("permission_external_storage",
                new PlateBindDelegate.ContactPermissions(),
                new TupleNode(null,
                        null,
                        new PlatePendingAction.RequestPermissions(Permission.WRITE_EXTERNAL_STORAGE),
                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.DefaultClose(),
                        R.drawable.ic_prom_lock,
                        R.string.permission_external_storage_plate,
                        R.string.enable
                ),
                new PlateVisibilityChecker.PermissionPlateChecker(Permission.WRITE_EXTERNAL_STORAGE),
                "messages_list_external_storage_permissions_plate"
        ),
        /**
         * Single step whose right action enables threads; its preference key is the same string as
         * THREADS_PREF_KEY declared on Plate, so both name one preference key.
         */
        THREADS("threads",
                new PlateBindDelegate.Threads(),
                new TupleNode(null,
                        null,
                        new PlatePendingAction.EnableThreads(),
                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.DefaultClose(),
                        R.drawable.img_list_banner_smile,
                        R.string.enable_threads_plate_text,
                        R.string.enable
                ),
                new PlateVisibilityChecker.SettingsNotHiddenPlateChecker(),
                "threads_plate_secret_prefs_key"
        ),
        /**
         * Two-level tree: the head asks whether the user enjoys the app and its own right and left
         * actions are stubs, so only moving to a child changes what is shown. Right (agree) leads
         * to the node that opens the market, left (disagree) to the node that opens feedback, and
         * both children close on their left button. Each node carries its own PlateAction, so the
         * analytics label follows the step: RatingAction on the head, RateAction after a right
         * move, FeedbackAction after a left move.
         */
        RATE_APP("rate_app",

                new PlateBindDelegate.RateApp(),
                new TupleNode(
                        new TupleNode(
                                null,
                                null,
                                new PlatePendingAction.OpenMarket(),
                                new PlatePendingAction.DefaultClose(),
                                new PlatePendingAction.DefaultClose(),
                                R.drawable.img_list_banner_stars,
                                R.string.rate_app_sec_step_like_message,
                                R.string.rate_app_sec_step_like_btn_ok,
                                R.string.rate_app_sec_step_like_btn_cancel,
                                new PlateAction.RateAction()
                        ),
                        new TupleNode(
                                null,
                                null,
                                new PlatePendingAction.OpenFeedback(),
                                new PlatePendingAction.DefaultClose(),
                                new PlatePendingAction.DefaultClose(),
                                R.drawable.img_list_banner_sad,
                                R.string.rate_app_sec_step_dislike_message,
                                R.string.rate_app_sec_step_dislike_btn_ok,
                                R.string.rate_app_sec_step_dislike_btn_cancel,
                                new PlateAction.FeedbackAction()
                        ),

                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.DefaultClose(),

                        R.drawable.img_list_banner_smile,
                        R.string.enjoying_template,
                        R.string.rate_app_yeah,
                        R.string.rate_app_not_really,
                        new PlateAction.RatingAction()
                ),
                new PlateVisibilityChecker.SettingsDisabledPlateChecker(),
                "rate_app_secret_prefs_key"
        ),

        /**
         * Single step whose right action adds a mailbox; visibility comes from
         * FreeGoogleAccountPlateChecker and its counter uses the add_mailbox preference key.
         */
        ADD_MAILBOX("add_mailbox",

                new PlateBindDelegate.AddMailBox(),
                //Правые - соблазны
                new TupleNode(
                        null,
                        null,
                        new PlatePendingAction.AddMailBox(),
                        /* Left */
                        new PlatePendingAction.Stub(),
                        /* Close */
                        new PlatePendingAction.DefaultClose(),
                        R.drawable.img_list_banner_add_mailbox,
                        R.string.add_mailbox_plate_text,
                        R.string.add_mailbox_plate_button
                ),
                new PlateVisibilityChecker.FreeGoogleAccountPlateChecker(),
                "add_mailbox_prefs_key"
        ),
        /**
         * Same shape as ADD_MAILBOX but with no text resource, so getTextMsgId returns an empty
         * string unless a summary was set on the plate.
         */
        ADD_GOOGLE("add_google",

                new PlateBindDelegate.AddGoogle(),
                new TupleNode(
                        null,
                        null,
                        new PlatePendingAction.AddGoogle(),
                        /* Left */
                        new PlatePendingAction.Stub(),
                        /* Close */
                        new PlatePendingAction.DefaultClose(),
                        R.drawable.img_list_banner_add_mailbox,
                        null,
                        R.string.add_google_plate_button
                ),
                new PlateVisibilityChecker.FreeEmailAccountPlateChecker(),
                "add_google_prefs_key"
        ),
        /**
         * Single step whose right action is TryBeta; visibility comes from
         * DefaultBrandPlateChecker.
         */
        TRY_BETA("try_beta",

                new PlateBindDelegate.TryBeta(),
                new TupleNode(
                        null,
                        null,
                        new PlatePendingAction.TryBeta(),
                        /* Left */
                        new PlatePendingAction.Stub(),
                        /* Close */
                        new PlatePendingAction.DefaultClose(),
                        R.drawable.img_list_banner_beta,
                        R.string.try_beta_plate_text,
                        R.string.try_beta_plate_button
                ),
                new PlateVisibilityChecker.DefaultBrandPlateChecker(),
                "try_beta_prefs_key"
        ),

        /**
         * Image, text and OK label are all null, so getImgId returns 0 and the text getters return
         * empty strings unless the plate overrides them; the eight-argument constructor still sets
         * the common cancel label. Both button actions are stubs, so only the close button runs a
         * real action from the node.
         */
        FACEBOOK_APP("facebook_app",

                new PlateBindDelegate.FacebookLike(),
                //Правые - соблазны
                new TupleNode(
                        null,
                        null,
                        new PlatePendingAction.Stub(),
                        /* Left */
                        new PlatePendingAction.Stub(),
                        /* Close */
                        new PlatePendingAction.DefaultClose(),
                        null,
                        null,
                        null
                ),
                new PlateVisibilityChecker.FacebookInstalledPlateChecker(), /*shownChecker*/
                "fb_like_key"
        ),

        /**
         * Unlike FACEBOOK_APP this uses the nine-argument constructor with a null cancel label, so
         * getCancelBtnTextId returns an empty string as well; the right action is GooglePlus.
         */
        GPLUS_APP("gplus_app",
                new PlateBindDelegate.GooglePlus(),
                //Правые - соблазны
                new TupleNode(
                        null,
                        null,
                        new PlatePendingAction.GooglePlus(),
                        /* Left */
                        new PlatePendingAction.Stub(),
                        /* Close */
                        new PlatePendingAction.DefaultClose(),
                        null,
                        null,
                        null,
                        null
                ), /*head*/
                new PlateVisibilityChecker.GoogleAccountPlateChecker(), /*shownChecker*/
                "gplus_app_prefs_key"
        ),

        /**
         * Same shape as RATE_APP, but the agree child carries a SharingDelegate as its node bind
         * delegate instead of an analytics action, so getBindDelegate switches from
         * SocialSharingDelegate to SharingDelegate after a right move. No node sets analytics, so
         * the label stays CustomAction of the type id at every step. The disagree child reuses the
         * rate-app feedback texts and opens feedback.
         */
        INVITE_FB("invite_fb",
                new PlateBindDelegate.SocialSharingDelegate(),
                new TupleNode( //Правые - соблазны
                        new TupleNode(
                                null,
                                null,
                                new PlatePendingAction.FacebookShareAction(),
                                /* Left */
                                new PlatePendingAction.DefaultClose(),
                                /* Close */
                                new PlatePendingAction.DefaultClose(),
                                R.drawable.img_list_banner_fb_mail,
                                R.string.invite_fb_message,
                                R.string.invite_fb_button_ok,
                                R.string.cancel,
                                new PlateBindDelegate.SharingDelegate()
                        ),
                        new TupleNode(
                                null,
                                null,
                                new PlatePendingAction.OpenFeedback(),
                                new PlatePendingAction.DefaultClose(),
                                new PlatePendingAction.DefaultClose(),
                                R.drawable.img_list_banner_sad,
                                R.string.rate_app_sec_step_dislike_message,
                                R.string.rate_app_sec_step_dislike_btn_ok,
                                R.string.rate_app_sec_step_dislike_btn_cancel
                        ),
                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.DefaultClose(),
                        R.drawable.img_list_banner_smile,
                        R.string.enjoying_template,
                        R.string.rate_app_yeah,
                        R.string.rate_app_not_really
                ),
                new PlateVisibilityChecker.AdsEnabledPlateChecker(),
                "invite_fb_prefs_key"
        ),

        /**
         * Same tree as INVITE_FB except for GoogleShareAction and a different image on the agree
         * child, with SocialNetworkPlateChecker deciding visibility.
         */
        INVITE_ANDROID("invite_android",
                new PlateBindDelegate.SocialSharingDelegate(),
                new TupleNode(
                        new TupleNode(
                                null,
                                null,
                                new PlatePendingAction.GoogleShareAction(),
                                /* Left */
                                new PlatePendingAction.DefaultClose(),
                                /* Close */
                                new PlatePendingAction.DefaultClose(),
                                R.drawable.img_list_banner_hearts,
                                R.string.invite_fb_message,
                                R.string.invite_fb_button_ok,
                                R.string.cancel,
                                new PlateBindDelegate.SharingDelegate()
                        ),
                        new TupleNode(
                                null,
                                null,
                                new PlatePendingAction.OpenFeedback(),
                                new PlatePendingAction.DefaultClose(),
                                new PlatePendingAction.DefaultClose(),
                                R.drawable.img_list_banner_sad,
                                R.string.rate_app_sec_step_dislike_message,
                                R.string.rate_app_sec_step_dislike_btn_ok,
                                R.string.rate_app_sec_step_dislike_btn_cancel
                        ),
                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.DefaultClose(),
                        R.drawable.img_list_banner_smile,
                        R.string.enjoying_template,
                        R.string.rate_app_yeah,
                        R.string.rate_app_not_really
                ),
                new PlateVisibilityChecker.SocialNetworkPlateChecker(),
                "invite_android_prefs_key"
        ),

        /**
         * Same tree again with IntentShareAction and its own OK label on the agree child;
         * visibility comes from UnifiedSharePlateChecker.
         */
        SHARE_UNIFIED("share_unified",
                new PlateBindDelegate.SocialSharingDelegate(),
                new TupleNode(
                        new TupleNode(
                                null,
                                null,
                                new PlatePendingAction.IntentShareAction(),
                                /* Left */
                                new PlatePendingAction.DefaultClose(),
                                /* Close */
                                new PlatePendingAction.DefaultClose(),
                                R.drawable.img_list_banner_hearts,
                                R.string.invite_fb_message,
                                R.string.intent_share_button_ok,
                                R.string.cancel,
                                new PlateBindDelegate.SharingDelegate()
                        ),
                        new TupleNode(
                                null,
                                null,
                                new PlatePendingAction.OpenFeedback(),
                                new PlatePendingAction.DefaultClose(),
                                new PlatePendingAction.DefaultClose(),
                                R.drawable.img_list_banner_sad,
                                R.string.rate_app_sec_step_dislike_message,
                                R.string.rate_app_sec_step_dislike_btn_ok,
                                R.string.rate_app_sec_step_dislike_btn_cancel
                        ),
                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.Stub(),
                        new PlatePendingAction.DefaultClose(),
                        R.drawable.img_list_banner_smile,
                        R.string.enjoying_template,
                        R.string.rate_app_yeah,
                        R.string.rate_app_not_really
                ),
                new PlateVisibilityChecker.UnifiedSharePlateChecker(),
                "share_unified_prefs_key"
        ),
        ;

        /**
         * Read only by Strategy.Default.getCurrent as the root from which the move history is
         * replayed.
         */
        private TupleNode getHead() {
            return mHead;
        }

        /**
         * Preference key passed both to the rule-based show counter and to CounterUpdater.
         */
        public String getPrefKey() {
            return mPrefKey;
        }

        @NonNull
        public Strategy getStrategy() {
            return mStrategy;
        }

        /**
         * @return UNKNOWN if not found.
         */
        public static Type create(final String typeId){
            // Matches against toString, the upper-cased type id, ignoring case: "rate_app" and
            // "RATE_APP" both give RATE_APP, and null gives UNKNOWN because equalsIgnoreCase(null)
            // is false.
            for (Type type : Type.values()) {
                if (type.toString().equalsIgnoreCase(typeId)) {
                    return type;
                }
            }

            return UNKNOWN;
        }

        /**
         * Visibility rule of the type; createCalculator pairs it with a new counter, while
         * Strategy.Custom uses its own checker instead.
         */
        private PlateVisibilityChecker mShownChecker;

        private String mPrefKey;

        /**
         * Chooses how node, bind delegate, analytics and calculator are resolved for plates of
         * this type; it is Strategy.Default unless a constant passes its own to the six-argument
         * constructor.
         */
        @NonNull
        private Strategy mStrategy;

        @NonNull
        private final String mTypeId;

        /**
         * Builds the counter from this type's id and preference key; Strategy.Custom does not come
         * through here and builds its counter keyed by the custom block type.
         */
        private ShowCounter createCounter(Context context, int counter, int showTimesLimit, ShowDaysSequence showDaysSequence) {
            return createCounter(context, mTypeId, counter, showTimesLimit, showDaysSequence);
        }

        private ShowCounter createCounter(Context context, String typeId, int counter, int showTimesLimit, ShowDaysSequence showDaysSequence) {
            // The preference key goes first and the type id second; CUSTOM's empty key is never
            // used here because its strategy builds its own counter.
            return new ShowCounter.RuleBasedShowCounter(context, mPrefKey, typeId, counter, showTimesLimit, showDaysSequence);
        }

        /**
         * Pairs a new counter with this type's visibility checker; each call builds a new counter,
         * so callers hold no shared counter object.
         */
        public  ShowLogicCalculator createCalculator(Context context, int counter, int showTimesLimit, ShowDaysSequence showDaysSequence) {
            return new ShowLogicCalculator(createCounter(context, counter, showTimesLimit, showDaysSequence), mShownChecker );
        }

        public  ShowLogicCalculator createCalculator(Context context, int counter, int showTimesLimit) {
            // Same as the four-argument form but with an empty day sequence in place of a
            // plate-specific one.
            return new ShowLogicCalculator(createCounter(context, counter, showTimesLimit, ShowDaysSequences.newEmptySequence()), mShownChecker );
        }

        public CounterUpdater createCounterUpdater(Context context) {
            // Uses the same preference key that createCounter hands to the show counter.
            return new CounterUpdater(context, mPrefKey);
        }

        /**
         * Holds the two inputs needed to decide whether a plate is shown, the rule-based show
         * counter and the visibility checker; it only stores them and decides nothing itself.
         */
        static public class ShowLogicCalculator {
            public PlateVisibilityChecker getChecker() {
                return mChecker;
            }

            public ShowCounter getCounter(){
                return mCounter;
            }

            public ShowLogicCalculator(ShowCounter counter, PlateVisibilityChecker checker) {
                mCounter = counter;
                mChecker = checker;
            }

            private final ShowCounter mCounter;
            private final PlateVisibilityChecker mChecker;
        }

        Type(@NonNull final String typeId,
                      PlateBindDelegate plateBindDelegate,
                      @NonNull final TupleNode head,
                      final PlateVisibilityChecker shownChecker,
                      final String prefKey,
                      @NonNull Strategy dispatcher) {
            // The dispatcher becomes the type's Strategy; CUSTOM is the only constant that passes
            // one explicitly.
            mTypeId = typeId;
            mPlateBindDelegate = plateBindDelegate;
            mHead = head;
            mShownChecker = shownChecker;
            mPrefKey = prefKey;
            mStrategy = dispatcher;
        }

        Type(@NonNull final String typeId,
                    PlateBindDelegate plateBindDelegate,
                    @NonNull final TupleNode head,
                    final PlateVisibilityChecker shownChecker,
                    final String prefKey) {
            // Used by every constant except CUSTOM; they get Strategy.Default, which walks the
            // head tree with the plate's history.
            this(typeId, plateBindDelegate, head, shownChecker, prefKey, new Strategy.Default());
        }

        /**
         * Each method receives the plate so it can read the plate's history, counter, limit or
         * CustomPlateInfo; Plate's getters call these through getType().getStrategy() on every
         * use.
         */
        public static abstract class Strategy {
            @NonNull public abstract PlateBindDelegate getBindDelegate(Plate plate);
            @NonNull public abstract ShowLogicCalculator getCalculator(Context app, Plate plate);
            @NonNull public abstract PlateAction getAnalytics(Plate plate);
            @NonNull public abstract TupleNode getCurrent(Plate plate);

            public static class Custom extends Strategy {

                @NonNull
                @Override
                public TupleNode getCurrent(Plate plate) {
                    // A new node is built on each call and the history is never consulted, so a
                    // custom plate never moves: both children are null, moveToRightChild and
                    // moveToLeftChild return false, right runs CustomPlateAction(1) and left
                    // CustomPlateAction(0).
                    return new TupleNode(null,
                            null,
                            new PlatePendingAction.CustomPlateAction(1),
                            new PlatePendingAction.CustomPlateAction(0),
                            new PlatePendingAction.CustomPlateClose(),
                            null,
                            null,
                            null
                    );
                }

                @NonNull
                @Override
                public PlateBindDelegate getBindDelegate(Plate plate) {
                    // Always a new Custom delegate, whatever the history holds.
                    return new PlateBindDelegate.Custom();
                }

                @NonNull
                @Override
                public PlateAction getAnalytics(Plate plate) {
                    // Example: type id "CUSTOM" with block type "promo" gives the label
                    // "CUSTOM_promo"; without CustomPlateInfo the label is just "CUSTOM".
                    String suffix = plate.getCustomPlateInfo() == null ? "" : "_" + plate.getCustomPlateInfo().getType();
                    return new PlateAction.CustomAction(plate.getTypeId() + suffix);
                }

                @NonNull
                @Override
                public ShowLogicCalculator getCalculator(Context context, Plate plate) {
                    // Unlike getAnalytics this reads CustomPlateInfo without a null check, so a
                    // custom plate needs it set before a calculator is requested; the long counter
                    // is narrowed to int.
                    String typeId = plate.getCustomPlateInfo().getType();
                    // The block type is both the counter storage prefix (where the default strategy
                    // passes the type's preference key) and the plate id, so each custom block is a
                    // plate of its own for the last-visible-plate bookkeeping.
                    final ShowCounter.RuleBasedShowCounter counter = new ShowCounter.RuleBasedShowCounter(context,
                            typeId,
                            typeId,
                            (int) plate.getCounter(),
                            plate.getShowTimesLimit(),
                            plate.getShowDaysSequence());
                    // Visibility uses CustomPlateChecker rather than the type's own checker.
                    return new ShowLogicCalculator(counter, new PlateVisibilityChecker.CustomPlateChecker());
                }
            }

            public static class Default extends Strategy {

                @NonNull
                @Override
                public TupleNode getCurrent(Plate plate) {
                    // Replays the history from the type's head: 0 goes to the left (disagree)
                    // child, 1 to the right (agree) child, and a move whose child is null, or any
                    // other value, leaves the node unchanged. Example for RATE_APP: history [1]
                    // gives the like node, and [1, 0] stays on that node because it has no
                    // children.
                    TupleNode retval = plate.getType().getHead();
                    for (Integer move : plate.getHistory()) {
                        if (move == 0 && retval.getLeftChild() != null) {
                            retval = retval.getLeftChild();
                        } else if (move == 1 && retval.getRightChild() != null) {
                            retval = retval.getRightChild();
                        }
                    }
                    return retval;
                }

                @NonNull
                @Override
                public PlateBindDelegate getBindDelegate(Plate plate) {
                    // A node's own delegate wins over the type's; for INVITE_FB the head gives
                    // SocialSharingDelegate and the agree child gives SharingDelegate.
                    final PlateBindDelegate nodeDelegate = plate.getCurrentNode().getNodeBindDelegate();
                    return nodeDelegate == null ? plate.getType().getBindDelegate() : nodeDelegate;
                }

                @NonNull
                @Override
                public PlateAction getAnalytics(Plate plate) {
                    final TupleNode current = getCurrent(plate);
                    // Example: THREADS nodes have no analytics, so the label comes from
                    // CustomAction("THREADS"); a RATE_APP plate at its head returns the head's
                    // RatingAction.
                    return current.mAnalytics == null ? new PlateAction.CustomAction(plate.getTypeId()) : current.mAnalytics;
                }

                @NonNull
                @Override
                public ShowLogicCalculator getCalculator(Context context, Plate plate) {
                    // The long counter is narrowed to int on the way to the show counter; values
                    // beyond the int range wrap.
                    return plate.getType().createCalculator(context, (int)plate.getCounter(), plate.getShowTimesLimit(), plate.getShowDaysSequence());
                }
            }
        }

        /**
         * Type-wide delegate, used when the current node has no delegate of its own.
         */
        @NonNull private final PlateBindDelegate mPlateBindDelegate;
        /**
         * Root of the decision tree that every plate of this type replays its history from; null
         * for UNKNOWN and CUSTOM.
         */
        @NonNull private final TupleNode mHead;

        @NonNull
        private PlateBindDelegate getBindDelegate() {
            return mPlateBindDelegate;
        }

        @Override
        public String toString() {
            // Locale.ENGLISH keeps the upper-casing the same on every device locale, which matters
            // because create and the stored type ids compare against this exact string.
            return mTypeId.toUpperCase(Locale.ENGLISH);
        }

        /**
         * A node pairs three button actions with its resource ids and two optional children, where
         * agree is the right child and disagree the left. Nodes are immutable and live in the
         * enum, so one node instance is shared by every plate of its type.
         */
        public static class TupleNode {
            public TupleNode(@Nullable TupleNode agree,
                             @Nullable TupleNode disagree,
                             @NonNull PlatePendingAction agreeAction,
                             @NonNull PlatePendingAction disagreeAction,
                             @NonNull PlatePendingAction closeAction,
                             @DrawableRes Integer imgId,
                             @StringRes Integer textMsgId,
                             @StringRes Integer btnOkTextId,
                             @StringRes Integer btnCancelTextId,
                             final @Nullable PlateBindDelegate nodeBindDelegate,
                             final @Nullable PlateAction analytics
            ) {
                // Full constructor that the shorter ones delegate to; they fill the node delegate
                // and analytics with null, and the eight-argument form also sets the cancel label
                // to R.string.cancel.
                mAgree = agree;
                mDisagree = disagree;
                mAgreeAction = agreeAction;
                mDisagreeAction = disagreeAction;
                mCloseAction = closeAction;
                mImgId = imgId;
                mTextMsgId = textMsgId;
                mBtnOkTextId = btnOkTextId;
                mBtnCancelTextId = btnCancelTextId;
                mNodeBindDelegate = nodeBindDelegate;
                mAnalytics = analytics;
            }

            public TupleNode(@Nullable TupleNode agree,
                        @Nullable TupleNode disagree,
                        @NonNull PlatePendingAction agreeAction,
                        @NonNull PlatePendingAction disagreeAction,
                        @NonNull PlatePendingAction closeAction,
                        @DrawableRes Integer imgId,
                        @StringRes Integer textMsgId,
                        @StringRes Integer btnOkTextId
            ) {
                this(agree, disagree, agreeAction, disagreeAction, closeAction, imgId, textMsgId, btnOkTextId, R.string.cancel, null, null);
            }

            public TupleNode(@Nullable TupleNode agree,
                        @Nullable TupleNode disagree,
                        @NonNull PlatePendingAction agreeAction,
                        @NonNull PlatePendingAction disagreeAction,
                        @NonNull PlatePendingAction closeAction,
                        @DrawableRes Integer imgId,
                        @StringRes Integer textMsgId,
                        @StringRes Integer btnOkTextId,
                        @StringRes Integer btnCancelTextId,
                        final @Nullable PlateAction analytics
            ) {
                // The ten-argument overloads differ only in the type of the last argument: a
                // PlateAction becomes the analytics and a PlateBindDelegate becomes the node
                // delegate, so which one is filled depends on what the table passes.
                this(agree, disagree, agreeAction, disagreeAction, closeAction, imgId, textMsgId, btnOkTextId, btnCancelTextId, null, analytics);
            }

            public TupleNode(@Nullable TupleNode agree,
                        @Nullable TupleNode disagree,
                        @NonNull PlatePendingAction agreeAction,
                        @NonNull PlatePendingAction disagreeAction,
                        @NonNull PlatePendingAction closeAction,
                        @DrawableRes Integer imgId,
                        @StringRes Integer textMsgId,
                        @StringRes Integer btnOkTextId,
                        @StringRes Integer btnCancelTextId
            ) {
                this(agree, disagree, agreeAction, disagreeAction, closeAction, imgId, textMsgId, btnOkTextId, btnCancelTextId, null, null);
            }

            public TupleNode(@Nullable TupleNode agree,
                        @Nullable TupleNode disagree,
                        @NonNull PlatePendingAction agreeAction,
                        @NonNull PlatePendingAction disagreeAction,
                        @NonNull PlatePendingAction closeAction,
                        @DrawableRes Integer imgId,
                        @StringRes Integer textMsgId,
                        @StringRes Integer btnOkTextId,
                        @StringRes Integer btnCancelTextId,
                        final @Nullable PlateBindDelegate nodeBindDelegate
            ) {
                this(agree, disagree, agreeAction, disagreeAction, closeAction, imgId, textMsgId, btnOkTextId, btnCancelTextId, nodeBindDelegate, null);
            }

            /**
             * Right and agree name the same child; getAgree below returns this same field.
             */
            public TupleNode getRightChild() {
                return mAgree;
            }

            public TupleNode getLeftChild() {
                return mDisagree;
            }

            @NonNull
            public PlatePendingAction getRightAction() {
                return mAgreeAction;
            }

            @NonNull
            public PlatePendingAction getLeftAction() {
                return mDisagreeAction;
            }

            @NonNull
            public PlatePendingAction getCloseAction() {
                return mCloseAction;
            }

            /**
             * Null marks a leaf on that side; a move toward a null child is still recorded in the
             * history but does not change the node.
             */
            private final TupleNode mAgree;
            private final TupleNode mDisagree;
            @NonNull private final PlatePendingAction mAgreeAction;
            @NonNull private final PlatePendingAction mDisagreeAction;
            @NonNull private final PlatePendingAction mCloseAction;

            public TupleNode getAgree() {
                return mAgree;
            }

            public TupleNode getDisagree() {
                return mDisagree;
            }

            @NonNull
            public PlatePendingAction getAgreeAction() {
                return mAgreeAction;
            }

            @NonNull
            public PlatePendingAction getDisagreeAction() {
                return mDisagreeAction;
            }

            /**
             * The image, text and button ids are boxed and may be null for some nodes, for example
             * ADD_GOOGLE passes no text; Plate's getters turn a null into 0 or an empty text.
             */
            @Nullable
            public Integer getImgId() {
                return mImgId;
            }

            @Nullable
            public Integer getTextMsgId() {
                return mTextMsgId;
            }

            @Nullable
            public Integer getBtnOkTextId() {
                return mBtnOkTextId;
            }

            @Nullable
            public Integer getBtnCancelTextId() {
                return mBtnCancelTextId;
            }

            @DrawableRes @Nullable private final Integer mImgId;
            @StringRes @Nullable private final Integer mTextMsgId;
            @StringRes @Nullable private final Integer mBtnOkTextId;
            @StringRes @Nullable private final Integer mBtnCancelTextId;
            @Nullable private final PlateBindDelegate mNodeBindDelegate;
            @Nullable private final PlateAction mAnalytics;

            @Nullable
            public PlateBindDelegate getNodeBindDelegate() {
                return mNodeBindDelegate;
            }


            @Override
            public boolean equals(Object o) {
                // Compares the children recursively and the resource ids only; actions, node
                // delegate and analytics are not compared, so nodes with the same texts and images
                // but different actions are equal.
                if (this == o) return true;
                if ( !(o instanceof TupleNode))
                {
                    return false;
                }

                TupleNode tupleNode = (TupleNode) o;

                if (mAgree != null ? !mAgree.equals(tupleNode.mAgree) : tupleNode.mAgree != null) {
                    return false;
                }
                if (mDisagree != null ? !mDisagree.equals(tupleNode.mDisagree) : tupleNode.mDisagree != null) {
                    return false;
                }
                if (mImgId != null ? !mImgId.equals(tupleNode.mImgId) : tupleNode.mImgId != null) {
                    return false;
                }
                if (mTextMsgId != null ? !mTextMsgId.equals(tupleNode.mTextMsgId) : tupleNode.mTextMsgId != null) {
                    return false;
                }
                if (mBtnOkTextId != null ? !mBtnOkTextId.equals(tupleNode.mBtnOkTextId) : tupleNode.mBtnOkTextId != null) {
                    return false;
                }
                return mBtnCancelTextId != null ? mBtnCancelTextId.equals(tupleNode.mBtnCancelTextId) : tupleNode.mBtnCancelTextId == null;

            }

            @Override
            public int hashCode() {
                // Uses the same fields as equals so equal nodes hash alike, recursing through the
                // whole subtree of children.
                int result = mAgree != null ? mAgree.hashCode() : 0;
                result = 31 * result + (mDisagree != null ? mDisagree.hashCode() : 0);
                result = 31 * result + (mImgId != null ? mImgId.hashCode() : 0);
                result = 31 * result + (mTextMsgId != null ? mTextMsgId.hashCode() : 0);
                result = 31 * result + (mBtnOkTextId != null ? mBtnOkTextId.hashCode() : 0);
                result = 31 * result + (mBtnCancelTextId != null ? mBtnCancelTextId.hashCode() : 0);
                return result;
            }
        }
    }
    /**
     * Upper-case type id as written by setTypeId; getType resolves it on each call, and a value
     * that matches no constant gives UNKNOWN.
     */
    private String mTypeId;
    /**
     * Upper-cased by setId; together with mCounter it forms the identity used by equals and
     * hashCode.
     */
    private String mId;
    /**
     * Display order; compareTo sorts higher indices first.
     */
    private long mIndex;
    private CustomPlateInfo mCustomPlateInfo;

    public void setCounter(long counter) {
        mCounter = counter;
    }

    /**
     * Count passed to the show counter, narrowed to int by both strategies; it is also part of the
     * plate's identity in equals.
     */
    private long mCounter;
    /**
     * Starts at the default from AppDefaults until setShowTimesLimit changes it.
     */
    private int mShowTimesLimit = AppDefaults.DEFAULT_SHOW_TIMES_LIMIT;
    /**
     * Final list: setStatistics replaces its contents in place and getStatistics returns this live
     * list.
     */
    private final List<AdsStatistic> mStatistics = new ArrayList<>();
    private boolean mAppendGet = false;
    /**
     * Starts as an empty sequence so strategies get a non-null sequence unless setShowDaysSequence
     * stores a null.
     */
    private ShowDaysSequence mShowDaysSequence = ShowDaysSequences.newEmptySequence();
    /**
     * Shared immutable empty list until setDomains stores the caller's list.
     */
    private List<String> mDomains = Collections.emptyList();

    public Plate() {
    }

    public PlateBindDelegate getBindDelegate() {
        // Resolved through the type's strategy on every call, so the result follows the current
        // node.
        return getType().getStrategy().getBindDelegate(this);
    }

    public Type.ShowLogicCalculator getCalculator(Context context) {
        return getType().getStrategy().getCalculator(context, this);
    }

    public Type getType() {
        // A fresh lookup on each call; a null or unmatched type id gives UNKNOWN.
        return Type.create(mTypeId);
    }

    public void setTypeId(Type type) {
        // Stores the upper-case id so getType finds the same constant again.
        mTypeId = type.toString();
    }

    public String getTypeId() {
        return mTypeId;
    }

    @Override
    public void setId(String id) {
        // The id must not be null; Locale.ENGLISH keeps the case mapping independent of the device
        // locale.
        mId = id.toUpperCase(Locale.ENGLISH);
    }

    public long getIndex() {
        return mIndex;
    }

    public void setIndex(long index) {
        mIndex = index;
    }

    @Override
    public String getId() {
        return mId;
    }

    public CustomPlateInfo getCustomPlateInfo() {
        return mCustomPlateInfo;
    }

    public void setCustomPlateInfo(CustomPlateInfo customPlateInfo) {
        mCustomPlateInfo = customPlateInfo;
    }

    public long getCounter() {
        return mCounter;
    }

    public Type.TupleNode getCurrentNode() {
        // Recomputed from the history on every call, or built anew for custom plates, so a node
        // kept across a move no longer matches the plate.
        return getType().getStrategy().getCurrent(this);
    }

    public int getShowTimesLimit() {
        return mShowTimesLimit;
    }

    public void setShowTimesLimit(int showTimesLimit) {
        this.mShowTimesLimit = showTimesLimit;
    }

    public boolean getAppendGet() {
        return mAppendGet;
    }

    public void setAppendGet(boolean appendGet) {
        this.mAppendGet = appendGet;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Plate{");
        sb.append("mId=").append(mId);
        sb.append(", mTypeId=").append(mTypeId);
        sb.append(", mIndex=").append(mIndex);
        sb.append(", mCounter=").append(mCounter);
        sb.append(", mCustomPlateInfo=").append(mCustomPlateInfo);
        sb.append(", mShowTimesLimit=").append(mShowTimesLimit);
        sb.append(", mAppendGet=").append(mAppendGet);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The instanceof test alone would also reject null; subclasses of Plate pass it.
        if (o == null || ! (o instanceof Plate)) return false;

        Plate plate = (Plate) o;

        // Identity is id plus counter: plates with the same id and different counters are not
        // equal, while type, index and history are ignored.
        if (mCounter != plate.mCounter) return false;
        return !(mId != null ? !mId.equals(plate.mId) : plate.mId != null);
    }

    @Override
    public int hashCode() {
        int retval = 0;
        // Hashes the same two fields as equals, folding the long counter's high and low halves
        // together.
        retval = 31 * retval + (mId != null ? mId.hashCode() : 0);
        retval = 31 * retval + (int) (mCounter ^ (mCounter >>> 32));
        return retval;
    }

    @Override
    public int compareTo(final Plate another) {
        long anotherIndex = another.getIndex();
        long index = getIndex();
        // Descending by index: for indices 5 and 3, the plate with 5 returns -1 against the one
        // with 3 and sorts first. The permission plates use -1 and -2, so they sort after any
        // plate with index 0 or above, contacts before storage.
        return anotherIndex < index ? -1 : (anotherIndex == index ? 0 : 1);
    }

    /**
     * Moves taken through the tree, 1 for right and 0 for left; getHistory and getSaveStateRaw
     * return this live list, so changing it moves the plate.
     */
    private final List<Integer> mHistory = new ArrayList<>();

    private boolean moveToChildInternal(@Nullable Type.TupleNode child, int direction){

        // The direction is recorded even when the child is null, so the history can hold moves
        // that replay as no-ops; the return value tells the caller whether there was a child to
        // move to.
        mHistory.add(direction);

        return (child != null);
    }



    public boolean moveToRightChild() {
        // Example: a RATE_APP plate at its head records 1 and returns true; a second call records
        // another 1 and returns false, staying on the like node.
        final Type.TupleNode child = getCurrentNode().getRightChild();
        return moveToChildInternal(child, 1);
    }

    public boolean moveToLeftChild() {
        final Type.TupleNode child = getCurrentNode().getLeftChild();
        return moveToChildInternal(child, 0);
    }

    public void executeLeft(FragmentActivity activity, Plate plate) {
        // Runs the current node's left action for the plate passed in, which is a separate
        // argument from the plate whose node supplies the action.
        getCurrentNode().getLeftAction().execute(activity, plate);
    }

    public void close(FragmentActivity activity, Plate plate) {
        // The close action comes from the current node; for custom plates it is CustomPlateClose.
        getCurrentNode().getCloseAction().execute(activity, plate);
    }

    /**
     * Analytics key of the plate.
     */
    public String getLabel() {
        // The label is the toString of the PlateAction chosen by the strategy, so it can change as
        // the plate moves through its tree.
        return getType().getStrategy().getAnalytics(this).toString();
    }

    public void restoreTreePath(List<Integer> moveHistory) {
        // Copies the moves into the existing list rather than keeping the argument, so later
        // changes to moveHistory do not move the plate.
        mHistory.clear();
        mHistory.addAll(moveHistory);
    }

    /**
     * 0 (no image) when the node has none.
     */
    @DrawableRes
    public int getImgId() {
        Integer imgId = getCurrentNode().getImgId();
        // The node's boxed id is checked before unboxing, so a node without an image gives 0
        // instead of failing.
        return imgId != null ? imgId : 0;
    }

    private static String getString(Context context, @StringRes Integer resId) {
        // A null resource id yields an empty string without a resource lookup.
        return resId != null ? context.getString(resId) : "";
    }

    /**
     * When set, replaces the node's text resource in getTextMsgId.
     */
    private String mSummary;

    public String getTextMsgId(Context context){
        // Returns the resolved text, not an id: the summary if set, else the node's string, else
        // an empty string.
        return mSummary == null ? getString(context, getCurrentNode().getTextMsgId()) : mSummary;
    }

    public String getCancelBtnTextId(Context context){
        // There is no override for the cancel text; it always comes from the node, which defaults
        // to the common cancel string when not given (empty for nodes built with a null label).
        return getString(context, getCurrentNode().getBtnCancelTextId());
    }

    public void executeRight(FragmentActivity activity, Plate toExecuteOn) {
        // The action runs for the plate passed in, which is a separate argument from the plate
        // whose current node supplies the action.
        getCurrentNode().getRightAction().execute(activity, toExecuteOn);
    }

    /**
     * When set, replaces the node's OK label in getOkBtnTextId; the cancel label has no such
     * override.
     */
    private String mBtnText;

    public String getOkBtnTextId(Context context) {

        // Same order as getTextMsgId: the override, then the node's OK string, then an empty
        // string.
        return mBtnText == null ? getString(context, getCurrentNode().getBtnOkTextId()) : mBtnText;
    }

    List<Integer> getSaveStateRaw() {
        // Package-level access to the live history list, not a copy.
        return mHistory;
    }

    public ArrayList<Integer> getSaveState() {
        // A copy, so the saved list does not change when the plate moves later.
        return new ArrayList<>(mHistory);
    }

    /**
     * A persistable plate writes its move history under SAVED_STATE_KEY (read back by
     * onRestoreState); otherwise the history is dropped. Returns outState.
     */
    public Bundle onSaveInstantState(Bundle outState) {
        // The persistable check reads the delegate of the current node before anything is cleared;
        // clearing the live list returns the plate to its head node.
        if (getBindDelegate().isPersistable()) {
            outState.putIntegerArrayList(SAVED_STATE_KEY, getSaveState());
        } else {
            getSaveStateRaw().clear();
        }

        return outState;
    }

    public void setDomains(final List<String> domains) {
        // Stores the caller's list itself, not a copy.
        mDomains = domains;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(final String summary) {
        mSummary = summary;
    }

    public String getBtnText() {
        return mBtnText;
    }

    public void setBtnText(final String btnText) {
        mBtnText = btnText;
    }

    private String mImgUrl;

    public String getImgUrl() {

        return mImgUrl;
    }

    public void setImgUrl(final String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setSocialShareType(final String socialShareType) {
        // Stores the raw string; getSocialShareType maps it to a constant on each call.
        mSocialShareType = socialShareType;
    }

    public SocialShareType getSocialShareType(){
        return SocialShareType.create(mSocialShareType);
    }

    private String mSocialShareType;

    /**
     * Each constant holds an Android package name; UNIFIED has none and is the fallback of create.
     */
    public enum SocialShareType {
        VK("com.vkontakte.android"),
        FB("com.facebook.katana"),
        OK("ru.ok.android"),
        GP("com.google.android.apps.plus"),
        UNIFIED(null) ;

        SocialShareType(final String pkg) {
            mPkg = pkg;
        }

        private final String mPkg;

        public String getPkg() {
            return mPkg;
        }

        /**
         * Matches the constant name, not the package: "fb" gives FB, while a package name such as
         * "com.facebook.katana", an unknown string or null gives UNIFIED.
         */
        public static SocialShareType create(final String pkgName){
            for (SocialShareType type : SocialShareType.values()) {
                if (type.toString().equalsIgnoreCase(pkgName)) {
                    return type;
                }
            }
            return UNIFIED;
        }
    }

    /**
     * Same string as the THREADS type's preference key.
     */
    public static final String THREADS_PREF_KEY = "threads_plate_secret_prefs_key";
    /**
     * Fixed serial version for Java serialization of Plate.
     */
    private static final long serialVersionUID = -7000813240264113924L;

    public List<String> getDomains() {
        return mDomains;
    }

    public void onRestoreState(Bundle inState) {
        // Replaces the move history with the list saved under SAVED_STATE_KEY; a bundle without
        // that key leaves the history as it is.
        ArrayList<Integer> saved = inState.getIntegerArrayList(SAVED_STATE_KEY);
        if (saved != null) {
            restoreTreePath(saved);
        }
    }

    public List<Integer> getHistory() {
        return mHistory;
    }

    public static Plate createContactsPermissionPlate(Configuration cfg){
        // Index -1 places this plate after plates with non-negative indices and before the storage
        // plate at -2.
        return createPermissionPlate(cfg, -1, Type.PERMISSION_CONTACTS);
    }

    public static Plate createExternalStoragePermissionPlate(Configuration cfg){
        return createPermissionPlate(cfg, -2, Type.PERMISSION_EXTERNAL_STORAGE);
    }

    private static Plate createPermissionPlate(Configuration cfg, int index, Type plateType) {
        // Builds a plate whose id is the type's upper-case id, with a starting counter of 5 and
        // the default show limit.
        final Plate plate = new Plate();
        plate.setIndex(index);
        plate.setTypeId(plateType);
        plate.setId(plateType.toString());
        plate.setCounter(5L);
        plate.setShowTimesLimit(AppDefaults.DEFAULT_SHOW_TIMES_LIMIT);
        return plate;
    }

    public String getTrackingUrl() {
        return mTrackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        mTrackingUrl = trackingUrl;
    }

    private String mTrackingUrl;



    public List<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(final List<AdsStatistic> statics){
        // Clears first, so passing the list returned by getStatistics empties it before the copy
        // and leaves it empty.
        mStatistics.clear();
        mStatistics.addAll(statics);
    }

    public ShowDaysSequence getShowDaysSequence() {
        return mShowDaysSequence;
    }

    public void setShowDaysSequence(ShowDaysSequence showDaysSequence) {
        mShowDaysSequence = showDaysSequence;
    }
}
