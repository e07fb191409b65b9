/*
 * Builds the FROM-clause text for a chain of SQL joins. It starts from one table, and each join
 * call appends a join type, a table and an equality condition in call order. build() returns the
 * accumulated text without any SELECT, so it can stand where a table name goes.
 */
package com.zentetec.android.zentetec.provider.common;

public class JoinTableStatement {
    private StringBuilder mStatement;

    public JoinTableStatement(String firstTable) {
        mStatement = new StringBuilder(firstTable);
    }

    public String build() {
        return mStatement.toString();
    }

    public JoinTableStatement join(String table, String leftColumn, String rightColumn) {
        join("JOIN", table, leftColumn, rightColumn);
        return this;
    }

    public JoinTableStatement innerJoin(String table, String leftColumn, String rightColumn) {
        join("INNER JOIN", table, leftColumn, rightColumn);
        return this;
    }

    public JoinTableStatement leftOuterJoin(String table, String leftColumn, String rightColumn) {
        join("LEFT OUTER JOIN", table, leftColumn, rightColumn);
        return this;
    }

    /**
     * For example, new JoinTableStatement("a").leftOuterJoin("b", "a.x", "b.y").build() gives a
     * LEFT OUTER JOIN b ON (a.x=b.y). Column arguments are inserted verbatim, so a name both
     * tables share needs a table qualifier.
     */
    private void join(String joinType, String table, String leftColumn, String rightColumn) {
        mStatement.append(' ').append(joinType)
                .append(' ').append(table)
                .append(" ON (").append(leftColumn).append("=").append(rightColumn).append(")");
    }

}
