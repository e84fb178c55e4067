/* Stand-in for the ERP host platform: the preferences (table PREFERENCIA). */
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.vo.EntityVO;

public class ParameterUtils {

    /** The preference's value, or null when it is not set. */
    public static Object getParameter(String chave) throws Exception {
        EntityVO preferencia = EntityFacadeFactory.getDWFFacade().findEntityByPrimaryKeyAsVO("Preferencia", chave);
        return preferencia == null ? null : preferencia.getProperty("VALOR");
    }
}
