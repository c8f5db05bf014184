/*
 * Parses configuration JSON with the DTO parser, using a listener that drops parse errors, wraps
 * the result in MailAppConfiguration, and checks what the app reads back: bandwidth limits, the
 * local push period, the meta-thread status for each account, the mass-operation toolbar, and
 * equality with hash codes.
 */
package ru.pelraro.config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.pelraro.mailapp.DTOConfigurationJsonParser;
import ru.pelraro.mailbox.content.Configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The converters' rules: the configuration's JSON turns into the values the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MailAppConfigurationTest {

    private static MailAppConfiguration parse(String json) throws Exception {
        return new MailAppConfiguration(new DTOConfigurationJsonParser(new NullParseErrorListener())
                .parse(new JSONObject(json)));
    }

    @Test
    public void settingsAreConvertedToTheValuesTheAppReads() throws Exception {
        // org.json's lenient parser accepts the single quotes. The Java text example\\\\.org
        // becomes example\\.org, then example\.org after JSON unescaping, so the pattern matches
        // only a literal dot.
        Configuration configuration = parse("{'config': {'settings': {"
                + "'bandwidth_poor': 100, 'bandwidth_moderate': 400, 'bandwidth_good': 1000,"
                + "'local_pushes_fetch_period_minutes': 5, 'ads_management': 'none',"
                + "'meta_threads': {'status': {'name': 'force_disabled', 'first_pattern': 'example\\\\.org'}},"
                + "'mass_operations': {'toolbar': {'primary': {'primary_operation': 'select_all',"
                + " 'operations': ['delete_all', 'edit']}}}}}}");
        // The speed test reads the bandwidth limits of its classes.
        assertEquals(100, configuration.getBandwidthConstants().getPoorBandwidth());
        assertEquals(400, configuration.getBandwidthConstants().getModerateBandwidth());
        assertEquals(1000, configuration.getBandwidthConstants().getGoodBandwidth());
        // Minutes become seconds, no less than a quarter of an hour.
        assertEquals(900, configuration.getLocalPushesFetchPeriodSeconds());
        // An address that matches first_pattern gets FORCE_ENABLED, while one that does not match
        // gets the configured force_disabled.
        assertEquals(Configuration.MetaThreadStatus.FORCE_ENABLED,
                configuration.getMetaThreadStatusForAccount("user@example.org"));
        assertEquals(Configuration.MetaThreadStatus.FORCE_DISABLED,
                configuration.getMetaThreadStatusForAccount("user@example.com"));
        // The main operation comes from primary_operation, and the overflow keeps the order of
        // operations.
        Configuration.MassOperationToolBarConfiguration toolbar = configuration.getMassOpConfigWithUnread();
        assertEquals(Configuration.MassOperation.SELECT_ALL, toolbar.getMainOperation());
        assertEquals(Arrays.asList(Configuration.MassOperation.DELETE_ALL, Configuration.MassOperation.EDIT),
                toolbar.getOverflowOperations());
    }

    @Test
    public void configurationsDifferingInProvidersAreNotEqual() throws Exception {
        String imap = "{'config': {'providers_info': {'example.org': {'host': 'imap.example.org'}}}}";
        // Two parses of the same text must be equal and have equal hash codes. Dropping
        // providers_info must make them differ, so equals has to compare providers.
        assertEquals(parse(imap), parse(imap));
        assertEquals(parse(imap).hashCode(), parse(imap).hashCode());
        assertNotEquals(parse(imap), parse("{'config': {}}"));
    }
}
