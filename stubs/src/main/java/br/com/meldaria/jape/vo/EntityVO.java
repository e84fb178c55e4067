/* Stand-in for the ERP host platform: the value object of an entity, its row as column -> value.
   Relations follow a convention: asCollection(name) gives the rows of entity name whose columns equal
   this row's key columns; asDymamicVO(name) gives the row of entity name whose key is read from this
   row's same-named columns. */
package br.com.meldaria.jape.vo;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EntityVO implements DynamicVO {

    private final String entity;
    private final Map<String, Object> values = new HashMap<>();

    public EntityVO(String entity) {
        this.entity = entity;
    }

    public Object getProperty(String name) {
        return values.get(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public BigDecimal asBigDecimal(String name) {
        Object value = values.get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    @Override
    public BigDecimal asBigDecimalOrZero(String name) {
        BigDecimal value = asBigDecimal(name);
        return value == null ? BigDecimal.ZERO : value;
    }

    @Override
    public String asString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    @Override
    public Timestamp asTimestamp(String name) {
        return (Timestamp) values.get(name);
    }

    @Override
    public Collection<DynamicVO> asCollection(String name) {
        try {
            String[] keys = EntityFacadeFactory.getDWFFacade().getKeyColumns(entity);
            FinderWrapper finder = new FinderWrapper(name, EntityFacade.columnsEqual(keys, "this.", " AND "), valuesOf(keys));
            return EntityFacadeFactory.getDWFFacade().findByDynamicFinderAsVO(finder);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public DynamicVO asDymamicVO(String name) throws Exception {
        EntityFacade facade = EntityFacadeFactory.getDWFFacade();
        return facade.findEntityByPrimaryKeyAsVO(name, new EntityPrimaryKey(valuesOf(facade.getKeyColumns(name))));
    }

    @Override
    public DynamicVO buildClone() {
        EntityVO clone = new EntityVO(entity);
        clone.values.putAll(values);
        return clone;
    }

    /** The key is an EntityPrimaryKey, the value of a single key column, or null to clear the key. */
    @Override
    public void setPrimaryKey(Object key) throws Exception {
        String[] keys = EntityFacadeFactory.getDWFFacade().getKeyColumns(entity);
        Object[] keyValues = key instanceof EntityPrimaryKey ? ((EntityPrimaryKey) key).getValues() : new Object[]{key};
        for (int i = 0; i < keys.length; i++) {
            values.put(keys[i], i < keyValues.length ? keyValues[i] : null);
        }
    }

    /** Drops the related value objects set as properties. */
    @Override
    public void clearReferences() {
        values.values().removeIf(value -> value instanceof DynamicVO);
    }

    /** An interface over this value object: its own setXXX and getXXX methods set and read property XXX. */
    @Override
    public <T> T wrapInterface(final Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            if (method.getDeclaringClass() == type && name.startsWith("set")) {
                setProperty(name.substring(3), args[0]);
                return null;
            }
            if (method.getDeclaringClass() == type && name.startsWith("get")) {
                return getProperty(name.substring(3));
            }
            return method.invoke(this, args);
        }));
    }

    private Object[] valuesOf(String[] names) {
        Object[] result = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = values.get(names[i]);
        }
        return result;
    }
}
