/* Stand-in for the ERP host platform: typed view of an order item's value object (see
   DynamicVO.wrapInterface). */
package br.com.meldaria.modelcore.dwfdata.vo;

import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;

public interface ItemNotaVO extends DynamicVO {

    void setNUNOTA(BigDecimal value);

    void setCODEMP(BigDecimal value);

    void setCODPROD(BigDecimal value);

    void setVLRUNIT(BigDecimal value);

    void setVLRTOT(BigDecimal value);

    void setQTDNEG(BigDecimal value);

    void setVLRDESC(BigDecimal value);

    BigDecimal getVLRIPI();

    BigDecimal getVLRSUBST();

    void setAceptTransientProperties(boolean accept);
}
