package ru.pelraro.util.log;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Набор ограничений для {@link FilteringStrategies.FilterSensitiveDataStrategy}.
 * <p/>
 * Реализации {@link FilteringStrategy.Constraint} изменяют строку сообщения лога так, что она больше не содержит
 * конфиденциальных данных.
 */
public class Constraints {
    /**
     * Replacement used by every constraint built on BaseConstraint's no-argument constructor.
     */
    public static final String DEFAULT_REPLACEMENT = "***";

    /**
     * Ограничение на строку с конфиденциальными данными.
     * <p/>
     * После применения данного ограничения к строке с сообщением лога, строка будет
     * изменена так, чтобы она больше не содержала заданную конфиденциальную строку.
     * Например правило 'Otto' преобразовывает 'name:Otto' в 'name:***'
     */
    public static FilteringStrategy.Constraint newTextConstraint(String restrictedString) {
        return new TextConstraint(restrictedString);
    }

    /**
     * Ограничение на тип конфиденциальных данных. Моделируется через RegExp.
     * <p/>
     * После применения данного ограничения к строке с сообщением лога, строка будет
     * изменена так, чтобы она больше не содержала данных, которые удовлетворяют признаку конфиденциальности.
     * Например ркгэксп '(name:)\\w+' с заменой '$1***' превратит 'name:Otto' в 'name:***'
     *
     * @param restrictedDataRegexp         Pattern обрамнения конфиденциальных данных.
     * @param replacementRegexpPerlPattern Pattern замены конфиденциальных данных.
     *                                     {@see {@link java.util.regex.Matcher#replaceAll(String)}}.
     */
    public static FilteringStrategy.Constraint newRegexpConstraint(String restrictedDataRegexp, String replacementRegexpPerlPattern) {
        return new RegexpConstraint(restrictedDataRegexp, replacementRegexpPerlPattern);
    }

    /**
     * Ограничение на параметры вида 'name=value'.
     * <p/>
     * Пример: name это 'userName', а value 'Otto', то ограничение преобразует
     * 'userName=Otto' в 'userName=***'
     */
    public static FilteringStrategy.Constraint newParamNamedConstraint(Formats.ParamFormat paramFormat) {
        return new FormatConstraint(paramFormat);
    }

    /**
     * Ограничение, которое защищает заданное значение от различных
     * заданных мето форматирования.
     * <p/>
     * После применения данного ограничения к строке с сообщением лога,
     * строка будет изменена так, чтобы она содержала заданное значение
     * только в заданных форматирующих обрамлениях.
     * <p/>
     * Например данное ограничение для значения 'paramVal' с форматом {'param=$val'}
     * не изменит 'param=paramVal', но преобразует 'some message with paramVal' в 'some message with ***'.
     *
     * @param value какое значение защищаем.
     */
    public static FilteringStrategy.Constraint newFormatViolationConstraint(Object value, Formats.ParamFormat... allowedFormats) {
        return new FormatViolationConstraint(String.valueOf(value), allowedFormats);
    }

    /**
     * Keeps a value only where it sits inside one of the allowed formats. If the message holds the
     * value in any allowed format, the whole message is left unchanged, including other
     * occurrences. Otherwise every occurrence is replaced.
     */
    private static class FormatViolationConstraint implements FilteringStrategy.Constraint {
        private final String mValue;
        private final String mEncodedVal;
        private final List<Matcher> mMatchers = new ArrayList<Matcher>();
        private final String mAllowedPatterns;

        FormatViolationConstraint(String value, Formats.ParamFormat... allowedFormats) {
            mValue = value;
            // The value is checked both raw and in its URI-encoded form, so a value written into a
            // URL is found too.
            mEncodedVal = Uri.encode(value);
            final StringBuilder sb = new StringBuilder();
            for (Formats.ParamFormat pf : allowedFormats) {
                // Used only by toString. For example, a URL format for 'param' gives "param=$val
                // ".
                sb.append(pf.getPrefix()).append("$val").append(pf.getSuffix()).append(' ');
                // One matcher per format, created once and reset for each input.
                mMatchers.add(Pattern.compile(FormatConstraint.getPattern(pf)).matcher(""));
            }
            mAllowedPatterns = sb.toString();
        }

        @Override
        public String apply(String input) {
            // Raw value first, then the encoded one. Each pass works on the output of the one
            // before.
            final String encodedFilteredMsg = filterValueInString(input, mValue);
            return filterValueInString(encodedFilteredMsg, mEncodedVal);
        }

        private String filterValueInString(String input, String value) {
            // Fast exit: matching the patterns is needed only when the value occurs at all.
            if (!input.contains(value)) {
                return input;
            }
            if (!isSupportedByAnyFormat(input, value)) {
                return input.replace(value, "***");
            }
            return input;
        }

        private boolean isSupportedByAnyFormat(String input, String value) {
            for (final Matcher m : mMatchers) {
                // The value group must equal the value exactly. A longer value that only starts
                // with it does not count as an allowed occurrence.
                m.reset(input);
                while (m.find()) {
                    if (m.group(FormatConstraint.getValueGroupNum()).equals(value)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "{\"value\":\"" + mValue + "\", allowedFormats:\"" + mAllowedPatterns + "\"}";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FormatViolationConstraint that = (FormatViolationConstraint) o;

            return mMatchers.equals(that.mMatchers) && mValue.equals(that.mValue);
        }

        @Override
        public int hashCode() {
            int result = mMatchers.hashCode();
            result = 31 * result + mValue.hashCode();
            return result;
        }
    }

    private static class FormatConstraint extends RegexpConstraint {
        FormatConstraint(Formats.ParamFormat paramFormat) {
            // Groups 1 and 3 hold the prefix and suffix and are kept, so only the value is masked.
            super(getPattern(paramFormat), "$1***$3");
        }

        /**
         * The prefix and suffix are inserted as regex text, not quoted. This is what makes the
         * JSON prefix's \s* work. For the URL format 'userName' the result is "(userName=)([^\";&
         * }]+)()", and "userName=Otto&x" becomes "userName=***&x".
         */
        static String getPattern(Formats.ParamFormat paramFormat) {
            return '(' + paramFormat.getPrefix() + ')' +
                    '(' + paramFormat.getSupportedSymbols() + "+)" +
                    '(' + paramFormat.getSuffix() + ')';
        }

        /**
         * Must stay in step with the group order built in getPattern.
         */
        static int getValueGroupNum() {
            return 2;
        }
    }

    private static class RegexpConstraint extends BaseConstraint {
        private final Matcher mMatcher;

        RegexpConstraint(String restrictedDataRegexp, String replacementRegexpPerlPattern) {
            super(replacementRegexpPerlPattern);
            mMatcher = Pattern.compile(restrictedDataRegexp).matcher("");
        }

        @Override
        public String apply(String input) {
            // The matcher is shared by every call to apply, so it is reset to the new input first.
            mMatcher.reset(input);
            // With no match the very same input string is returned, which PunishingConstraint
            // treats as "nothing changed".
            if (mMatcher.find()) {
                return mMatcher.replaceAll(getReplacement());
            }
            return input;
        }

        @Override
        public String toString() {
            return mMatcher.pattern().pattern();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RegexpConstraint that = (RegexpConstraint) o;

            return mMatcher.equals(that.mMatcher);
        }

        @Override
        public int hashCode() {
            return mMatcher.hashCode();
        }
    }

    private static class TextConstraint extends BaseConstraint {
        private final String mPattern;

        TextConstraint(String restrictedString) {
            mPattern = restrictedString;
        }

        @Override
        public String apply(String input) {
            // Replaces every literal occurrence. The string is not treated as a regex.
            return input.replace(mPattern, getReplacement());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TextConstraint that = (TextConstraint) o;

            return mPattern != null ? mPattern.equals(that.mPattern) : that.mPattern == null;
        }

        @Override
        public int hashCode() {
            return mPattern != null ? mPattern.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Restricted value: {" + mPattern + '}';
        }
    }

    abstract static class BaseConstraint implements FilteringStrategy.Constraint {
        private final String mReplacement;

        BaseConstraint() {
            this(DEFAULT_REPLACEMENT);
        }

        BaseConstraint(String replacement) {
            mReplacement = replacement;
        }

        String getReplacement() {
            return mReplacement;
        }
    }
}
