/*
 * Fails with the no-recipients message only when To, Cc and Bcc are all empty; a single recipient
 * in any list passes.
 */
package ru.pelraro.fragments.mailbox.newmail;

import com.my.mail.R;

import ru.pelraro.registration.validator.UserDataValidator;

public class RecipientsValidator extends UserDataValidator<RecipientLists> {
    @Override
    public Result getValidationResult(RecipientLists data) {
        if (data.getTo().isEmpty() && data.getCc().isEmpty() && data.getBcc().isEmpty()) {
            return new ResStrResult(R.string.no_recipients);
        }
        return new OkResult();
    }
}
