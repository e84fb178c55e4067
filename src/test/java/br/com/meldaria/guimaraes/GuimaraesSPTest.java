/*
 * Runs the services carregarProdutosSimulacao and calcularPrecoCenario of GuimaraesSP through
 * ServiceRunner with JSON bodies written in single-quoted JSON, which JsonParser.parseString
 * accepts because it parses leniently. Each answer is checked product by product with valor, which
 * finds the product by CODPROD and rounds the field. Error cases go through erro, which expects
 * the call to throw and compares the message of the cause. validacoesDosServicos also rewrites the
 * preference MODNUNOTAGUI, so it relies on the database being rebuilt before every test.
 */
package br.com.meldaria.guimaraes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.com.meldaria.guimaraes.utils.DwfUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.ws.ServiceRunner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.math.RoundingMode;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * Both services as the host calls them: through the bean registered in META-INF/ejb-jar.xml, over
 * the example data in exemplo/dados.sql.
 */
public class GuimaraesSPTest {

    /**
     * The %s sits after parametros, so a test can append top-level properties such as update and
     * produtos; with "" the body is a plain calculation of table 1, scenario 1, partner 1, 10%
     * profit and cost type G.
     */
    private static final String CALCULO = "{'filtros': {'codtab': 1, 'inativos': false}, 'parametros': "
            + "{'codcenario': 1, 'codparc': 1, 'perclucro': 10, 'tipocusto': 'G'}%s}";

    /**
     * JUnit runs this before each test, so every test starts from the example script and not from
     * what an earlier test wrote.
     */
    @Before
    public void criarBanco() throws Exception {
        ServiceRunner.createDatabase("exemplo/dados.sql");
    }

    @Test
    public void carregarProdutosSimulacaoTrazPrecoDaTabelaVigenteECustoMaisRecente() throws Exception {
        // With inactive products excluded, table 1 lists three products: product 1 with price 150
        // and cost 100, and product 3 with a price but a cost of zero.
        JsonObject resposta = chamar("carregarProdutosSimulacao", "{'filtros': {'codtab': 1, 'inativos': false}}");
        assertEquals(3, resposta.getAsJsonArray("produtos").size());
        assertEquals("150", valor(resposta, 1, "PRECOATUAL"));
        assertEquals("100", valor(resposta, 1, "CUSTO"));
        assertEquals("9.9", valor(resposta, 3, "PRECOATUAL"));
        assertEquals("0", valor(resposta, 3, "CUSTO"));
    }

    @Test
    public void tipoDeCustoEscolheSuaColuna() throws Exception {
        // The lower-case 'r' still picks its cost column (110 instead of the 100 of type G)
        // because TipoCusto.from ignores case; codprod narrows the listing to product 1.
        JsonObject resposta = chamar("carregarProdutosSimulacao", "{'filtros': {'codtab': 1, 'codprod': 1, 'inativos': false, 'tipocusto': 'r'}}");
        assertEquals("110", valor(resposta, 1, "CUSTO"));
    }

    @Test
    public void calcularPrecoCenarioFormaPrecoComImpostosSemGravarCabecalho() throws Exception {
        // The figures fit a cost of 100 and a scenario share of 20%: 100 / (1 − 0.20 − 0.10) =
        // 142.857; VLRCENARIO = 20% of it = 28.571; VLRLUCRO = 10% = 14.286; PRECOLUCROZERO =
        // 142.857 − 14.286 = 128.571; IPI = 10% = 14.29 and ST = 5% = 7.14, both at two decimals;
        // total = 142.857 + 14.29 + 7.14 = 164.287.
        JsonObject resposta = chamar("calcularPrecoCenario", String.format(CALCULO, ""));
        assertEquals("142.857", valor(resposta, 1, "PRECOSUGERIDO"));
        assertEquals("28.571", valor(resposta, 1, "VLRCENARIO"));
        assertEquals("128.571", valor(resposta, 1, "PRECOLUCROZERO"));
        assertEquals("14.286", valor(resposta, 1, "VLRLUCRO"));
        assertEquals("10", valor(resposta, 1, "PERCLUCRO"));
        assertEquals("14.29", valor(resposta, 1, "VLRIPI"));
        assertEquals("7.14", valor(resposta, 1, "VLRST"));
        assertEquals("164.287", valor(resposta, 1, "PRECOSUGTOT"));
        // Produto sem custo: só preço de tabela e custo.
        assertEquals("9.9", valor(resposta, 3, "PRECOATUAL"));
        // With a cost of zero no price is formed, so the suggested and total prices stay 0.
        assertEquals("0", valor(resposta, 3, "PRECOSUGERIDO"));
        assertEquals("0", valor(resposta, 3, "PRECOSUGTOT"));

        // A session of its own is opened for the count; exactly one note header must remain after
        // the calculation.
        JapeSession.SessionHandle sessao = JapeSession.open();
        try {
            assertEquals(1, new DwfUtils().findEntitiesAsVO("CabecalhoNota").size());
        } finally {
            JapeSession.close(sessao);
        }
    }

    @Test
    public void modoUpdateSimulaSoOsProdutosInformadosComOPrecoDado() throws Exception {
        // In update mode only the listed products are simulated and the given price is kept:
        // profit = 200 − 100 cost − 40 (20% scenario) = 60, which is 30% of 200; total = 200 + 20
        // IPI + 10 ST = 230.
        JsonObject resposta = chamar("calcularPrecoCenario", String.format(CALCULO,
                ", 'update': true, 'produtos': [{'CODPROD': 1, 'PRECOSUGERIDO': 200}]"));
        assertEquals(1, resposta.getAsJsonArray("produtos").size());
        assertEquals("200", valor(resposta, 1, "PRECOSUGERIDO"));
        assertEquals("60", valor(resposta, 1, "VLRLUCRO"));
        assertEquals("30", valor(resposta, 1, "PERCLUCRO"));
        assertEquals("230", valor(resposta, 1, "PRECOSUGTOT"));
        // O preço zero que a listagem devolve não é um preço dado: a fórmula é aplicada.
        resposta = chamar("calcularPrecoCenario", String.format(CALCULO,
                ", 'update': true, 'produtos': [{'CODPROD': 1, 'PRECOSUGERIDO': 0}]"));
        // The result is the same 142.857 that the formula gives without a price.
        assertEquals("142.857", valor(resposta, 1, "PRECOSUGERIDO"));
    }

    @Test
    public void validacoesDosServicos() throws Exception {
        // Each body lacks only the next required item, so the sequence pins the order of the
        // checks: body, then parametros, filtros, table, scenario, partner and profit percentage.
        // An unknown product in update mode comes last.
        erro("carregarProdutosSimulacao", null, "JSON Body missing!");
        erro("carregarProdutosSimulacao", "{}", "A propriedade 'filtros' não foi informada.");
        erro("carregarProdutosSimulacao", "{'filtros': {'inativos': false}}", "A tabela de preço é obrigatória.");
        erro("calcularPrecoCenario", null, "JSON Body missing!");
        erro("calcularPrecoCenario", "{'filtros': {'codtab': 1}}", "A propriedade 'parametros' não foi informada.");
        erro("calcularPrecoCenario", "{'parametros': {}}", "A propriedade 'filtros' não foi informada.");
        erro("calcularPrecoCenario", "{'filtros': {}, 'parametros': {}}", "A tabela de preço é obrigatória.");
        erro("calcularPrecoCenario", "{'filtros': {'codtab': 1}, 'parametros': {}}", "O cenário é obrigatório.");
        erro("calcularPrecoCenario", "{'filtros': {'codtab': 1}, 'parametros': {'codcenario': 1}}", "O parceiro é obrigatório.");
        erro("calcularPrecoCenario", "{'filtros': {'codtab': 1}, 'parametros': {'codcenario': 1, 'codparc': 1}}",
                "O percentual de lucro é obrigatório.");
        erro("calcularPrecoCenario", String.format(CALCULO, ", 'update': true, 'produtos': [{'CODPROD': 77}]"),
                "Nenhum produto foi encontrado para simulação.");

        // The model-note cases run last because they overwrite the preference; 999 names a note
        // that is not found, and null leaves the preference unset.
        preferenciaNotaModelo(999);
        erro("calcularPrecoCenario", String.format(CALCULO, ""), "Não foi possível encontrar o modelo de nota 999");
        preferenciaNotaModelo(null);
        erro("calcularPrecoCenario", String.format(CALCULO, ""),
                "O parâmetro de 'Guimarães: Número Nota Modelo' não está configurado na tela de preferências.");
    }

    private static void preferenciaNotaModelo(Integer nuNota) throws Exception {
        // Written in a transaction that execWithTx commits, so the service's own session sees the
        // new VALOR.
        new DwfUtils().execWithTx(() -> new DwfUtils().atualizarEntidade("Preferencia", "MODNUNOTAGUI",
                Collections.<String, Object>singletonMap("VALOR", nuNota)));
    }

    private static JsonObject chamar(String metodo, String corpo) throws Exception {
        // A null body is passed as null and not parsed, which makes the service answer "JSON Body
        // missing!".
        return ServiceRunner.call("GuimaraesSP." + metodo, corpo == null ? null : JsonParser.parseString(corpo).getAsJsonObject());
    }

    /**
     * The service's exception arrives wrapped in InvocationTargetException. The AssertionError
     * from fail is not caught here, so a call that succeeds fails the test.
     */
    private static void erro(String metodo, String corpo, String mensagem) throws Exception {
        try {
            chamar(metodo, corpo);
            fail("Esperado: " + mensagem);
        } catch (InvocationTargetException e) {
            assertEquals(mensagem, e.getCause().getMessage());
        }
    }

    /** The product's value, rounded to 3 decimals, without trailing zeros. */
    private static String valor(JsonObject resposta, int codprod, String campo) {
        for (JsonElement produto : resposta.getAsJsonArray("produtos")) {
            if (produto.getAsJsonObject().get("CODPROD").getAsInt() == codprod) {
                // For example 14.2857 becomes 14.286, and 150.000 becomes "150".
                // stripTrailingZeros alone would give 1.5E+2, which is why toPlainString is used.
                return produto.getAsJsonObject().get(campo).getAsBigDecimal().setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            }
        }
        // A product missing from the answer fails the test with its code.
        throw new AssertionError("Produto ausente: " + codprod);
    }
}
