/*
 * A filter that carries nested filters, which buildWhereClause writes as one parenthesised group
 * joined by the group's own connector.
 */
package com.evrarel.lonpic.database;

import java.util.ArrayList;

public class QueryFilterGroup extends QueryFilter{
    public ArrayList<QueryFilter> queryFilters = new ArrayList<>();
}
