/*
 * Validates a captcha answer. Null or empty input gets a ResStrResult with a.k.aV, and any chars
 * outside ASCII letters and digits get an InvalidCharsResult listing them. Otherwise the result is
 * OkResult.
 */
package ru.pelraro.registration.validator;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import ru.pelraro.a.a;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "CaptchaValidator")
public class CaptchaValidator extends BaseStringValidator {

    /**
     * Checked per token, so for "ab c!" the list is the space label and then "!".
     */
    private static final String PATTERN = "[^a-zA-Z0-9]+";

    private static final Log LOG = Log.getLog(CaptchaValidator.class);

    public CaptchaValidator(Context context) {
        super(context);
    }

    @Override
    public Result getValidationResult(String src) {
        Result result;
        if (TextUtils.isEmpty(src)) {
            result = new ResStrResult(a.k.aV);
        } else {
            List<String> chars = getInvalidChars(PATTERN, src);
            result = !chars.isEmpty()
                    ? new InvalidCharsResult(a.k.aU, chars)
                    : new OkResult();
        }
        return result;
    }

}
