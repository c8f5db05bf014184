/*
 * Unit tests for message-masking constraints built by Constraints, paired with a Formats pattern
 * (JSON key, URL query parameter, header name), a regular expression, or literal text. Each test
 * checks that apply replaces only the matched value with "***" and keeps the text around it. Two
 * tests check that input which does not match the pattern comes back unchanged.
 */
package ru.pelraro.util.log;

import android.net.Uri;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstraintTest extends TestCase {

    private static final String PARAM_NAME = "param";
    private static final String PREFIX = "some log msg with no logic ";
    private static final String SUFFIX = " extra info about what we did";

    /**
     * The expected string is built with org.json too, so it has the same shape as the input, for
     * example {"param":"***"}.
     */
    private String getJsonString(String paramName, String paramVal) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(paramName, paramVal);
        return object.toString();
    }

    public void testJsonConstraint() throws JSONException {
        assertEquals(getJsonString(PARAM_NAME, "***"),
                Constraints.newParamNamedConstraint(Formats.newJsonFormat(PARAM_NAME)).apply(getJsonString(PARAM_NAME, "paramValue")));
    }

    /**
     * A value with digits and a percent-escaped character is still masked completely.
     */
    public void testJsonConstraintWithNumsAndPercent() throws JSONException {
        assertEquals(getJsonString(PARAM_NAME, "***"),
                Constraints.newParamNamedConstraint(Formats.newJsonFormat(PARAM_NAME)).apply(getJsonString("param", "paramValue123%3Asd")));
    }

    /**
     * The JSON fragment sits between plain text. Only the value inside it changes.
     */
    public void testJsonAsPartOfPlainLogMsg() throws JSONException {
        String oldMsg = PREFIX + getJsonString(PARAM_NAME, "paramValue123%3Asd") + SUFFIX;
        assertEquals(PREFIX + getJsonString(PARAM_NAME, "***") + SUFFIX,
                Constraints.newParamNamedConstraint(Formats.newJsonFormat(PARAM_NAME)).apply(oldMsg));
    }

    public void testBadJsonNotReplaced() throws JSONException {
        // The input has no closing quote or braces, so the JSON format should not match, and the
        // input must come back unchanged.
        assertEquals("\"param\":\"paramVal",
                Constraints.newParamNamedConstraint(Formats.newJsonFormat(PARAM_NAME)).apply("\"param\":\"paramVal"));
    }

    /**
     * Plain "param=paramVal" becomes "param=***".
     */
    public void testUrlConstraint() {
        assertEquals(getParamVal(PARAM_NAME, "***"),
                Constraints.newParamNamedConstraint(Formats.newUrlFormat(PARAM_NAME)).apply(getParamVal(PARAM_NAME, "paramVal")));
    }

    /**
     * The surrounding text stays unchanged while the URL parameter value is masked.
     */
    public void testUrlConstraintWithExtras() {
        assertEquals(PREFIX + getParamVal(PARAM_NAME, "***") + SUFFIX,
                Constraints.newParamNamedConstraint(Formats.newUrlFormat(PARAM_NAME)).apply(PREFIX + getParamVal(PARAM_NAME, "paramVal") + SUFFIX));
    }

    public void testUrlConstraintWithSeveralParams() {
        // Only the configured parameter is masked. The second query parameter, param1, must keep
        // its value.
        final String param = new Uri.Builder()
                .appendQueryParameter(PARAM_NAME, "paramVal")
                .appendQueryParameter("param1", "paramVal1")
                .toString();
        assertEquals(PREFIX
                        + (new Uri.Builder()
                        .appendQueryParameter(PARAM_NAME, "***")
                        .appendQueryParameter("param1", "paramVal1")
                        .toString())
                        + SUFFIX,
                Constraints.newParamNamedConstraint(Formats.newUrlFormat(PARAM_NAME)).apply(PREFIX + param + SUFFIX));
    }

    /**
     * The header name given to the format includes the colon. The value after the following space
     * is replaced.
     */
    public void testHeaderParam() {
        assertEquals(PREFIX + "Some cookie param:" + " " + "***" + SUFFIX,
                Constraints.newParamNamedConstraint(Formats.newHeaderFormat("Some cookie param:"))
                        .apply(PREFIX + "Some cookie param:" + " " + "somevalue123551fadfq" + SUFFIX));
    }

    /**
     * The text contains "param" rather than the configured header name, so nothing is masked.
     */
    public void testHeaderParamCheckFailed() {
        assertEquals(PREFIX + PARAM_NAME + " " + "somevalue123551fadfq" + SUFFIX,
                Constraints.newParamNamedConstraint(Formats.newHeaderFormat("Some cookie param:"))
                        .apply(PREFIX + PARAM_NAME + " " + "somevalue123551fadfq" + SUFFIX));
    }

    public void testRegexpConstraint() {
        // Inside the brackets, "$" and ";" are literal characters, so the pattern matches "token="
        // plus everything up to the end here. That match is replaced whole, and "id=123&" is left
        // as it is.
        assertEquals("id=123&token=***",
                Constraints.newRegexpConstraint("token=[^$;]+", "token=***").apply("id=123&token=123fb0x141"));
    }

    public void testTextConstraint() {
        // The literal text "super_pass" is replaced by "***" wherever it occurs.
        assertEquals("pass=***",
                Constraints.newTextConstraint("super_pass").apply("pass=super_pass"));
    }

    /**
     * Builds a "name=value" pair as it appears in a URL query.
     */
    private String getParamVal(String paramName, String paramVal) {
        return paramName + "=" + paramVal;
    }
}
