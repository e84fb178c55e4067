/* Stand-in for the ERP host platform: a finder, an SQL clause over the entity's table aliased "this". */
package br.com.meldaria.jape.util;

public class FinderWrapper {

    public final String entity;
    public final String where;
    public final Object[] params;
    public int maxResults;
    public String orderBy;

    public FinderWrapper(String entity, String where, Object[] params) {
        this.entity = entity;
        this.where = where;
        this.params = params;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    // The stand-in caps the rows with setMaxResults alone.
    public void setLimitedResultSize(int size) {
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
