// Stand-in for LitePal 1.x's org.litepal.crud.ClusterQuery: the chainable query that
// DataSupport.where/order/limit/offset start; find runs it.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private String[] conditions;
    private String order;
    private int limit = -1;
    private int offset = -1;

    ClusterQuery() {
    }

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        this.offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        // SQLite's "LIMIT offset,count"; an offset alone is ignored.
        String limitClause = limit < 0 ? null : offset < 0 ? String.valueOf(limit) : offset + "," + limit;
        return DataSupport.query(modelClass, conditions, order, limitClause);
    }
}
