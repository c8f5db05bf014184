/*
 * Exposes the styleable attribute arrays of CropImageView and FramedImageView as constants, so
 * code can use them without naming the generated R class.
 */
package ru.pelraro.mailapp;

import com.my.mail.R;

/**
 * Resource arrays of the app's own views.
 */
public final class MailAppResources {

    private MailAppResources() {
    }

    public static final class Styleable {
        public static final int[] CROP_IMAGE_VIEW = R.styleable.CropImageView;
        public static final int[] FRAMED_IMAGE_VIEW = R.styleable.FramedImageView;

        private Styleable() {
        }
    }
}
