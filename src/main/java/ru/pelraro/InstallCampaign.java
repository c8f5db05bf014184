/*
 * Uninstantiable holder. getCampaignId always returns null, so callers must accept a missing id.
 */
package ru.pelraro;

/**
 * The advertising campaign the app was installed from. This build receives no install referrer,
 * so no campaign is known.
 */
public final class InstallCampaign {

    private InstallCampaign() {
    }

    public static String getCampaignId() {
        return null;
    }
}
