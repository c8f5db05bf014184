/*
 * Loads the first entity that matches a Where, including text columns that may fail to load in a
 * single select. It first selects the plain columns and the mapped columns together. If that
 * throws IllegalStateException, it selects only the plain columns. It then reads each mapped
 * column through raw SQL, asking for the column's length and fetching it in substr pieces, and
 * passes the joined text to the mapping. Every raw query takes the first row the same Where
 * matches in the same table.
 */
package ru.pelraro.mailbox.cmd.database;

import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

public class ChunkedColumnLoader<Entity, Id> {

    /**
     * Ties a column name to the code that stores that column's text in an entity; only the
     * fallback path calls setToContent.
     */
    public interface ColumnMapping<Entity> {

        String getColumnName();

        void setToContent(Entity entity, String result);

    }

    private final Dao<Entity, Id> dao;
    private final String tableName;
    private final List<? extends ColumnMapping<Entity>> columnMappings;
    private final List<String> columnNames;
    private final Where<Entity, Id> where;

    public ChunkedColumnLoader(Dao<Entity, Id> dao, String tableName, List<? extends ColumnMapping<Entity>> columnMappings, List<String> columnNames,
            Where<Entity, Id> where) {
        this.dao = dao;
        this.tableName = tableName;
        this.columnMappings = columnMappings;
        this.columnNames = columnNames;
        this.where = where;
    }

    public Entity queryFirst() throws SQLException {
        Entity result;
        // Only IllegalStateException triggers the fallback; a SQLException from either path goes
        // to the caller.
        try {
            result = queryWithColumns();
        } catch (IllegalStateException e) {
            // fall back to reading the mapped columns piece by piece
            result = queryFallback();
        }
        return result;
    }

    private Entity queryWithColumns() throws SQLException {
        QueryBuilder<Entity, Id> queryBuilder = dao.queryBuilder();
        queryBuilder.selectColumns(buildColumnList());
        queryBuilder.setWhere(where);
        return queryBuilder.queryForFirst();
    }

    private List<String> buildColumnList() {
        List<String> columns = new ArrayList<String>();
        columns.addAll(columnNames);
        // Mapped column names are appended after the plain ones, so a single select reads every
        // needed column.
        columns.addAll(CollectionUtils.collect(columnMappings, new Transformer() {
            @Override
            public Object transform(Object mapping) {
                return extractColumnName(((ColumnMapping<Entity>) mapping));
            }

            private String extractColumnName(ColumnMapping<Entity> mapping) {
                return mapping.getColumnName();
            }
        }));
        return columns;
    }

    private Entity queryFallback() throws SQLException {
        Entity content = queryBaseColumns();
        return fillContent(content);
    }

    private Entity queryBaseColumns() throws SQLException {
        QueryBuilder<Entity, Id> queryBuilder = dao.queryBuilder();
        queryBuilder.selectColumns(columnNames);
        queryBuilder.setWhere(where);
        return queryBuilder.queryForFirst();
    }

    /**
     * Mappings run in list order, and the first column that cannot be read makes the whole result
     * null, discarding values already set on the entity.
     */
    @Nullable
    private Entity fillContent(Entity content) throws SQLException {
        for (ColumnMapping<Entity> columnMapping : columnMappings) {
            String res = loadColumnContent(columnMapping.getColumnName());
            if (res == null) {
                content = null;
                break;
            }
            columnMapping.setToContent(content, res);
        }
        return content;
    }

    @Nullable
    private String loadColumnContent(String columnName) throws SQLException {
        int columnLength = getColumnLength(columnName);
        StringBuilder result = new StringBuilder(columnLength);
        String resultString = null;
        // trying to read in two, three, four cycles
        for (int chunks = 2; chunks < 5; chunks++) {
            // Each attempt starts from an empty buffer, so text from a failed attempt is not kept.
            result.setLength(0);
            // SQL substr counts positions from 1, so the first piece starts at 1 and each later
            // piece starts right after the previous one.
            int lineCounter = 1;
            try {
                for (int chunkLength : splitIntoChunks(columnLength, chunks)) {
                    String line = dao.queryRaw(buildSubstringQuery(columnName, lineCounter, chunkLength)).getFirstResult()[0];
                    result.append(line);
                    lineCounter += chunkLength;
                }
                resultString = result.toString();
                break;
            } catch (IllegalStateException e) {
                // retry with more, smaller chunks
            }
        }
        // Null only when all three attempts, with 2, 3 and 4 pieces, threw IllegalStateException.
        return resultString;
    }

    private int getColumnLength(String columnName) throws SQLException {
        String sql = "SELECT length(" + columnName + ") " + getFromClause();
        String[] strings = dao.queryRaw(sql).getFirstResult();
        return parseLength(strings[0]);
    }

    private int parseLength(String string) {
        // SQL length() of a NULL value is NULL, which counts as 0 here; every piece then has
        // length 0.
        return string == null ? 0 : Integer.parseInt(string);
    }

    private String buildSubstringQuery(String columnName, int lineCounter, int chunkLength) throws SQLException {
        return String.format("SELECT substr(%s, %d, %d) ", columnName, lineCounter, chunkLength) + getFromClause();
    }

    /**
     * Splits length into near-equal sizes and gives one extra to each of the first length % chunks
     * pieces: length 10 in 3 chunks gives 4, 3, 3, read from positions 1, 5 and 8.
     */
    private int[] splitIntoChunks(int length, int chunks) {
        int[] result = new int[chunks];
        for (int i = 0; i < result.length; i++) {
            result[i] = length / chunks;
        }
        for (int i = 0; i < length % chunks; ++i) {
            result[i]++;
        }
        return result;
    }

    private String getFromClause() throws SQLException {
        // The Where is rendered to text and pasted after the table name, so the length and substr
        // queries filter rows as the ORM queries do.
        return " FROM `" + tableName + "` WHERE " + where.getStatement();
    }
}
