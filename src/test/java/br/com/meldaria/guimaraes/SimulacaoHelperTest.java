/*
 * Unit checks of SimulacaoHelper's price formula, of its builder of IN-list placeholders and of
 * how TipoCusto parses its letter. A database test checks that the table-price lookup closes its
 * JDBC statement: it swaps the session's connection for a proxy that records every Statement
 * created through it.
 */
package br.com.meldaria.guimaraes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.meldaria.guimaraes.data.FormacaoPrecoRequest.TipoCusto;
import br.com.meldaria.guimaraes.utils.DwfUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.ws.ServiceRunner;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SimulacaoHelperTest {

    /**
     * All collaborators are null; only the pure calculation is called on this instance.
     */
    private final SimulacaoHelper helper = new SimulacaoHelper(null, null, null, null);

    @Test
    public void precoSugeridoIgnoraLucroNaoPositivo() {
        // 100 / (1 − 0.20 − 0.10) = 142.857; with a profit of 0 it is 100 / (1 − 0.20) = 125.
        assertEquals(new BigDecimal("142.857"), preco(BigDecimal.TEN));
        assertEquals(new BigDecimal("125.000"), preco(BigDecimal.ZERO));
    }

    @Test
    public void placeholders() {
        assertEquals("?, ?, ?", SimulacaoHelper.buildInPlaceholders(3));
        try {
            // An empty list has no valid IN clause, so zero must throw IllegalArgumentException.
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

    @Test
    public void precoDeTabelaFechaOComando() throws Exception {
        ServiceRunner.createDatabase("exemplo/dados.sql");
        JapeSession.SessionHandle sessao = JapeSession.open();
        try {
            final Connection conexao = (Connection) JapeSession.getProperty("jdbc.connection");
            final List<Statement> comandos = new ArrayList<>();
            // The real connection is read before the property is replaced. Every call is forwarded
            // to it, and each Statement returned is kept so the test can check it afterwards.
            JapeSession.putProperty("jdbc.connection", Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { Connection.class }, (proxy, metodo, args) -> {
                        Object resultado = metodo.invoke(conexao, args);
                        if (resultado instanceof Statement) comandos.add((Statement) resultado);
                        return resultado;
                    }));
            BigDecimal preco = new SimulacaoHelper(null, new DwfUtils(), null, null)
                    .getPrecoTabela(BigDecimal.ONE, new BigDecimal(11), new Timestamp(System.currentTimeMillis()));
            assertEquals(0, new BigDecimal(150).compareTo(preco));
            // The first statement created for the lookup must be closed once getPrecoTabela
            // returns.
            assertTrue(comandos.get(0).isClosed());
        } finally {
            JapeSession.close(sessao);
        }
    }

    private BigDecimal preco(BigDecimal percentualLucro) {
        // The scale of 3 is needed because BigDecimal.equals also compares scale: 125 must be
        // 125.000 to match.
        return helper.calcularPrecoSugerido(new BigDecimal(100), new BigDecimal(20), percentualLucro).setScale(3, RoundingMode.HALF_UP);
    }
}
