package br.com.meldaria.guimaraes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.meldaria.guimaraes.data.FormacaoPrecoRequest.TipoCusto;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.Test;

public class SimulacaoHelperTest {

    private final SimulacaoHelper helper = new SimulacaoHelper(null, null, null, null);

    @Test
    public void precoSugeridoIgnoraLucroNaoPositivo() {
        assertEquals(new BigDecimal("142.857"), preco(BigDecimal.TEN));
        assertEquals(new BigDecimal("125.000"), preco(BigDecimal.ZERO));
    }

    @Test
    public void placeholders() {
        assertEquals("?, ?, ?", SimulacaoHelper.buildInPlaceholders(3));
        try {
            SimulacaoHelper.buildInPlaceholders(0);
            throw new AssertionError("0 elementos deveria falhar");
        } catch (IllegalArgumentException esperado) {
            // ok
        }
    }

    @Test
    public void tipoCustoIgnoraCaixa() {
        assertEquals(TipoCusto.Gerencial, TipoCusto.from("g"));
        assertNull(TipoCusto.from("x"));
    }

    private BigDecimal preco(BigDecimal percentualLucro) {
        return helper.calcularPrecoSugerido(new BigDecimal(100), new BigDecimal(20), percentualLucro).setScale(3, RoundingMode.HALF_UP);
    }
}
