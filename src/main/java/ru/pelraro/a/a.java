/*
 * Nested holders alias resource ids from the app's generated R class under short names: h holds
 * two view ids, i one integer resource and k string resources. The values are ids, not the
 * resources' contents, so they must be resolved through a Context or Resources. The private
 * constructor keeps the outer class from being instantiated.
 */
package ru.pelraro.a;

/**
 * Resource ids under short names, as the registration validators use them: each string's text
 * is the field's own name.
 */
public final class a {

    private a() {
    }

    public static final class h {
        public static final int gender_male = com.my.mail.R.id.gender_male;
        public static final int gender_female = com.my.mail.R.id.gender_female;
    }

    public static final class i {
        public static final int a = com.my.mail.R.integer.a_i_a;
    }

    public static final class k {
        /**
         * Each constant simply copies the matching R field, so a resource removed from R breaks
         * compilation here.
         */
        public static final int aU = com.my.mail.R.string.a_k_aU;
        public static final int aV = com.my.mail.R.string.a_k_aV;
        public static final int aW = com.my.mail.R.string.a_k_aW;
        public static final int ao = com.my.mail.R.string.a_k_ao;
        public static final int ax = com.my.mail.R.string.a_k_ax;
        public static final int bW = com.my.mail.R.string.a_k_bW;
        public static final int bc = com.my.mail.R.string.a_k_bc;
        public static final int bd = com.my.mail.R.string.a_k_bd;
        public static final int be = com.my.mail.R.string.a_k_be;
        public static final int bf = com.my.mail.R.string.a_k_bf;
        public static final int bg = com.my.mail.R.string.a_k_bg;
        public static final int bh = com.my.mail.R.string.a_k_bh;
        public static final int bi = com.my.mail.R.string.a_k_bi;
        public static final int bj = com.my.mail.R.string.a_k_bj;
        public static final int bk = com.my.mail.R.string.a_k_bk;
        public static final int c = com.my.mail.R.string.a_k_c;
    }
}
