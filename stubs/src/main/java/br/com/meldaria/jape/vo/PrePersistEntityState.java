/* Stand-in for the ERP host platform: the state of an entity about to be stored, as the host's rules
   receive it. */
package br.com.meldaria.jape.vo;

import br.com.meldaria.jape.EntityFacade;

public class PrePersistEntityState {

    private final DynamicVO newVO;

    private PrePersistEntityState(DynamicVO newVO) {
        this.newVO = newVO;
    }

    public static PrePersistEntityState build(EntityFacade facade, String entity, DynamicVO newVO) {
        return new PrePersistEntityState(newVO);
    }

    public DynamicVO getNewVO() {
        return newVO;
    }
}
