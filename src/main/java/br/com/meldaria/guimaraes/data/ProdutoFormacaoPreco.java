/*
 * Carries one product row of a price-formation result: code and description, current and suggested
 * prices, cost, and profit, tax and scenario values. The service bean serializes each instance
 * with Gson, which reads the private fields directly, so the JSON keys are the uppercase field
 * names. Accessors are named after the fields with no get prefix; the first ten setters return
 * this for chaining, while the last three return void.
 */
package br.com.meldaria.guimaraes.data;

import java.math.BigDecimal;

public class ProdutoFormacaoPreco {
    /**
     * Field names double as JSON keys, so renaming a field changes the response seen by clients.
     */
    private BigDecimal CODPROD;
    private String DESCRPROD;
    private BigDecimal PRECOATUAL;
    private BigDecimal PRECOSUGERIDO;
    private BigDecimal CUSTO;
    private BigDecimal PERCENARIO;
    private BigDecimal VLRLUCRO;
    private BigDecimal VLRIPI;
    private BigDecimal VLRST;
    private BigDecimal PRECOSUGTOT;
    private BigDecimal VLRCENARIO;
    private BigDecimal PERCLUCRO;
    private BigDecimal PRECOLUCROZERO;

    /**
     * Plain accessor with no get prefix, so JavaBeans-style introspection does not see it as a
     * getter.
     */
    public BigDecimal CODPROD() {
        return CODPROD;
    }

    /**
     * Returns this so several fields can be set in one chained expression.
     */
    public ProdutoFormacaoPreco setCODPROD(BigDecimal CODPROD) {
        this.CODPROD = CODPROD;
        return this;
    }

    public String DESCRPROD() {
        return DESCRPROD;
    }

    public ProdutoFormacaoPreco setDESCRPROD(String DESCRPROD) {
        this.DESCRPROD = DESCRPROD;
        return this;
    }

    public BigDecimal PRECOATUAL() {
        return PRECOATUAL;
    }

    public ProdutoFormacaoPreco setPRECOATUAL(BigDecimal PRECOATUAL) {
        this.PRECOATUAL = PRECOATUAL;
        return this;
    }

    public BigDecimal PRECOSUGERIDO() {
        return PRECOSUGERIDO;
    }

    public ProdutoFormacaoPreco setPRECOSUGERIDO(BigDecimal PRECOSUGERIDO) {
        this.PRECOSUGERIDO = PRECOSUGERIDO;
        return this;
    }

    public BigDecimal CUSTO() {
        return CUSTO;
    }

    public ProdutoFormacaoPreco setCUSTO(BigDecimal CUSTO) {
        this.CUSTO = CUSTO;
        return this;
    }

    public BigDecimal PERCENARIO() {
        return PERCENARIO;
    }

    public ProdutoFormacaoPreco setPERCENARIO(BigDecimal PERCENARIO) {
        this.PERCENARIO = PERCENARIO;
        return this;
    }

    public BigDecimal VLRLUCRO() {
        return VLRLUCRO;
    }

    public ProdutoFormacaoPreco setVLRLUCRO(BigDecimal VLRLUCRO) {
        this.VLRLUCRO = VLRLUCRO;
        return this;
    }

    public BigDecimal VLRIPI() {
        return VLRIPI;
    }

    public ProdutoFormacaoPreco setVLRIPI(BigDecimal VLRIPI) {
        this.VLRIPI = VLRIPI;
        return this;
    }

    public BigDecimal VLRST() {
        return VLRST;
    }

    public ProdutoFormacaoPreco setVLRST(BigDecimal VLRST) {
        this.VLRST = VLRST;
        return this;
    }

    public BigDecimal PRECOSUGTOT() {
        return PRECOSUGTOT;
    }

    public ProdutoFormacaoPreco setPRECOSUGTOT(BigDecimal PRECOSUGTOT) {
        this.PRECOSUGTOT = PRECOSUGTOT;
        return this;
    }

    public BigDecimal VLRCENARIO() {
        return VLRCENARIO;
    }

    /**
     * Returns void, unlike the setters above, so it cannot sit inside a setter chain and must be
     * called as its own statement.
     */
    public void setVLRCENARIO(BigDecimal VLRCENARIO) {
        this.VLRCENARIO = VLRCENARIO;
    }

    public BigDecimal PERCLUCRO() {
        return PERCLUCRO;
    }

    /**
     * Also returns void; chaining stops at VLRCENARIO, PERCLUCRO and PRECOLUCROZERO.
     */
    public void setPERCLUCRO(BigDecimal PERCLUCRO) {
        this.PERCLUCRO = PERCLUCRO;
    }

    public BigDecimal PRECOLUCROZERO() {
        return PRECOLUCROZERO;
    }

    public void setPRECOLUCROZERO(BigDecimal PRECOLUCROZERO) {
        this.PRECOLUCROZERO = PRECOLUCROZERO;
    }
}
