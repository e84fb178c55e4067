/*
 * Models the JSON request body for price formation: optional filters, calculation parameters, a
 * product list and an update flag, which the service bean fills from the body with Gson. TipoCusto
 * maps one-letter cost codes to cost kinds through a map built once in a static block, keyed by
 * lowercased code, so lookups ignore case.
 */
package br.com.meldaria.guimaraes.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class FormacaoPrecoRequest {

    @Nullable
    public FiltroFormacaoPreco filtros;
    @Nullable
    public ParametrosFormacaoPreco parametros;
    @Nullable
    public List<ProdutoFormacaoPreco> produtos = new ArrayList<>();
    @Nullable
    public Boolean update = false;

    /**
     * Relação de índices de custo que podem ser utilizados no cálculo do custo
     */
    public enum TipoCusto {

        Gerencial("G"),
        Reposicao("R"),
        Variavel("V"),
        MedioSemIcms("S"),
        MedioComIcms("C"),
        MedioCalculado("O"),
        MedioGerencial("L");

        private final String value;

        /**
         * Keyed by lowercased code, e.g. "G" is stored as "g", so from("g") and from("G") both
         * return Gerencial.
         */
        private static final Map<String,TipoCusto> ENUM_MAP;

        TipoCusto (String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }

        static {
            Map<String,TipoCusto> map = new HashMap<>();
            for (TipoCusto instance : TipoCusto.values()) {
                map.put(instance.value().toLowerCase(),instance);
            }
            // Made unmodifiable so the shared code table cannot change after class initialization.
            ENUM_MAP = Collections.unmodifiableMap(map);
        }

        /**
         * Returns null for an unknown code; value must not be null.
         */
        public static TipoCusto from(String value){
            // Lowercases the input before the lookup, so from("r") returns Reposicao and from("x")
            // returns null.
            return ENUM_MAP.get(value.toLowerCase());
        }
    }

    public static class FiltroFormacaoPreco{

        public Boolean inativos;
        public BigDecimal codtab;
        public BigDecimal codprod;
        public BigDecimal codgrupoprod;
        /**
         * Kept as a raw code string; TipoCusto.from resolves such a code case-insensitively.
         */
        public String tipocusto;

    }

    public static class ParametrosFormacaoPreco {
        public BigDecimal codparc;
        public BigDecimal codcenario;
        public BigDecimal perclucro;
        public String tipocusto;
    }
}
