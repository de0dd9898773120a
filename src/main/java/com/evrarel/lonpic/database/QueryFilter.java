/*
 * Turns filter objects into a SQL WHERE clause string for raw queries. Each filter holds a column
 * name, a value, a comparison code and a connector to the condition before it. buildWhere and
 * buildWhereClause walk the filters in order, taking the connector from hyphenSql, the operator
 * from conditionSql and the literal from valueSql. Filters of type QueryFilterGroup are written as
 * a parenthesised sub-clause built by groupClause.
 */
package com.evrarel.lonpic.database;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryFilter implements Serializable{


    /**
     * Connector written before this condition, joining it to the conditions before it with AND or
     * OR.
     */
    public static final int HYPHEN_AND = 0;
    public static final int HYPHEN_OR = 1;

    /**
     * Comparison codes read by conditionSql; any code it does not handle becomes an equality test.
     */
    public final static int OPERATION_EQ = 0;
    public final static int OPERATION_NOT_EQ = 1;
    public final static int OPERATION_IS_NULL = 2;
    public final static int OPERATION_IS_NOT_NULL = 3;
    public final static int OPERATION_LESS = 4;
    public final static int OPERATION_MORE = 5;
    public final static int OPERATION_LIKE = 6;

    public int hyphen = HYPHEN_AND;
    public int operation = OPERATION_EQ;

    /**
     * Column name, copied into the SQL exactly as written.
     */
    public String name;
    public Object value;

    /**
     * Any unknown connector code falls back to AND.
     */
    private static String hyphenSql(int hyphen) {
        String hyphenSql = " AND ";
        switch (hyphen) {
            case HYPHEN_AND:
                hyphenSql = " AND ";
                break;
            case HYPHEN_OR:
                hyphenSql = " OR ";
                break;
        }
        return hyphenSql;
    }

    private static String conditionSql(int operation, Object value) {
        // A null value forces IS NULL whatever operation was chosen, and neither null test writes
        // a literal.
        if (value == null|| operation == OPERATION_IS_NULL) {
            return " IS NULL ";
        }

        if (operation == OPERATION_IS_NOT_NULL) {
            return " IS NOT NULL ";
        }

        StringBuffer sb = new StringBuffer(32);
        switch (operation) {
            case OPERATION_NOT_EQ:
                sb.append(" != ");
                break;
            case OPERATION_LESS:
                sb.append(" < ");
                break;
            case OPERATION_MORE:
                sb.append(" > ");
                break;
            case OPERATION_LIKE:
                sb.append(" like ");
                break;
            default:
                sb.append(" = ");
                break;
        }

        sb.append(valueSql(value));

        return sb.toString();
    }

    private static String valueSql(Object value){
        // quotes inside text values are doubled so they stay within the SQL literal
        String valueSql = " '" + value.toString().replace("'", "''") +"' ";
        // Numbers replace the quoted text with a bare literal. Example: Integer 5 under
        // OPERATION_LESS gives " < 5 ", while the string O'Neil gives 'O''Neil' inside quotes.
        if (value instanceof Integer) {
            valueSql = ((Integer) value).intValue() +" ";
        } else if (value instanceof Long) {
            valueSql = ((Long) value).longValue()+" ";
        } else if (value instanceof Float) {
            valueSql = ((Float) value).floatValue()+" ";
        } else if (value instanceof Double) {
            valueSql = ((Double) value).doubleValue()+" ";
        }
        return valueSql;
    }

    public static String buildWhereClause(ArrayList<QueryFilter> filters) {

        StringBuffer sb = new StringBuffer(512);
        // 1=1 matches every row, so each real condition can be added with its connector in front,
        // and an empty list still yields a valid clause.
        sb.append(" where 1=1 ");

        if (filters != null && filters.size() > 0) {
            for (int i = 0; i < filters.size(); i++) {
                QueryFilter queryFilter = filters.get(i);

                if(queryFilter instanceof QueryFilterGroup) {
                    QueryFilterGroup queryGroup = (QueryFilterGroup) queryFilter;

                    // An empty group adds nothing, not even its connector.
                    if (queryGroup.queryFilters != null && queryGroup.queryFilters.size() > 0) {
                        sb.append(hyphenSql(queryFilter.hyphen));
                        sb.append(" (");
                        sb.append(groupClause(queryGroup.queryFilters));
                        sb.append(") ");
                    }
                } else {
                    // A plain filter with a null value is dropped entirely, so the null tests
                    // apply only when a non-null value is set together with OPERATION_IS_NULL or
                    // OPERATION_IS_NOT_NULL.
                    if (queryFilter.value == null) {
                        continue;
                    }

                    // Example: name package_name, value "a", OPERATION_EQ and HYPHEN_AND append "
                    // AND  package_name  =  'a' ".
                    sb.append(hyphenSql(queryFilter.hyphen));
                    sb.append(" " + queryFilter.name + " ");
                    sb.append(conditionSql(queryFilter.operation, queryFilter.value));
                }

            }
        }

        return sb.toString();
    }


    /**
     * Varargs form. Null or no filters gives just " where 1=1 ", which matches every row.
     */
    public static String buildWhere(QueryFilter... filters) {

        ArrayList<QueryFilter> queryFilterList = new ArrayList<>();
        if (filters != null && filters.length > 0) {
            for (QueryFilter filter : filters) {
                queryFilterList.add(filter);
            }
        }
        return buildWhereClause(queryFilterList) ;
    }


    private static String groupClause(ArrayList<QueryFilter> queryFilters) {
        StringBuffer sb = new StringBuffer(512);
        return sb.toString();
    }
}
