/*
 * Validates a name. Blank input, input over 40 chars and input with forbidden characters each get
 * their own error, and anything else gets OkResult. The error resource ids come from protected
 * getters, so a subclass can keep these checks with other messages.
 */
package ru.pelraro.registration.validator;

import android.content.Context;

import java.util.List;

import ru.pelraro.a.a;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "NameValidator")
public class NameValidator extends BaseStringValidator {

    /**
     * Matches ASCII control chars 0x00 to 0x1F and the chars ", <, >, & and :. Everything else,
     * emoji included, is allowed.
     */
    protected static final String PATTERN_INVALID_CHARSET = "[\\x00-\\x1F\\x22\\x3C\\x3E\\x26\\x3A]";
    private static final int MAX_NAME_LENGTH = 40;

    private static final Log LOG = Log.getLog(NameValidator.class);

    public NameValidator(Context context) {
        super(context);

    }

    @Override
    public Result getValidationResult(String src) {
        Result result;

        // trim makes whitespace-only input count as too short, but the length limit below uses the
        // untrimmed length, so leading and trailing spaces count toward the 40.
        if (src == null || src.trim().length() == 0) {
            result = new ResStrResult(getSmallNameRes());
        } else if (src.length() > MAX_NAME_LENGTH) {
            result = new ResStrResult(getLongNameRes());
        } else {
            List<String> chars = getInvalidChars(PATTERN_INVALID_CHARSET, src);
            result = !chars.isEmpty()
                    ? new InvalidCharsResult(getWrongCharsetRes(), chars)
                    : new OkResult();
        }
        return result;

    }

    protected int getSmallNameRes() {
        return a.k.bk;
    }

    protected int getLongNameRes() {
        return a.k.bj;
    }

    protected int getWrongCharsetRes() {
        return a.k.bi;
    }

}
