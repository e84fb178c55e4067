/*
 * Checks that DwfUtils creates, finds and updates an entity, and that execWithTx commits, since a
 * later session sees the row. Also checks that ExceptionUtils.getRealException unwraps reflection
 * wrappers, at one or two levels, down to the original exception.
 */
package br.com.meldaria.guimaraes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.ws.ServiceRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void dwfUtilsCriaBuscaEAtualizaEntidadesEConfirmaATransacao() throws Exception {
        ServiceRunner.createDatabase();
        final DwfUtils dwf = new DwfUtils();
        final BigDecimal codigo = new BigDecimal(7);
        dwf.execWithTx(() -> {
            DynamicVO cenario = dwf.getDefaultValueObjectInstance("GuimaraesCenario");
            cenario.setProperty("CODCENARIO", codigo);
            cenario.setProperty("DESCRICAO", "Atacado");
            dwf.createEntity("GuimaraesCenario", cenario);
        });

        // A new session sees the row only if execWithTx committed it.
        JapeSession.SessionHandle sessao = JapeSession.open();
        try {
            assertEquals("Atacado", dwf.findEntityAsVO("GuimaraesCenario", codigo).asString("DESCRICAO"));
            // The update goes by key; the next line finds the same row by a clause on the alias
            // "this" and its bound parameter.
            dwf.atualizarEntidade("GuimaraesCenario", codigo, Collections.<String, Object>singletonMap("DESCRICAO", "Varejo"));
            assertEquals(codigo, dwf.findEntityAsVO("GuimaraesCenario", "this.DESCRICAO = ?", "Varejo").asBigDecimal("CODCENARIO"));
            // The count of one shows the update changed the row in place rather than adding
            // another.
            assertEquals(1, dwf.findEntitiesAsVO("GuimaraesCenario").size());
        } finally {
            JapeSession.close(sessao);
        }
    }

    @Test
    public void getRealExceptionDesembrulhaReflexao() {
        Exception alvo = new Exception("Nota/Pedido inexistente");
        assertEquals(alvo.getMessage(), ExceptionUtils.getRealException(new InvocationTargetException(alvo)).getMessage());
        // InvocationTargetException inside UndeclaredThrowableException is unwrapped through both
        // levels.
        assertEquals(alvo.getMessage(), ExceptionUtils.getRealException(
                new UndeclaredThrowableException(new InvocationTargetException(alvo))).getMessage());
        // An exception that is not wrapped comes back as the same instance.
        assertSame(alvo, ExceptionUtils.getRealException(alvo));
    }
}
