/* Stand-in for the ERP host platform: the start of an order item, reduced to its price. */
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class CentralItemNota {

    public static class ParamsInicializacaoProduto {
        public BigDecimal nuNota;
        public BigDecimal codProd;
        public BigDecimal qtdNeg;
        public BigDecimal codTab;
        public boolean buscarApenasPreco;
    }

    /** The product's unit price in the version of table codTab in force today (zero when it has none), for the quantity asked. */
    public ComercialUtils.PrecoUnitarioInfo inicializaProduto(ParamsInicializacaoProduto params) throws Exception {
        BigDecimal nuTab = ComercialUtils.getNumeroUnicoTabela(new Timestamp(TimeUtils.getToday()), params.codTab);
        DynamicVO preco = EntityFacadeFactory.getDWFFacade().findEntityByPrimaryKeyAsVO("PrecoTabela", new EntityPrimaryKey(new Object[]{nuTab, params.codProd}));
        return new ComercialUtils.PrecoUnitarioInfo(params.codProd, params.qtdNeg, preco == null ? BigDecimal.ZERO : preco.asBigDecimal("PRECO"));
    }
}
