/* Stand-in for the ERP host platform: the outcome of the host's rules on an entity's state. */
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.vo.PrePersistEntityState;

public class BarramentoRegra {

    private final PrePersistEntityState state;

    public BarramentoRegra(PrePersistEntityState state) {
        this.state = state;
    }

    public PrePersistEntityState getState() {
        return state;
    }
}
