/*
 * Checks that a fresh FilterSensitiveDataStrategy keeps every one of eight different constraints.
 * The set built from getConstraints() must equal the set of inputs. Because the strategy keys
 * constraints by hashCode, the test fails if any two of them collide or if one is lost.
 */
package ru.pelraro.util.log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import junit.framework.TestCase;

import ru.pelraro.util.log.FilteringStrategies.FilterSensitiveDataStrategy;

import static ru.pelraro.util.log.Constraints.newFormatViolationConstraint;
import static ru.pelraro.util.log.Constraints.newParamNamedConstraint;
import static ru.pelraro.util.log.Constraints.newRegexpConstraint;
import static ru.pelraro.util.log.Constraints.newTextConstraint;
import static ru.pelraro.util.log.Formats.newHeaderFormat;
import static ru.pelraro.util.log.Formats.newJsonFormat;
import static ru.pelraro.util.log.Formats.newUrlFormat;

public class FilterSensitiveDataStrategyTest extends TestCase {
    public void testAddConstraintNoDuplicates() throws Exception {
        FilterSensitiveDataStrategy fs = new FilterSensitiveDataStrategy();
        // Several entries share the value "asd" or the name "Test" and differ only in kind or
        // format, so each must still get its own key.
        List<FilteringStrategy.Constraint> constraints = Arrays.asList(
                newFormatViolationConstraint("asd", newUrlFormat("Test")),
                newFormatViolationConstraint("asd", newHeaderFormat("Test")),
                newFormatViolationConstraint("asd", newJsonFormat("Test")),
                newParamNamedConstraint(newUrlFormat("Test")),
                newParamNamedConstraint(newHeaderFormat("Test")),
                newParamNamedConstraint(newJsonFormat("Test")),
                newRegexpConstraint("testregexp.*", "***"),
                newTextConstraint("asd"));
        addConstraints(fs, constraints);
        // Compared as sets because the snapshot follows map iteration order, not the order of
        // adding. HashSet relies on each constraint's equals and hashCode.
        assertEquals(new HashSet<FilteringStrategy.Constraint>(Arrays.asList(fs.getConstraints())),
                new HashSet<FilteringStrategy.Constraint>(constraints));
    }

    private void addConstraints(FilterSensitiveDataStrategy fs, List<FilteringStrategy.Constraint> constraints) {
        for (FilteringStrategy.Constraint constraint : constraints) {
            fs.addConstraint(constraint);
        }
    }
}
