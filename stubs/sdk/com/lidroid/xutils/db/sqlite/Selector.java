// Stand-in written for this project for xUtils 2's Selector: a query on one entity class with a
// WHERE condition whose value is bound as an SQL parameter.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

public class Selector {
    public final Class<?> entityType;
    public String where;
    public String[] args = new String[0];

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * A collection value is bound as one string here, unlike xUtils 2, which expands it for "in".
     */
    public Selector where(String column, String op, Object value) {
        where = "\"" + column + "\" " + op + " ?";
        args = new String[]{DbUtils.sqlValue(value)};
        return this;
    }
}
