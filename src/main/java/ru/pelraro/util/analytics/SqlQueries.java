/*
 * Holds the fixed SQL for the connection-quality stats table: seed rows for the four sampled
 * sources, a reset that zeroes all four quality counters, and a query that returns each source's
 * most frequent quality.
 */
package ru.pelraro.util.analytics;

class SqlQueries {

    static final String[] INSERT_SAMPLE_ROWS = new String[]{
            String.format("INSERT INTO stats( manager) VALUES ('%s') ", "composite_sample"),
            String.format("INSERT INTO stats( manager) VALUES ('%s') ", "facebook_sample"),
            String.format("INSERT INTO stats( manager) VALUES ('%s') ", "hardware_sample"),
            String.format("INSERT INTO stats( manager) VALUES ('%s') ", "http_sample")
    };
    static final String RESET_STATS_SQL = String.format("UPDATE stats SET %1$s = 0, %2$s = 0, %3$s = 0, %4$s = 0", "poor", "good", "excellent", "moderate");
    /**
     * A row whose counters are all zero reports unknown. On a tie, the first matching branch wins,
     * in the order poor, good, excellent, moderate.
     */
    static final String SELECT_QUALITY_SQL = String.format("SELECT manager, " +
            " CASE MAX( %1$s, %2$s , %3$s , %4$s) " +
            "when 0 then '%5$s' " +
            " when %1$s then '%1$s' " +
            " when %2$s then '%2$s' " +
            " when %3$s then '%3$s' " +
            " when %4$s then '%4$s' " +
            " end as quality from stats", "poor", "good", "excellent", "moderate", "unknown"
    );
}
