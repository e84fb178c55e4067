/* Stand-in for the ERP host platform: an entity's values by property name, with its relations. */
package br.com.meldaria.jape.vo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;

public interface DynamicVO {

    Collection<DynamicVO> asCollection(String entity);

    BigDecimal asBigDecimal(String name);

    BigDecimal asBigDecimalOrZero(String name);

    String asString(String name);

    Timestamp asTimestamp(String name);

    DynamicVO asDymamicVO(String entity) throws Exception;

    DynamicVO buildClone();

    void setPrimaryKey(Object key) throws Exception;

    void clearReferences();

    void setProperty(String name, Object value);

    <T> T wrapInterface(Class<T> type);
}
