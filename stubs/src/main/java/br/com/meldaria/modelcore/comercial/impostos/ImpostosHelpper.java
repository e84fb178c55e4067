/* Stand-in for the ERP host platform: tax calculation, reduced to an item's IPI and ST at the
   product's rates (columns PERCIPI and PERCST). */
package br.com.meldaria.modelcore.comercial.impostos;

import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.dwfdata.vo.ItemNotaVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.BigDecimalUtil;

import java.math.BigDecimal;

public class ImpostosHelpper {

    // The stand-in computes the item's taxes only and stores nothing: these settings take no effect.
    public void setCalcularTudo(boolean calcularTudo) {
    }

    public void setAtualizaImpostos(boolean atualizaImpostos) {
    }

    public void setGravarImpostosParaCalculoDinamico(boolean gravar) {
    }

    /** VLRIPI and VLRSUBST of the item: its VLRTOT times the product's rates, rounded to 2 decimals. */
    public void calcularImpostosItem(ItemNotaVO item, BigDecimal codProd) throws Exception {
        DynamicVO produto = EntityFacadeFactory.getDWFFacade().findEntityByPrimaryKeyAsVO("Produto", codProd);
        BigDecimal total = item.asBigDecimalOrZero("VLRTOT");
        item.setProperty("VLRIPI", BigDecimalUtil.getRounded(total.multiply(produto.asBigDecimalOrZero("PERCIPI")).movePointLeft(2), 2));
        item.setProperty("VLRSUBST", BigDecimalUtil.getRounded(total.multiply(produto.asBigDecimalOrZero("PERCST")).movePointLeft(2), 2));
    }
}
