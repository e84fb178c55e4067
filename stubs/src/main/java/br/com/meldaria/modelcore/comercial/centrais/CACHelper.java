/* Stand-in for the ERP host platform: stores an order header, numbering a new one. */
package br.com.meldaria.modelcore.comercial.centrais;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.jape.vo.PrePersistEntityState;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.comercial.BarramentoRegra;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.util.Collection;

public class CACHelper {

    /** Inserts the state's header with the next NUNOTA. */
    public BarramentoRegra incluirAlterarCabecalho(AuthenticationInfo user, PrePersistEntityState state) throws Exception {
        EntityFacade facade = EntityFacadeFactory.getDWFFacade();
        EntityVO cabecalho = (EntityVO) state.getNewVO();
        FinderWrapper finder = new FinderWrapper("CabecalhoNota", "", new Object[0]);
        finder.setOrderBy("NUNOTA DESC");
        finder.setMaxResults(1);
        Collection<DynamicVO> last = facade.findByDynamicFinderAsVO(finder);
        cabecalho.setProperty("NUNOTA", (last.isEmpty() ? BigDecimal.ZERO : last.iterator().next().asBigDecimal("NUNOTA")).add(BigDecimal.ONE));
        facade.createEntity("CabecalhoNota", cabecalho);
        return new BarramentoRegra(state);
    }
}
