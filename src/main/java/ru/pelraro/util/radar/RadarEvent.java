/*
 * Serializable record of one radar action: a name, an optional account and a parameter map kept by
 * reference.
 */
package ru.pelraro.util.radar;

import java.io.Serializable;
import java.util.Map;

class RadarEvent implements Serializable {

    /**
     * The store reads saved files by Java serialization, so changing this id makes previously
     * stored events unreadable.
     */
    private static final long serialVersionUID = 1L;

    private final String mName;
    private final Map<String, String> mParams;
    private final String mAccount;

    RadarEvent(String name, String account, Map<String, String> params) {
        mName = name;
        mAccount = account;
        mParams = params;
    }

    public String getName() {
        return mName;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public String getAccount() {
        return mAccount;
    }
}
