/* Stand-in for the ERP host platform: a stored entity; writing its value object updates its row. */
package br.com.meldaria.jape.bmp;

import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

public class PersistentLocalEntity {

    private final String entity;
    private EntityVO valueObject;

    public PersistentLocalEntity(String entity, EntityVO valueObject) {
        this.entity = entity;
        this.valueObject = valueObject;
    }

    public EntityVO getValueObject() {
        return valueObject;
    }

    public void setValueObject(EntityVO valueObject) throws Exception {
        EntityFacadeFactory.getDWFFacade().updateEntity(entity, valueObject);
        this.valueObject = valueObject;
    }
}
