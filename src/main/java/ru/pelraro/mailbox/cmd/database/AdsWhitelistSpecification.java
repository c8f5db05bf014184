/*
 * Restricts a query to rows for which no ads whitelist entry with one of the given rules points at
 * the outer advertising_content row: applyTo adds a NOT EXISTS subquery over AdsWhitelistEntity.
 * Equality and hash code depend only on the rule collection.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.mailbox.content.AdsWhitelistEntity;

public class AdsWhitelistSpecification implements Specification {

    private final Collection<String> rules;

    public AdsWhitelistSpecification(Collection<String> rules) {
        this.rules = rules;
    }

    @Override
    public void applyTo(DaoProvider daoProvider, Where where) throws SQLException {
        QueryBuilder builder = daoProvider.getDao(AdsWhitelistEntity.class).queryBuilder();
        // The raw clause ties each whitelist row's content column to the id of the outer
        // advertising_content row, which makes the subquery correlated, so the outer query must
        // select from that table.
        builder.where()
                .in("rule", rules)
                .and().raw(String.format("%s = `%s`.%s", "content",
                        "advertising_content", "id"));

        where.not().exists(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdsWhitelistSpecification that = (AdsWhitelistSpecification) o;
        return !(rules != null ? !rules.equals(that.rules) : that.rules != null);
    }

    @Override
    public int hashCode() {
        return rules != null ? rules.hashCode() : 0;
    }
}
