package tv.zalvetra.util;

/**
 * Custom wrapper class for generating SQL statement clauses
 *
 */
public class SqlClauses {

    /**
     * Generate an IS NULL / IS NOT NULL clause
     * 
     * @return a string such as (column1 IS NOT NULL)
     */
    public static String nullCheck(boolean isNull, String clause) {
        // isNull true gives "(col IS NULL)" and false gives "(col IS NOT NULL)"; the clause is
        // inserted exactly as given.
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(clause).append(" IS");
        if (!isNull) {
            sb.append(" NOT");
        }
        sb.append(" NULL").append(")");
        return sb.toString();
    }

    /**
     * Appends an equality condition to the current query string, joined with OR after the first one.
     * 
     * @param inlineValue when true the value is written into the query string directly,
     *        otherwise a placeholder is used
     */
    private static void appendCondition(StringBuilder appendTo, int i, String clause, String value, boolean inlineValue) {
        // i is the value's position; every condition after the first is preceded by " OR ".
        if (i > 0) {
            appendTo.append(" OR ");
        }
        appendTo.append(clause);
        if (!inlineValue) {
            appendTo.append(" = ? ");
        } else {
            appendTo.append(" = '").append(value).append("'");
        }
    }

    /**
     * Build a '(clause = Value1 OR clause = Value2)' style SQL condition from an input array
     */
    public static String longInClause(long[] values, String clause, boolean inlineValues) {
        // Values {3, 7} on "id" give "(id = '3' OR id = '7')" when true, or "(id = ?  OR id = ? )"
        // when false, which needs one bound argument per value in order. An empty array gives
        // "()".
        StringBuilder query = new StringBuilder();
        query.append("(");
        for (int i = 0; i < values.length; i++) {
            appendCondition(query, i, clause, Long.toString(values[i]), inlineValues);
        }
        query.append(")");
        return query.toString();
    }

    /**
     * Build a '(clause = Value1 OR clause = Value2)' style SQL condition from an input array
     */
    public static String intInClause(int[] values, String clause, boolean inlineValues) {
        // Same output shape as longInClause, for int values.
        StringBuilder query = new StringBuilder();
        query.append("(");
        for (int i = 0; i < values.length; i++) {
            appendCondition(query, i, clause, Integer.toString(values[i]), inlineValues);
        }
        query.append(")");
        return query.toString();
    }

    /**
     * Join SQL clause groups with the given condition e.g. (group1) OR (group2)
     * 
     * @return the joined groups, or null when no groups are given
     */
    public static String orGroups(String condition, Iterable<String> groupings) {
        // A null input returns null, but an empty iterable returns "". The condition is inserted
        // verbatim, so ["a", "b"] with " OR " gives "(a) OR (b)".
        if (groupings == null) {
            return null;
        }
        StringBuilder clause = new StringBuilder();
        boolean firstClause = true;
        for (String clauseGroup : groupings) {
            if (!firstClause) {
                clause.append(condition);
            }
            clause.append("(").append(clauseGroup).append(")");
            firstClause = false;
        }
        return clause.toString();
    }
}
