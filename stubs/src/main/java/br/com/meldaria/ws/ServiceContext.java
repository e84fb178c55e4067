/* Stand-in for the ERP host platform: the context of one service call, holding its JSON body and
   response. */
package br.com.meldaria.ws;

import com.google.gson.JsonObject;

public class ServiceContext {

    private final JsonObject jsonRequestBody;
    private JsonObject jsonResponse;
    private int status;

    public ServiceContext(JsonObject jsonRequestBody) {
        this.jsonRequestBody = jsonRequestBody;
    }

    public JsonObject getJsonRequestBody() {
        return jsonRequestBody;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setJsonResponse(JsonObject jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public JsonObject getJsonResponse() {
        return jsonResponse;
    }
}
