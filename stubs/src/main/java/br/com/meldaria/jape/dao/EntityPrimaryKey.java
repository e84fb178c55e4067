/* Stand-in for the ERP host platform: the values of an entity's key columns, in the dictionary's order. */
package br.com.meldaria.jape.dao;

public class EntityPrimaryKey {

    private final Object[] values;

    public EntityPrimaryKey(Object[] values) {
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }
}
