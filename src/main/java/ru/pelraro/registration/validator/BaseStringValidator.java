/*
 * Base for string validators that report disallowed characters. getInvalidChars tokenizes the
 * input with TokenParser so emoji clusters are matched whole, and it collects distinct matches,
 * showing a space as a localized label. InvalidCharsResult builds one message from that list.
 */
package ru.pelraro.registration.validator;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.a.a;
import ru.pelraro.registration.Token;
import ru.pelraro.registration.utils.TokenParser;
import ru.pelraro.util.log.Log;

public abstract class BaseStringValidator extends UserDataValidator<String> {

    private static final String space = " ";
    /**
     * Read once from the Context in the constructor.
     */
    protected final String mSpaceLabel;

    protected BaseStringValidator(Context context) {
        mSpaceLabel = context.getString(a.k.bW);
    }

    public String getSpaceLabel() {
        return mSpaceLabel;
    }

    /**
     * Matching runs per token and duplicates are dropped in first-seen order. For example, "a##"
     * with pattern "[^a-z]+" gives ["#"], not ["##"].
     */
    protected List<String> getInvalidChars(String pattern, String string) {
        List<Token> tokens = TokenParser.parse(string);
        List<String> invalidChars = new ArrayList<>();
        Pattern invalidPattern = java.util.regex.Pattern.compile(pattern);
        for (Token token : tokens) {
            Matcher matcher = invalidPattern.matcher(token.get());
            while (matcher.find()) {
                String tmp = matcher.group(0);
                if (tmp.equals(space)) {
                    tmp = getSpaceLabel();
                }
                if (!invalidChars.contains(tmp)) {
                    invalidChars.add(tmp);
                }
            }
        }
        return invalidChars;
    }

    public static class InvalidCharsResult extends ResStrResult {

        private final Log LOG = Log.getLog(InvalidCharsResult.class);

        List<String> charsList;

        /**
         * Throws on an empty list, so callers must check for matches first.
         */
        InvalidCharsResult(int resId, List<String> charsList) {
            super(resId);
            if (charsList.isEmpty()) {
                throw new IllegalArgumentException("charsList must be not empty");
            }
            this.charsList = charsList;
        }

        @Override
        public String getErrorMessage(Context context) {
            // With one char this is the base message plus that char. With more, all but the last
            // are joined by ", ", followed by the a.k.c string and then the last, e.g. "<msg> #, !
            // <a.k.c> $".
            return charsList.size() == 1
                    ? super.getErrorMessage(context) + " " + charsList.get(0)
                    : super.getErrorMessage(context) + " " +
                    TextUtils.join(", ", charsList.subList(0, charsList.size() - 1)) +
                    " " + context.getString(a.k.c) + " " + charsList.get(charsList.size() - 1);

        }

        public List<String> getCharsList() {
            return charsList;
        }
    }


}
