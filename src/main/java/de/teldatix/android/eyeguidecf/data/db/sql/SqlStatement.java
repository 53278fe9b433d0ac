package de.teldatix.android.eyeguidecf.data.db.sql;

import java.util.List;

/**
 * A finished SQL text with the values bound to its "?" placeholders, as made by
 * {@link SqlBuilder#build()} and {@link SqlBuilder2#build()}.
 */
public class SqlStatement {
    private final String sql;
    private final String[] args;

    SqlStatement(String sql, List<String> args) {
        this.sql = sql;
        this.args = args.toArray(new String[0]);
    }

    public String sql() {
        return sql;
    }

    public String[] args() {
        return args;
    }

    @Override
    public String toString() {
        return sql;
    }
}
