/* Stand-in for the ERP host platform: price-table lookups. */
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;

public class ComercialUtils {

    /** NUTAB of the version of price table codTab in force at the date, or null when none is. */
    public static BigDecimal getNumeroUnicoTabela(Timestamp date, BigDecimal codTab) throws Exception {
        FinderWrapper finder = new FinderWrapper("TabelaPreco", "this.CODTAB = ? AND this.DTVIGOR <= ?", new Object[]{codTab, date});
        finder.setOrderBy("DTVIGOR DESC");
        finder.setMaxResults(1);
        Collection<DynamicVO> versions = EntityFacadeFactory.getDWFFacade().findByDynamicFinderAsVO(finder);
        return versions.isEmpty() ? null : versions.iterator().next().asBigDecimal("NUTAB");
    }

    public static class PrecoUnitarioInfo {
        private final BigDecimal codProd;
        private final BigDecimal qtdNeg;
        private final BigDecimal vlrUnit;

        public PrecoUnitarioInfo(BigDecimal codProd, BigDecimal qtdNeg, BigDecimal vlrUnit) {
            this.codProd = codProd;
            this.qtdNeg = qtdNeg;
            this.vlrUnit = vlrUnit;
        }

        public BigDecimal getCodProd() {
            return codProd;
        }

        public BigDecimal getQtdNeg() {
            return qtdNeg;
        }

        public BigDecimal getVlrUnit() {
            return vlrUnit;
        }

        /** The stand-in has no foreign currency, so there is no price in one. */
        public BigDecimal getVlrUnitMoeda() {
            return null;
        }
    }
}
