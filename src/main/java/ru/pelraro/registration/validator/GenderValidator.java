/*
 * Accepts only a.h.gender_male or a.h.gender_female; any other value yields ResStrResult with
 * a.k.aW.
 */
package ru.pelraro.registration.validator;

import ru.pelraro.a.a;

public class GenderValidator extends UserDataValidator<Integer> {
    @Override
    public Result getValidationResult(Integer src) {
        return src != a.h.gender_male && src != a.h.gender_female
                ? new ResStrResult(a.k.aW)
                : new OkResult();
    }
}
