/* Stand-in for the ERP host platform: hands out the entity facade. */
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.EntityFacade;

public class EntityFacadeFactory {

    private static final EntityFacade DWF_FACADE = new EntityFacade();

    public static EntityFacade getDWFFacade() {
        return DWF_FACADE;
    }
}
