/*
 * Maps a byte size onto fixed-width buckets and labels the bucket with its lower and upper bounds
 * in the given unit. Negative input yields an empty label and sets a flag that stays set for the
 * instance, which callers check after formatting.
 */
package ru.pelraro.util.analytics;

import java.math.BigDecimal;

public class SizeRangeFormatter {

    private final BigDecimal scale;
    private final double unit;
    private boolean negativeSeen;

    /**
     * @param scale bucket width in hundredths of a unit
     * @param unit number of bytes in one unit
     */
    public SizeRangeFormatter(long scale, double unit) {
        this.scale = new BigDecimal(scale).movePointLeft(2);
        this.unit = unit;
    }

    public String formatRange(Long sizeBytes) {
        String result = "";
        if (sizeBytes < 0) {
            negativeSeen = true;
        } else {
            int bucketNumber = bucketIndex(sizeBytes);
            // Bucket 99 and above share one open-ended label; with a scale of 50, that label is
            // ">= 49.5".
            if (bucketNumber >= 99) {
                result = ">= " + formatBound(99);
            } else {
                String left = formatBound(bucketNumber);
                String right = formatBound(bucketNumber + 1);
                result = left + " - " + right;
            }
        }
        return result;
    }

    private int bucketIndex(long number) {
        // For example, with a scale of 50 and a unit of 1 MiB, 3,500,000 bytes is 3.34 units.
        // Dividing by 0.5 gives 6.67, which truncates to bucket 6, labelled "3 - 3.5".
        return (int) ((number / unit) / scale.doubleValue());
    }

    private String formatBound(long number) {
        BigDecimal result = new BigDecimal(number).multiply(scale).stripTrailingZeros();
        // Zero is normalised explicitly, so the lowest bound reads "0".
        if (result.compareTo(BigDecimal.ZERO) == 0){
            result = BigDecimal.ZERO;
        }
        return result.toPlainString();
    }

    public boolean hasNegativeInput() {
        return negativeSeen;
    }
}
