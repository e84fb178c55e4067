/*
 * Serves two JSON operations: loading products for a price simulation from filters, and computing
 * scenario prices from a full request. Both read the body from the service context, open a
 * JapeSession and, inside execWithFakeTX, build a SimulacaoHelper, convert the JSON with Gson and
 * delegate to the helper. The resulting products are written back as a produtos array next to
 * sucesso true. Failures inside the block go through MGEModelException.throwMe, and the session is
 * closed in finally either way.
 */
package br.com.meldaria.guimaraes.services;

import br.com.meldaria.guimaraes.SimulacaoHelper;
import br.com.meldaria.guimaraes.data.FormacaoPrecoRequest;
import br.com.meldaria.guimaraes.data.ProdutoFormacaoPreco;
import br.com.meldaria.guimaraes.utils.DwfUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.comercial.CentralItemNota;
import br.com.meldaria.modelcore.comercial.centrais.CACHelper;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class GuimaraesSPBean extends BaseSPBean implements SessionBean {

    private static final Logger logger = Logger.getLogger(GuimaraesSPBean.class);

    public void carregarProdutosSimulacao(final ServiceContext ctx) throws Exception {
        JsonObject requestBody = ctx.getJsonRequestBody();
        // Checked before any session is opened, so a missing body fails with a plain Exception and
        // no session work.
        if (requestBody == null) {
            throw new Exception("JSON Body missing!");
        }
        // Final because the anonymous TXBlock below reads it.
        final Gson gson = new Gson();
        final JsonObject filtrosObject = requestBody.getAsJsonObject("filtros");
        // Only filtros is read from the body here; any other keys are ignored by this operation.
        if(filtrosObject == null){
            throw new Exception("A propriedade 'filtros' não foi informada.");
        }
        // Starts null so the finally block still has a value to pass to JapeSession.close if open
        // throws.
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            hnd.execWithFakeTX(new JapeSession.TXBlock() {
                @Override
                public void doWithTx() throws Exception {
                    // Created inside the block, so each request gets a new helper bound to the
                    // current user's authentication.
                    SimulacaoHelper simulacaoHelper = new SimulacaoHelper(new CentralItemNota(), new DwfUtils(), new CACHelper(), AuthenticationInfo.getCurrent());
                    FormacaoPrecoRequest.FiltroFormacaoPreco filtros = gson.fromJson(filtrosObject, FormacaoPrecoRequest.FiltroFormacaoPreco.class);
                    List<ProdutoFormacaoPreco> produtos = simulacaoHelper.carregarProdutosSimulacao(filtros);
                    JsonArray produtosArray = new JsonArray();
                    for (ProdutoFormacaoPreco produto : produtos) {
                        // Gson serializes fields, not accessors, so each product becomes an object
                        // keyed by its uppercase field names, and null fields are left out under
                        // default Gson settings.
                        produtosArray.add(gson.toJsonTree(produto));
                    }
                    JsonObject result = new JsonObject();
                    result.addProperty("sucesso", true);
                    result.add("produtos", produtosArray);

                    // Status and response are set only after every product has serialized; an
                    // earlier failure leaves them unset and the exception propagates.
                    ctx.setStatus(200);
                    ctx.setJsonResponse(result);
                }
            });
        } catch (Exception e) {
            // Only failures raised inside the try reach here; the body checks above throw before
            // it.
            MGEModelException.throwMe(e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    public void calcularPrecoCenario(final ServiceContext ctx) throws Exception {
        // Final because the anonymous TXBlock reads it when binding the full request.
        final JsonObject requestBody = ctx.getJsonRequestBody();
        if (requestBody == null) {
            throw new Exception("JSON Body missing!");
        }
        final Gson gson = new Gson();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            hnd.execWithFakeTX(new JapeSession.TXBlock() {
                @Override
                public void doWithTx() throws Exception {
                    SimulacaoHelper simulacaoHelper = new SimulacaoHelper(new CentralItemNota(), new DwfUtils(), new CACHelper(), AuthenticationInfo.getCurrent());
                    // Unlike carregarProdutosSimulacao, the whole body is bound, so filtros,
                    // parametros, produtos and update all come from it, and keys it omits keep the
                    // class defaults.
                    FormacaoPrecoRequest request = gson.fromJson(requestBody, FormacaoPrecoRequest.class);
                    List<ProdutoFormacaoPreco> produtos = simulacaoHelper.simularFormacaoPreco(request);
                    JsonArray produtosArray = new JsonArray();
                    for (ProdutoFormacaoPreco produto : produtos) {
                        produtosArray.add(gson.toJsonTree(produto));
                    }
                    JsonObject result = new JsonObject();
                    result.addProperty("sucesso", true);
                    result.add("produtos", produtosArray);

                    ctx.setStatus(200);
                    ctx.setJsonResponse(result);
                }
            });
        } catch (Exception e) {
            MGEModelException.throwMe(e);
        } finally {
            JapeSession.close(hnd);
        }
    }

}
