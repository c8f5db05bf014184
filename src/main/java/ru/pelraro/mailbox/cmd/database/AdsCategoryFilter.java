/*
 * Limits an advertising query to rows that have at least one category link whose category is in a
 * given collection. It does this by adding an EXISTS subquery to the caller's Where. Filters with
 * equal category collections compare equal.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.mailbox.content.AdsMailCategoryEntity;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;

public class AdsCategoryFilter implements WhereFilter {

    private final Collection<MailItemTransactionCategory> categories;

    public AdsCategoryFilter(Collection<MailItemTransactionCategory> categories) {
        this.categories = categories;
    }

    @Override
    public void applyFilter(final DaoProvider provider, Where where) throws SQLException {
        QueryBuilder existsBuilder = provider.getDao(AdsMailCategoryEntity.class).queryBuilder();
        // The raw clause ties the subquery to the outer row: a link row counts only when its
        // content column equals the outer advertising_content table's id, so the outer query must
        // read that table.
        existsBuilder.where().in("category", categories).and()
                .raw(String.format("%s = `%s`.%s",
                        "content", "advertising_content", "id"));
        where.exists(existsBuilder);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        AdsCategoryFilter that = (AdsCategoryFilter) obj;

        return !(categories != null ? !categories.equals(that.categories) : that.categories != null);
    }

    @Override
    public int hashCode() {
        return categories != null ? categories.hashCode() : 0;
    }
}
