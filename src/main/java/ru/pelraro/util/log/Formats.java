/*
 * Factories for ParamFormat, which describes how a named value appears in log text. Prefix and
 * suffix are regex fragments and getSupportedSymbols is the value's character class. Constraints
 * joins them into "(prefix)(symbols+)(suffix)", with the value in group 2. getFormattedMsg renders
 * plain literal text instead.
 */
package ru.pelraro.util.log;

public class Formats {
    /**
     * Формат вида 'paramName=value'.
     */
    public static ParamFormat newUrlFormat(String paramName) {
        return new NamedParamUrlFormat(paramName);
    }

    /**
     * Формат вида '"paramName":"value"'.
     */
    public static ParamFormat newJsonFormat(String paramName) {
        return new NamedParamJsonFormat(paramName);
    }

    /**
     * Формат вида 'headerName value'.
     */
    public static ParamFormat newHeaderFormat(String headerName) {
        return new HeaderFormat(headerName);
    }

    public abstract static class ParamFormat {
        public abstract String getFormattedMsg(Object val);

        /**
         * A match on the value stops at a double quote, semicolon, ampersand, space or closing
         * brace. Example: "param=abc&x=1" with prefix "param=" yields "abc".
         */
        public String getSupportedSymbols() {
            return "[^\";& }]";
        }

        public abstract String getSuffix();

        public abstract String getPrefix();
    }

    private static class NamedParamUrlFormat extends ParamFormat {
        private final String mParamName;

        public NamedParamUrlFormat(String paramName) {
            mParamName = paramName;
        }

        @Override
        public String getPrefix() {
            // The name goes into the regex unquoted, so any metacharacters in it act as pattern
            // syntax.
            return mParamName + '=';
        }

        @Override
        public String getSuffix() {
            // No suffix is needed: the value ends where the supported symbols stop.
            return "";
        }

        @Override
        public String getFormattedMsg(Object val) {
            return getPrefix() + val + getSuffix();
        }
    }

    private static class NamedParamJsonFormat extends ParamFormat {
        private final String mParamName;

        public NamedParamJsonFormat(String paramName) {
            mParamName = paramName;
        }

        @Override
        public String getPrefix() {
            // Allows whitespace around the colon when matching, so "\"param\" : \"v\"" matches,
            // while getFormattedMsg emits none.
            return '"' + mParamName + '"' + "\\s*" + ':' + "\\s*" + '"';
        }

        @Override
        public String getSuffix() {
            return "\"";
        }

        @Override
        public String getFormattedMsg(Object val) {
            return '"' + mParamName + "\":\"" + val + getSuffix();
        }

        /**
         * Only this format defines equals/hashCode by name. The other formats compare by identity,
         * so two newUrlFormat("x") calls give unequal objects.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NamedParamJsonFormat that = (NamedParamJsonFormat) o;

            return mParamName.equals(that.mParamName);
        }

        @Override
        public int hashCode() {
            return mParamName.hashCode();
        }
    }

    private static class HeaderFormat extends ParamFormat {
        private final String mHeaderName;

        public HeaderFormat(String headerName) {
            mHeaderName = headerName;
        }

        @Override
        public String getPrefix() {
            // A header name followed by exactly one space; "Token abc" matches with value "abc".
            return mHeaderName + ' ';
        }

        @Override
        public String getSuffix() {
            return "";
        }

        @Override
        public String getFormattedMsg(Object val) {
            // Nothing follows the value because the suffix is empty.
            return getPrefix() + val;
        }
    }
}
