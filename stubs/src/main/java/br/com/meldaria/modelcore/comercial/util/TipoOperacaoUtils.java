/* Stand-in for the ERP host platform: operation types, whose versions differ by DHALTER. */
package br.com.meldaria.modelcore.comercial.util;

import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.util.Collection;

public class TipoOperacaoUtils {

    /** The latest version of the operation type, or null when there is none. */
    public static DynamicVO getTopVO(BigDecimal codTipOper) throws Exception {
        FinderWrapper finder = new FinderWrapper("TipoOperacao", "this.CODTIPOPER = ?", new Object[]{codTipOper});
        finder.setOrderBy("DHALTER DESC");
        finder.setMaxResults(1);
        Collection<DynamicVO> versions = EntityFacadeFactory.getDWFFacade().findByDynamicFinderAsVO(finder);
        return versions.isEmpty() ? null : versions.iterator().next();
    }
}
