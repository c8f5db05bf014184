/*
 * Validates an email string through an ordered chain of checks and stops at the first one that
 * reports a problem. The constructor fills a LinkedHashSet of factories in a fixed order.
 * getValidationResult builds a fresh ResultValidator for the input from each factory and returns
 * the collect() of the first whose isInvalid() is true. Default comes last, is always invalid and
 * yields OkResult, so input that passes every real check is accepted. Earlier checks guard later
 * ones; for example, the empty check runs before any charAt.
 */
package ru.pelraro.registration.validator;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.a.a;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "EmailValidator")
public class EmailValidator extends BaseStringValidator {

    /**
     * Allowed chars are ASCII letters, digits, plus, dot, underscore and hyphen. Every other char,
     * emoji tokens included, is reported.
     */
    private static final String EMAIL_PATTERN = "[^a-zA-Z0-9\\+\\.\\_\\-]+";
    /**
     * Inclusive upper bound in UTF-16 units: 31 chars pass and 32 fail.
     */
    private static final int MAX_EMAIL_LENGTH = 31;
    private static final char RUSSIAN_FIRST_LOWER_CASE_CHAR = 'а';
    private static final char RUSSIAN_LAST_LOWER_CASE_CHAR = 'я';
    private static final char RUSSIAN_FIRST_UPPER_CASE_CHAR = 'А';
    private static final char RUSSIAN_LAST_UPPER_CASE_CHAR = 'Я';

    private static final Log LOG = Log.getLog(EmailValidator.class);

    private final Set<ValidatorFactory> mValidators;
    /**
     * Read from integer resources rather than fixed in code.
     */
    private final int MIN_EMAIL_LENGTH;

    public EmailValidator(Context context) {
        super(context);
        MIN_EMAIL_LENGTH = context.getResources().getInteger(a.i.a);
        // Insertion order is the check order, and the factories do not override equals, so none
        // collapse as duplicates. Moving DefFactory earlier would accept input before the
        // remaining checks run.
        mValidators = new LinkedHashSet<ValidatorFactory>();
        mValidators.add(new EmptyTextFactory());
        mValidators.add(new MinEmailLetterCountFactory(MIN_EMAIL_LENGTH));
        mValidators.add(new MaxEmailLetterCountFactory(MAX_EMAIL_LENGTH));
        // Runs before LettersNotFound, so a Cyrillic-only string that passes the length checks
        // reports the Russian-letter error, not the no-letters one.
        mValidators.add(new RussianLetterFactory());
        mValidators.add(new LettersNotFoundFactory());
        // charAt is safe here and in IncorrectLastLetter because EmptyText has already stopped
        // null and empty input.
        mValidators.add(new IncorrectFirstLetterFactory());
        mValidators.add(new IncorrectLastLetterFactory());
        mValidators.add(new InvalidCharsFactory(this));
        mValidators.add(new DefFactory());
    }

    @Override
    public Result getValidationResult(String src) {

        // A new set of checks is built per call from the current src, so no state is shared
        // between calls.
        for (ValidatorFactory collectorFactory : mValidators) {
            ResultValidator resultValidator = collectorFactory.create(src);
            if (resultValidator.isInvalid()) {
                return resultValidator.collect();
            }
        }

        // Reached only if no factory reports invalid, which cannot happen while DefFactory is in
        // the set.
        throw new IllegalStateException("DefaultCollector must be added! Collectors = " + Arrays.asList(mValidators.toArray()));
    }

    /**
     * Builds a single-use check bound to one input string.
     */
    private interface ValidatorFactory {
        ResultValidator create(String src);
    }

    private static class EmptyTextFactory implements ValidatorFactory {
        @Override
        public ResultValidator create(String src) {
            return new EmptyText(src);
        }
    }

    /**
     * Holds the outer validator so that InvalidChars can call getInvalidChars and get its space
     * label.
     */
    private static class InvalidCharsFactory implements ValidatorFactory {
        private final BaseStringValidator mValidator;

        private InvalidCharsFactory(BaseStringValidator validator) {
            mValidator = validator;
        }

        @Override
        public ResultValidator create(String src) {
            return new InvalidChars(src, mValidator);
        }
    }

    private static class IncorrectFirstLetterFactory implements ValidatorFactory {
        @Override
        public ResultValidator create(String src) {
            return new IncorrectFirstLetter(src);
        }
    }

    private static class RussianLetterFactory implements ValidatorFactory {
        @Override
        public ResultValidator create(String src) {
            return new RussianLetter(src);
        }
    }

    private static class MinEmailLetterCountFactory implements ValidatorFactory {

        private final int minEmailLength;

        private MinEmailLetterCountFactory(int minEmailLength) {
            this.minEmailLength = minEmailLength;
        }

        @Override
        public ResultValidator create(String src) {
            return new MinEmailLetterCount(src, minEmailLength);
        }
    }


    private static class MaxEmailLetterCountFactory implements ValidatorFactory {

        private final int mEmailLength;

        private MaxEmailLetterCountFactory(int emailLength) {
            mEmailLength = emailLength;
        }

        @Override
        public ResultValidator create(String src) {
            return new MaxEmailLetterCount(src, mEmailLength);
        }
    }

    private static class LettersNotFoundFactory implements ValidatorFactory {
        @Override
        public ResultValidator create(String src) {
            return new LettersNotFound(src);
        }
    }

    private static class IncorrectLastLetterFactory implements ValidatorFactory {
        @Override
        public ResultValidator create(String src) {
            return new IncorrectLastLetter(src);
        }
    }

    private static class DefFactory implements ValidatorFactory {
        @Override
        public ResultValidator create(String src) {
            return new Default(src);
        }
    }


    /**
     * Extends IncorrectFirstLetter only to reuse isLetter. Both isInvalid and collect are
     * overridden, so the first-char check itself does not run here.
     */
    private static class LettersNotFound extends IncorrectFirstLetter {

        protected LettersNotFound(String emailText) {
            super(emailText);
        }

        @Override
        public boolean isInvalid() {
            return !hasLetter(getSrc());
        }

        @Override
        public Result collect() {
            return new ResStrResult(a.k.bf);
        }

        /**
         * Returns true on the first ASCII letter, so digits and symbols alone, e.g. "123.45",
         * fail.
         */
        private boolean hasLetter(String emailText) {
            char[] chars = emailText.toCharArray();
            for (char character : chars) {
                if (isLetter(character)) {
                    return true;
                }
            }
            return false;
        }

    }

    private static class MaxEmailLetterCount extends MaxMinLength {

        protected MaxEmailLetterCount(String emailText, int minLength) {
            super(emailText, minLength);
        }

        @Override
        public boolean isInvalid() {
            return getSrc().length() > getAccountLength();
        }

        @Override
        public Result collect() {
            return new ResStrResult(a.k.be);
        }
    }

    private static class MinEmailLetterCount extends MaxMinLength {

        protected MinEmailLetterCount(String emailText, int minLength) {
            super(emailText, minLength);
        }

        @Override
        public boolean isInvalid() {
            // Invalid only when shorter than the limit, so a string exactly at the minimum passes.
            return getSrc().length() < getAccountLength();
        }

        @Override
        public Result collect() {
            return new ResStrResult(a.k.ao);
        }
    }

    private static class RussianLetter extends ResultValidator {

        protected RussianLetter(String emailText) {
            super(emailText);
        }

        @Override
        public boolean isInvalid() {
            return hasRussianLetter(getSrc());
        }

        @Override
        public Result collect() {
            return new ResStrResult(a.k.ax);
        }

        private boolean hasRussianLetter(String text) {
            char[] chars = text.toCharArray();
            for (char character : chars) {
                if (isRussian(character)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Two contiguous ranges, lower-case а..я and upper-case А..Я, compared by char code.
         */
        private boolean isRussian(Character character) {
            return (character >= RUSSIAN_FIRST_LOWER_CASE_CHAR && character <= RUSSIAN_LAST_LOWER_CASE_CHAR)
                    || (character >= RUSSIAN_FIRST_UPPER_CASE_CHAR && character <= RUSSIAN_LAST_UPPER_CASE_CHAR);
        }
    }

    private static class IncorrectFirstLetter extends IncorrectBorderLetters {

        protected IncorrectFirstLetter(String emailText) {
            super(emailText);
        }

        @Override
        protected int getResId() {
            return a.k.bc;
        }

        @Override
        protected char getChar(String text) {
            return text.charAt(0);
        }
    }

    private static class IncorrectLastLetter extends IncorrectBorderLetters {

        protected IncorrectLastLetter(String emailText) {
            super(emailText);
        }

        @Override
        protected int getResId() {
            return a.k.bd;
        }

        @Override
        protected char getChar(String text) {
            return text.charAt(text.length() - 1);
        }


    }

    /**
     * Template for checks on a single edge char: subclasses pick the char through getChar and the
     * message through getResId. The char is invalid unless it is an ASCII digit or letter, so
     * ".abc" fails the first-letter check and "abc_" fails the last-letter one.
     */
    private abstract static class IncorrectBorderLetters extends ResultValidator {

        protected IncorrectBorderLetters(String emailText) {
            super(emailText);
        }

        @Override
        public boolean isInvalid() {
            char character = getChar(getSrc());
            return !isDigit(character)
                    && !isLetter(character);
        }

        @Override
        public Result collect() {
            return new ResStrResult(getResId());
        }

        private boolean isDigit(char c) {
            return c >= '0' && c <= '9';
        }

        protected boolean isLetter(char c) {
            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
        }


        protected abstract int getResId();

        protected abstract char getChar(String text);
    }

    /**
     * First in the chain. TextUtils.isEmpty also catches null, so no later check receives null or
     * an empty string.
     */
    private static class EmptyText extends ResultValidator {

        protected EmptyText(String emailText) {
            super(emailText);
        }

        @Override
        public boolean isInvalid() {
            return TextUtils.isEmpty(getSrc());
        }

        @Override
        public Result collect() {
            return new ResStrResult(a.k.bh);
        }
    }

    private static class InvalidChars extends ResultValidator {

        private final List<String> mChars;

        /**
         * Matches are computed once at construction because isInvalid and collect read the same
         * list. collect runs only when that list is non-empty, which InvalidCharsResult requires.
         */
        private InvalidChars(String email, BaseStringValidator validator) {
            super(email);
            mChars = validator.getInvalidChars(EMAIL_PATTERN, email);
        }

        @Override
        public boolean isInvalid() {
            return mChars.size() > 0;
        }

        @Override
        public Result collect() {
            return new InvalidCharsResult(a.k.bg, mChars);
        }
    }

    /**
     * Terminal sentinel: it always reports invalid so the loop stops here, and its result is
     * OkResult.
     */
    private static class Default extends ResultValidator {

        protected Default(String src) {
            super(src);
        }

        @Override
        public boolean isInvalid() {
            return true;
        }

        @Override
        public Result collect() {
            return new OkResult();
        }
    }

    /**
     * Stores one length bound shared by the min and max checks; each subclass decides how to
     * compare against it.
     */
    private abstract static class MaxMinLength extends ResultValidator {

        private final int mAccountLength;

        protected MaxMinLength(String emailText, int minLength) {
            super(emailText);
            mAccountLength = minLength;
        }

        public int getAccountLength() {
            return mAccountLength;
        }
    }

    /**
     * Base for every check. It binds the input string at creation; isInvalid decides whether the
     * check fires and collect builds its Result.
     */
    private abstract static class ResultValidator {
        private final String mSrc;

        protected ResultValidator(String src) {
            mSrc = src;
        }

        protected String getSrc() {
            return mSrc;
        }

        abstract boolean isInvalid();

        abstract Result collect();
    }


}
