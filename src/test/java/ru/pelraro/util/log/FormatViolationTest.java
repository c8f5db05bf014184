/*
 * Exercises FormatViolationConstraint. A protected value must stay when it sits inside one of its
 * allowed formats and be replaced by "***" elsewhere, both raw and in its Uri.encode form. Each
 * message is wrapped in fixed text so matching has to work mid-sentence.
 */
package ru.pelraro.util.log;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Formats.ParamFormat;

public class FormatViolationTest extends TestCase {
    private static final String PREFIX = "some log msg with no logic ";
    private static final String SUFFIX = " extra info about what we did";
    private static final String PARAM_NAME = "param";

    /**
     * The URL pattern "(param=)([^\";& }]+)()" captures "paramVal", stopping at the following
     * space, and it equals the value, so nothing changes.
     */
    public void testNoViolation() {
        String paramVal = "paramVal";
        String val = getParamVal(PARAM_NAME, paramVal);
        ParamFormat format = Formats.newUrlFormat(PARAM_NAME);
        FilteringStrategy.Constraint constraint = Constraints.newFormatViolationConstraint(paramVal, format);
        String msg = withPrefixAndSuffix(val);
        assertEquals(msg, constraint.apply(msg));
    }

    /**
     * Only the JSON format is allowed, and the message holds "param=paramVal", so no match is
     * found and the value becomes "***".
     */
    public void testViolated() {
        String paramVal = "paramVal";
        String val = getParamVal(PARAM_NAME, paramVal);
        ParamFormat format = Formats.newJsonFormat(PARAM_NAME);
        FilteringStrategy.Constraint constraint = Constraints.newFormatViolationConstraint(paramVal, format);
        String msg = withPrefixAndSuffix(val);
        String filteredMsg = constraint.apply(msg);
        assertEquals(withPrefixAndSuffix(getParamVal(PARAM_NAME, "***")), filteredMsg);
    }

    /**
     * The header prefix "param " does not match "param=", but the URL format does; one matching
     * format is enough.
     */
    public void testSeveralFormatsNoViolation() {
        String paramVal = "paramVal";
        String val = getParamVal(PARAM_NAME, paramVal);
        ParamFormat hdrFmt = Formats.newHeaderFormat(PARAM_NAME);
        ParamFormat urlFmt = Formats.newUrlFormat(PARAM_NAME);
        FilteringStrategy.Constraint constraint = Constraints.newFormatViolationConstraint(paramVal, hdrFmt, urlFmt);
        String msg = withPrefixAndSuffix(val);
        assertEquals(msg, constraint.apply(msg));
    }

    /**
     * Allowed formats are header and JSON. The JSON matcher finds only "paramVal2" and the header
     * matcher finds nothing. "paramVal1" therefore counts as unsupported, and every occurrence of
     * it is replaced.
     */
    public void testShadowedViolation() throws JSONException {
        String paramVal1 = "paramVal1";
        String paramVal2 = "paramVal2";
        String val = new Uri.Builder().
                appendQueryParameter(PARAM_NAME, paramVal1).
                appendQueryParameter(PARAM_NAME, paramVal2).
                toString() +
                getJsonParam(PARAM_NAME, paramVal2);
        ParamFormat hdrFmt = Formats.newHeaderFormat(PARAM_NAME);
        ParamFormat jsonFmt = Formats.newJsonFormat(PARAM_NAME);

        FilteringStrategy.Constraint constraint = Constraints.newFormatViolationConstraint(paramVal1, hdrFmt, jsonFmt);
        String msg = withPrefixAndSuffix(val);
        String filteredMsg = constraint.apply(msg);
        assertEquals(msg.replace(paramVal1, "***"), filteredMsg);
    }

    /**
     * The URL matcher first captures "paramVal1", which is not equal, then continues with find()
     * and reaches "paramVal2", so the message stays unchanged.
     */
    public void testSeveralParamsVals() throws JSONException {
        String paramVal1 = "paramVal1";
        String paramVal2 = "paramVal2";
        String val = new Uri.Builder().
                appendQueryParameter(PARAM_NAME, paramVal1).
                appendQueryParameter(PARAM_NAME, paramVal2).
                toString();
        FilteringStrategy.Constraint constraint = Constraints.newFormatViolationConstraint(paramVal2, Formats.newUrlFormat(PARAM_NAME));
        String msg = withPrefixAndSuffix(val);
        String filteredMsg = constraint.apply(msg);
        assertEquals(msg, filteredMsg);
    }

    /**
     * The value is URL-encoded before Uri.Builder adds it as a query parameter, and the message
     * must pass both the raw and the encoded filtering pass unchanged.
     */
    public void testEncodedVal() throws JSONException, UnsupportedEncodingException {
        String val = "paramVal1" + "$!";
        String encoded = URLEncoder.encode(val, "UTF-8");
        String msgVal = new Uri.Builder().
                appendQueryParameter(PARAM_NAME, encoded).
                toString();
        FilteringStrategy.Constraint constraint = Constraints.newFormatViolationConstraint(val, Formats.newUrlFormat(PARAM_NAME));

        String msg = withPrefixAndSuffix(msgVal);
        String filteredMsg = constraint.apply(msg);
        assertEquals(msg, filteredMsg);
    }

    /**
     * The parameter is "param1=", which the "param=" prefix does not match. Uri.Builder encodes
     * the value the same way Uri.encode does, so the encoded pass finds it outside any allowed
     * format and replaces it.
     */
    public void testFindViolationEncodedVal() throws JSONException, UnsupportedEncodingException {
        String val = "paramVal1" + "$!";
        String msgVal = new Uri.Builder().
                appendQueryParameter(PARAM_NAME + 1, val).
                toString();
        FilteringStrategy.Constraint constraint = Constraints.newFormatViolationConstraint(val, Formats.newUrlFormat(PARAM_NAME));

        String msg = withPrefixAndSuffix(msgVal);
        String filteredMsg = constraint.apply(msg);
        assertEquals(withPrefixAndSuffix(new Uri.Builder().appendQueryParameter(PARAM_NAME + 1, "***").toString())
                , filteredMsg);
    }


    /**
     * JSONObject.toString() emits compact text with no spaces around the colon.
     */
    private String getJsonParam(String name, String value) throws JSONException {
        JSONObject o = new JSONObject();
        o.put(name, value);
        return o.toString();
    }

    /**
     * Builds the "name=value" pair literally, without any encoding.
     */
    private String getParamVal(String paramName, String paramVal) {
        return paramName + '=' + paramVal;
    }

    private String withPrefixAndSuffix(String val) {
        return PREFIX + val + SUFFIX;
    }

}
