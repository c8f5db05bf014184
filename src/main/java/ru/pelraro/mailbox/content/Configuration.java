/*
 * Read-only view of app settings such as feature flags, URLs, thresholds, folder id lists, sounds,
 * resources and schedules. Callers only query values through it, and toJson gives a string form.
 * The nested enums and small value classes carry the settings that need more than a primitive.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import github.ankushsachdeva.emojicon.v;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.BandwidthConstants;

public interface Configuration {
	String getBehaviorName();

	boolean isWebViewMixedSourcesEnabled();

	boolean isMetaThreadsNewCounterEnabled();

	boolean isResourcesOverridden();

	String getMinSupportedSBrowserVersion();

	int getConnectionSamplingPeriodSeconds();

	BandwidthConstants getBandwidthConstants();

	long getOutDatePeriod();

	long getIssueTime();

	int getLocalPushesFetchPeriodSeconds();

	boolean isPersonalDataProcessingDenialVisible();

	String getProvidersInfo();

	boolean isShrinkEnabled();

	boolean isUsingJsCalculatedHeight();

	boolean isAddContactFooterEnabled();

	boolean isAutoBlockQuoteEnabled();

	boolean isCheckFacebookInstalled();

	boolean isMsgBodyAdBlockEnabled();

	boolean isLogsInCrashReportEnabled();

	/**
	 * Implementations must return a collection, possibly empty, and never null.
	 */
	@NonNull
	Collection<String> getNewApiConfig();

	Collection<SoundKey> getEnabledSounds();

	boolean hasEnabledSounds();

	int getDrawerScrollAngle();

	boolean isPushActionIconAllowed();

	boolean isSmartLockEnabled();

	boolean isSmartReplyEnabled();

	boolean isCloudUploadEnabled();

	/**
	 * Callers must handle null for an id that has no colours.
	 */
	@Nullable
	MetaThreadColors getColorsForMetaThread(long id);

	/**
	 * The login must not be null. The result is one of three MetaThreadStatus values.
	 */
	MetaThreadStatus getMetaThreadStatusForAccount(@NonNull String login);

	List<Long> getMetaThreadsFolderId();

	DKIMWarning getDkimWarning();

	boolean isMassOperationsEnabled();

	boolean isMoneyTransferEnabled();

	boolean isRadarStatsEnabled();

	List<Long> getMassOpFolders();

	boolean isPushMarkReadSingleAllowed();

	MassOperationToolBarConfiguration getMassOpConfigWithUnread();

	MassOperationToolBarConfiguration getMassOpConfigWithoutUnread();

	String getDkimMoreUrl();

	String getSecuritySettingsUrl();

	boolean isUnsubscribeEnabled();

	boolean isSubmitFormEnabled();

	boolean isUserDataRefreshEnabled();

	long getServerQuotationThreshold();

	MailItemTransactionCategory[] getTransactionCategoriesForSearch();

	Collection<Plate> getPlates();

	boolean isAllowedRegistrationWithoutPhone();

	/**
	 * Domains for which sign-in is offered immediately after an email suggest is selected.
	 */
	List<String> getDomainsForSignInSuggests();

	/**
	 * AccountManager types offered for immediate sign-in when a suggested email is selected.
	 */
	List<String> getAccountManagerTypesForSignInSuggests();

	boolean isAccountManagerEnabled();

	boolean isLibverifyEnabled();

	Set<String> getEnabledAssertionsSet();

	boolean isCounterBadgeEnabled();

	boolean isLightModeEnabled();

	AdsManagement getAllowedAdsManagement();

	List<String> getSubscriptionList();

	List<Distributor> getAllDistributors();

	List<v> getStickers();

	Map<String, Pattern> getTrustedUrls();

	enum AdsManagement {
		NONE, CAN_DISABLE, CAN_BUY_SUBSCRIPTION
	}

	enum DKIMWarning {
		OFF, FAIL_ONLY, NOT_PASS
	}

	enum MetaThreadStatus {
		FORCE_ENABLED,
		FORCE_DISABLED,
		USE_UI_FLAG
	}

	Collection<StringResEntry> getStrings();

	Collection<DrawableResEntry> getDrawables();

	Schedule getSchedule();

	boolean isFirebasePerformanceAvailable();

	String toJson();

	/**
	 * Immutable pair of int colour values, fixed at construction.
	 */
	class MetaThreadColors {

		private final int mBackgroundColor;
		private final int mForegroundColor;

		public MetaThreadColors(int backgroundColor, int foregroundColor) {
			mBackgroundColor = backgroundColor;
			mForegroundColor = foregroundColor;
		}

		public int getBackgroundColor() {
			return mBackgroundColor;
		}

		public int getForegroundColor() {
			return mForegroundColor;
		}
	}
	/**
	 * Each constant carries the lowercase key it is matched against.
	 */
	enum SoundKey {
		ERROR("error"), SEND("send"), SPAM("spam"), REMOVE("remove"), SELECT("select");

		private final String mJsonKey;

		SoundKey(String name) {
			mJsonKey = name;
		}

		public String getKey() {
			return mJsonKey;
		}

		@Nullable
		public static SoundKey findByKey(@NonNull String key) {
			for (SoundKey sound : values()) {
				if (sound.getKey().equals(key)) {
					return sound;
				}
			}
			return null;
		}
	}

	enum MassOperation {
		MARK_ALL_READ, EDIT, SELECT_ALL, DELETE_ALL, JUST_TEXT;

		public static MassOperation from(@NonNull String value) {
			// Upper-cases with Locale.ENGLISH so the device locale cannot change the mapping, for
			// example the Turkish dotless i. So "mark_all_read" gives MARK_ALL_READ. An unknown
			// name makes valueOf throw IllegalArgumentException, and a null value throws
			// NullPointerException.
			return valueOf(value.toUpperCase(Locale.ENGLISH));
		}
	}

	/**
	 * One main toolbar action plus an ordered list of overflow actions.
	 */
	class MassOperationToolBarConfiguration {
		private final MassOperation mMainOperation;
		private final List<MassOperation> mOverflow;

		public MassOperationToolBarConfiguration(MassOperation mainOperation, @NonNull List<MassOperation> overflow) {
			mMainOperation = mainOperation;
			// The overflow list is an unmodifiable view, not a copy. Callers cannot change it
			// through the getter, but later changes to the list passed in still show through.
			mOverflow = Collections.unmodifiableList(overflow);
		}

		public MassOperation getMainOperation() {
			return mMainOperation;
		}

		public List<MassOperation> getOverflowOperations() {
			return mOverflow;
		}

	}

	/**
	 * Settings group with an on/off flag, a default tab name and a delay value.
	 */
	interface Schedule {
		boolean isEnabled();

		String getDefaultTab();

		long getDelay();
	}
}
