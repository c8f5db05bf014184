/*
 * Cleans phone strings. normalizePhone strips formatting, keeps a leading plus and reformats the
 * result in international style with libphonenumber, returning the input unchanged if parsing
 * fails. The other two helpers are null-safe string tweaks.
 */
package ru.pelraro.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = ("PhoneUtils"), logLevel = Level.D)
public class PhoneUtils {
	private static final Log log = Log.getLog(PhoneUtils.class);

	/**
	 * A plus counts only as the very first character, so "+12 (34) 56" becomes "+123456" before
	 * formatting. phone must not be null.
	 */
	public static String normalizePhone(String phone) {
		String digits = phone.replaceAll("[^0-9]", "");
		String prefix = "";
		if (phone.indexOf('+') == 0) {
			prefix = "+";
		}
		String normalized = prefix + digits;
		String formattedPhone = formatInternational(normalized);
		return formattedPhone != null ? formattedPhone : phone;
	}

	public static String digitsOnly(String phone) {

		return phone == null ? null :
				phone.replaceAll("[^0-9]", "");
	}

	public static String addPlusPrefix(String phone) {
		return phone == null ? null :
				phone.startsWith("+") ? phone :
						"+" + phone;
	}

	private static String formatInternational(String phone) {
		// The default locale's country is the region assumed for numbers written without a leading
		// plus.
		final String country = Locale.getDefault().getCountry();
		log.d("Country: " + country);

		final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		String formattedPhone = null;
		try {
			com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedPhone =
					phoneNumberUtil.parse(phone, country);
			formattedPhone = phoneNumberUtil.format(parsedPhone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
		} catch (NumberParseException e) {
			log.e("Wring phone number: " + phone, e);
		}
		return formattedPhone;
	}
}
