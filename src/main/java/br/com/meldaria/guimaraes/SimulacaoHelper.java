/*
 * Simulates sale-price formation for a set of products: each product's cost, the summed
 * percentages of a pricing scenario and a target profit give a suggested price, and that price's
 * taxes are worked out on a header built from a model note. simularFormacaoPreco drives the flow.
 * It validates the request, loads the scenario, partner and model note, and picks products by code
 * or by filter. It then builds one header through simularCabecalhoNota and, for each product,
 * reads cost via carregarValorCusto, prices it with calcularPrecoSugerido, runs taxes on a
 * one-unit item and fills the result through calcularValoresProduto. carregarProdutosSimulacao
 * returns the same rows with only table price and cost filled, and the built header is kept in the
 * current JapeSession keyed by model note and partner.
 */
package br.com.meldaria.guimaraes;

import br.com.meldaria.guimaraes.data.FormacaoPrecoRequest;
import br.com.meldaria.guimaraes.data.FormacaoPrecoRequest.FiltroFormacaoPreco;
import br.com.meldaria.guimaraes.data.FormacaoPrecoRequest.TipoCusto;
import br.com.meldaria.guimaraes.data.ProdutoFormacaoPreco;
import br.com.meldaria.guimaraes.utils.DwfUtils;
import br.com.meldaria.guimaraes.utils.ExceptionUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.PrePersistEntityState;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.comercial.BarramentoRegra;
import br.com.meldaria.modelcore.comercial.CentralItemNota;
import br.com.meldaria.modelcore.comercial.CentralItemNota.ParamsInicializacaoProduto;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.comercial.centrais.CACHelper;
import br.com.meldaria.modelcore.comercial.impostos.ImpostosHelpper;
import br.com.meldaria.modelcore.comercial.util.TipoOperacaoUtils;
import br.com.meldaria.modelcore.dwfdata.vo.ItemNotaVO;
import br.com.meldaria.modelcore.util.ParameterUtils;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

public class SimulacaoHelper {
	private static final Logger logger = Logger.getLogger(SimulacaoHelper.class.getName());
	
	/**
	 * Source of entity lookups, default value objects, the facade and the JDBC wrapper; every
	 * query in this class goes through it.
	 */
	private final DwfUtils dwf;
	/**
	 * Used together with authentication only when the simulated header is passed through the
	 * header rules in simularCabecalhoNota.
	 */
	private final CACHelper cacHelper;
	private final AuthenticationInfo authentication;
	/**
	 * Read only in the pricing loop, through Objects.requireNonNull.
	 */
	private final CentralItemNota centralItemNota;
	
	@SuppressWarnings("unused")
	protected SimulacaoHelper() {
		this.centralItemNota = null;
		authentication = null;
		cacHelper = null;
		dwf = null;
	}
	
	public SimulacaoHelper(CentralItemNota centralItemNota,
			DwfUtils dwf, CACHelper cacHelper,
			AuthenticationInfo authentication) {
		
		this.dwf = dwf;
		this.cacHelper = cacHelper;
		this.authentication = authentication;
		this.centralItemNota = centralItemNota;
	}
	/**
	 * Requires parametros, filtros, codtab, codcenario, codparc and perclucro; each missing one
	 * throws with its own message before any lookup. Returns one entry per product found, in the
	 * order the product query returns them.
	 */
	public List<ProdutoFormacaoPreco> simularFormacaoPreco(FormacaoPrecoRequest request) throws Exception {
		if (request.parametros == null) throw new Exception("A propriedade 'parametros' não foi informada.");
		if (request.filtros == null) throw new Exception("A propriedade 'filtros' não foi informada.");
		
		if (request.filtros.codtab == null) throw new Exception("A tabela de preço é obrigatória.");
		if (request.parametros.codcenario == null) throw new Exception("O cenário é obrigatório.");
		if (request.parametros.codparc == null) throw new Exception("O parceiro é obrigatório.");
		if (request.parametros.perclucro == null) throw new Exception("O percentual de lucro é obrigatório.");
		
		// Maps CODPROD to the caller's row so a price the caller already set can be reused; a
		// repeated code keeps the last row in the list.
		Map<BigDecimal, ProdutoFormacaoPreco> indexProdutos = new HashMap<BigDecimal, ProdutoFormacaoPreco>();
		if (request.produtos != null && !request.produtos.isEmpty()) {
			for (ProdutoFormacaoPreco produto : request.produtos) {
				indexProdutos.put(produto.CODPROD(), produto);
			}
		}

		final BigDecimal percentualLucro = request.parametros.perclucro;
		final TipoCusto tipoCusto = TipoCusto.from(request.parametros.tipocusto);

		DynamicVO cenarioVO = dwf.findEntityAsVO("GuimaraesCenario", request.parametros.codcenario);
		DynamicVO parceiroVO = dwf.findEntityAsVO("Parceiro", request.parametros.codparc);

		@SuppressWarnings("unchecked")
		final List<DynamicVO> indicesCenario = (List<DynamicVO>) cenarioVO.asCollection("GuimaraesIndiceCenario");
		
		// Summed once and reused for every product; indices of 12 and 8 give a total of 20, which
		// calcularValoresProduto applies as 20% of the suggested price.
		BigDecimal percTotalCenario = BigDecimal.ZERO;
		// Soma os percentuais de todos os fatores do cenário
		for (DynamicVO indiceVO : indicesCenario) {
			percTotalCenario = percTotalCenario.add(indiceVO.asBigDecimalOrZero("PERCENTUAL"));
		}
		
		// The model note number comes from a preference; its header supplies the operation type,
		// negotiation type and the other fields copied into the simulated header.
		final BigDecimal nuNotaModelo = (BigDecimal) ParameterUtils.getParameter("MODNUNOTAGUI");
		if (nuNotaModelo == null)
			throw new Exception("O parâmetro de 'Guimarães: Número Nota Modelo' não está configurado na tela de preferências.");
		
		final DynamicVO modeloNotaVO = carregarModeloNotaPorNumero(nuNotaModelo);
		if (modeloNotaVO == null)
			throw new Exception("Não foi possível encontrar o modelo de nota " + nuNotaModelo);

		List<ProdutoFormacaoPreco> produtosSimulados = new ArrayList<>();
		List<DynamicVO> produtosVO;

		// With update set, only the products the caller sent are reloaded by code, and an empty
		// list throws IllegalArgumentException in buildInPlaceholders; otherwise the filter
		// chooses them.
		if (Boolean.TRUE.equals(request.update)) {
			produtosVO = buscarProdutosPorCodigo(request.produtos);
		} else {
			produtosVO = buscarProdutosPorFiltro(request.filtros);
		}

		if (produtosVO.isEmpty()) throw new Exception("Nenhum produto foi encontrado para simulação.");
		
		// Built once before the loop; its NUNOTA and CODEMP are set on every simulated item so
		// taxes are computed against that header.
		final DynamicVO cabVO = simularCabecalhoNota(modeloNotaVO, parceiroVO);

		// One helper, configured once, serves every item in the loop.
		ImpostosHelpper impostosHelper = new ImpostosHelpper();
		impostosHelper.setCalcularTudo(false);
		impostosHelper.setAtualizaImpostos(false);
		impostosHelper.setGravarImpostosParaCalculoDinamico(true);

		Timestamp today = new Timestamp(TimeUtils.getToday());
		// Unique number of the price table in force today; in this method getPrecoTabela uses it
		// only for zero-cost products.
		BigDecimal nutab = ComercialUtils.getNumeroUnicoTabela(today, request.filtros.codtab);

		for (DynamicVO produtoVO : produtosVO) {
			final BigDecimal codprod = produtoVO.asBigDecimal("CODPROD");
			
			// One unit at the chosen price table is initialised; the returned info supplies the
			// product code, quantity, unit price and foreign-currency unit price used further
			// down.
			final ParamsInicializacaoProduto params = new CentralItemNota.ParamsInicializacaoProduto();
			params.nuNota = cabVO.asBigDecimal("NUNOTA");
			params.codProd = codprod;
			params.qtdNeg = BigDecimal.ONE;
			params.codTab = request.filtros.codtab;
			params.buscarApenasPreco = false;
			
			// Also zero when the product has no cost row or the chosen cost column is empty.
			final BigDecimal vlrCusto = carregarValorCusto(tipoCusto, codprod);
			// Se o custo estiver zerado, usa o preço de tabela
			BigDecimal precoSugerido = null;
			
			// Zero-cost products skip the formula and taxes entirely: only the table price is
			// reported, every computed field is zero, and PERCENARIO still shows the scenario
			// total.
			if (BigDecimal.ZERO.compareTo(vlrCusto) == 0) {
				BigDecimal precoAtual = getPrecoTabela(codprod, nutab, today);
				
				ProdutoFormacaoPreco produto = new ProdutoFormacaoPreco();
				
				produto.setCODPROD(produtoVO.asBigDecimalOrZero("CODPROD"));
				produto.setDESCRPROD(produtoVO.asString("DESCRPROD"));
				produto.setPRECOATUAL(precoAtual);
				produto.setCUSTO(vlrCusto);
				
				produto.setPERCENARIO(percTotalCenario);
				produto.setPRECOSUGERIDO(BigDecimal.ZERO);
				produto.setPRECOLUCROZERO(BigDecimal.ZERO);
				produto.setVLRCENARIO(BigDecimal.ZERO);
				produto.setPERCLUCRO(BigDecimal.ZERO);
				produto.setVLRLUCRO(BigDecimal.ZERO);
				produto.setVLRIPI(BigDecimal.ZERO);
				produto.setVLRST(BigDecimal.ZERO);
				produto.setPRECOSUGTOT(BigDecimal.ZERO);
				
				produtosSimulados.add(produto);
				continue;
			}
			
			// A price sent by the caller for this product replaces the formula result. The formula
			// runs only when none was sent, or when it is zero as the listing returns it.
			if (indexProdutos.containsKey(codprod)) {
				precoSugerido = indexProdutos.get(codprod).PRECOSUGERIDO();
			}
			
			if (precoSugerido == null || BigDecimal.ZERO.compareTo(precoSugerido) == 0) {
				// preço = custo / (1 - (%FATORES + %LUCRO) / 100)
				precoSugerido = calcularPrecoSugerido(vlrCusto, percTotalCenario, percentualLucro);
			}

			// Runs after the price is chosen; the initialisation does not feed the suggested
			// price, only the item fields set below and PRECOATUAL.
			ComercialUtils.PrecoUnitarioInfo pui = Objects.requireNonNull(centralItemNota).inicializaProduto(params);
			
			// Built in memory from defaults, with the header attached as a property, and handed to
			// the tax helper; VLRUNIT is the suggested price, not the table price.
			ItemNotaVO itemNotaVO = (ItemNotaVO) dwf.getDefaultValueObjectInstance("ItemNota").wrapInterface(ItemNotaVO.class);
			itemNotaVO.setNUNOTA(cabVO.asBigDecimal("NUNOTA"));
			itemNotaVO.setCODEMP(cabVO.asBigDecimal("CODEMP"));
			itemNotaVO.setCODPROD(pui.getCodProd());
			itemNotaVO.setVLRUNIT(precoSugerido);
			// Price times the initialised quantity, rounded to 2 places: a price of 123.456 with
			// quantity 1 gives 123.46.
			itemNotaVO.setVLRTOT(BigDecimalUtil.getRounded(precoSugerido.multiply(pui.getQtdNeg()), 2));
			itemNotaVO.setQTDNEG(BigDecimal.ONE);
			itemNotaVO.setVLRDESC(BigDecimal.ZERO);
			itemNotaVO.setProperty("VLRUNITMOE", pui.getVlrUnitMoeda());
			itemNotaVO.setProperty("CabecalhoNota", cabVO);
			itemNotaVO.setAceptTransientProperties(true);
			
			// The IPI and ST read from the item just below are the values this call leaves on it.
			impostosHelper.calcularImpostosItem(itemNotaVO, pui.getCodProd());
			
			// PRECOATUAL of the result is the unit price from initialisation, while the breakdown
			// uses the suggested price.
			final ProdutoFormacaoPreco produto = calcularValoresProduto(percentualLucro, precoSugerido, percTotalCenario, vlrCusto, pui.getVlrUnit(),
					itemNotaVO.getVLRIPI(), itemNotaVO.getVLRSUBST());

			produto.setCODPROD(produtoVO.asBigDecimalOrZero("CODPROD"));
			produto.setDESCRPROD(produtoVO.asString("DESCRPROD"));
			
			produtosSimulados.add(produto);
		}

		return produtosSimulados;
	}
	
	/**
	 * Splits the suggested price into cost, scenario share and profit. With price 100, scenario 20
	 * and cost 70: scenario value 20, zero-profit price 90, profit 10, profit percentage 10. A
	 * null percentualLucro reports 0% though the amounts are still computed; a zero price makes
	 * the percentage division throw ArithmeticException.
	 */
	public ProdutoFormacaoPreco calcularValoresProduto(BigDecimal percentualLucro, BigDecimal precoSugerido,
			BigDecimal percTotalCenario, BigDecimal vlrCusto, BigDecimal vlrUnitItem, BigDecimal vlrIpiProduto,
			BigDecimal vlrSubstProduto) {
		// Calcula valores com base no preço sugerido
		// Preço sugerido * Total do Cenário (Retorna o lucro zero se sairmos 'fora' do cenário)
		BigDecimal vlrCenario = precoSugerido.multiply(percTotalCenario.divide(BigDecimal.valueOf(100), BigDecimalUtil.MATH_CTX));
		BigDecimal precoLucroZero = vlrCusto.add(vlrCenario);
		BigDecimal vlrLucro = precoSugerido.subtract(precoLucroZero);
		
		BigDecimal vlrIpi = BigDecimalUtil.getValueOrZero(vlrIpiProduto);
		BigDecimal vlrST = BigDecimalUtil.getValueOrZero(vlrSubstProduto);
		
		BigDecimal percLucro = percentualLucro == null ? BigDecimal.ZERO
				: vlrLucro.divide(precoSugerido, BigDecimalUtil.MATH_CTX).multiply(BigDecimal.valueOf(100));
		
		ProdutoFormacaoPreco produto = new ProdutoFormacaoPreco();
		
		produto.setCUSTO(vlrCusto);
		produto.setPRECOATUAL(vlrUnitItem);
		produto.setPERCENARIO(percTotalCenario);
		produto.setPRECOSUGERIDO(precoSugerido);
		produto.setPERCLUCRO(percLucro);
		produto.setVLRCENARIO(vlrCenario);
		produto.setPRECOLUCROZERO(precoLucroZero);
		produto.setVLRLUCRO(vlrLucro);
		produto.setVLRIPI(vlrIpi);
		produto.setVLRST(vlrST);
		// Price plus taxes: 100 with IPI 5 and ST 3 gives 108; missing tax values count as zero.
		produto.setPRECOSUGTOT(produto.PRECOSUGERIDO().add(vlrIpi).add(vlrST));
		
		return produto;
	}
	
	/**
	 * Grosses the cost up so scenario and profit come out as shares of the final price. Cost 70,
	 * scenario 20, profit 10: 70 / (1 - 0.30) = 100. A null, zero or negative profit uses the
	 * scenario alone: cost 80, scenario 20 gives 100. A percentage sum of exactly 100 makes the
	 * divisor zero and divide throws ArithmeticException.
	 */
	public BigDecimal calcularPrecoSugerido(BigDecimal vlrCusto, BigDecimal percTotalCenario,
			BigDecimal percentualLucro) {
		
		BigDecimal vlrCenarioComLucro;
		if (percentualLucro != null && percentualLucro.compareTo(BigDecimal.ZERO) > 0) {
			BigDecimal vlrPercTotal = BigDecimal.ONE.subtract(
				(percTotalCenario.add(percentualLucro))
					.divide(BigDecimal.valueOf(100), BigDecimalUtil.MATH_CTX));
			
			vlrCenarioComLucro = vlrCusto.divide(vlrPercTotal, BigDecimalUtil.MATH_CTX);
		} else {
			BigDecimal percentualCenario = BigDecimal.ONE.subtract(
				(percTotalCenario)
					.divide(BigDecimal.valueOf(100), BigDecimalUtil.MATH_CTX));	
			
			vlrCenarioComLucro = vlrCusto.divide(percentualCenario, BigDecimalUtil.MATH_CTX);
		}
		
		return vlrCenarioComLucro;
	}
	
	/**
	 * Returns the column chosen by tipoCusto from the product's cost row; no row gives zero, as
	 * does an empty column. A null tipoCusto makes the switch throw NullPointerException when a
	 * row exists.
	 */
	private BigDecimal carregarValorCusto(TipoCusto tipoCusto, BigDecimal codProd) throws Exception {
		// The subquery takes the latest update date for the same product, so among several cost
		// dates the most recent row is read.
		final String clause = "this.CODPROD = ? AND this.DTATUAL = (SELECT MAX(CS.DTATUAL) FROM TGFCUS CS WHERE CS.CODPROD = this.CODPROD)";
		final DynamicVO custoVO = dwf.findEntityAsVO("Custo", clause, codProd);
		
		if (custoVO != null) {
			switch (tipoCusto) {
				case Variavel:	 return custoVO.asBigDecimalOrZero("CUSVARIAVEL");
				case Gerencial:  return custoVO.asBigDecimalOrZero("CUSGER");
				case Reposicao:  return custoVO.asBigDecimalOrZero("CUSREP");
				case MedioComIcms:  return custoVO.asBigDecimalOrZero("CUSMEDICM");
				case MedioSemIcms:  return custoVO.asBigDecimalOrZero("CUSSEMICM");
				case MedioCalculado:  return custoVO.asBigDecimalOrZero("CUSMEDCALC");
				case MedioGerencial:  return custoVO.asBigDecimalOrZero("CUSMED");
			}
		}
		
		return BigDecimal.ZERO;
	}

	/**
	 * Returns table price and cost for each filtered product with every simulated field zero;
	 * without tipocusto, TipoCusto.Gerencial is used.
	 */
	public List<ProdutoFormacaoPreco> carregarProdutosSimulacao(FiltroFormacaoPreco filtros) throws Exception {
		if (filtros.codtab == null) throw new Exception("A tabela de preço é obrigatória.");
		
		// Pega o numunico da tabela de preços
		Timestamp today = new Timestamp(TimeUtils.getToday());
		BigDecimal nutab = ComercialUtils.getNumeroUnicoTabela(today, filtros.codtab);
		
		List<DynamicVO> produtosVO = buscarProdutosPorFiltro(filtros);
		List<ProdutoFormacaoPreco> produtos = new ArrayList<>();
		
		for (DynamicVO produtoVO : produtosVO) {
			TipoCusto tipoCusto = filtros.tipocusto != null ? TipoCusto.from(filtros.tipocusto) : TipoCusto.Gerencial; 
			BigDecimal codprod = produtoVO.asBigDecimal("CODPROD");
			BigDecimal precoAtual = getPrecoTabela(codprod, nutab, today);
			BigDecimal custoAtual = carregarValorCusto(tipoCusto, codprod);
			
			ProdutoFormacaoPreco produto = new ProdutoFormacaoPreco();
			
			produto.setCODPROD(codprod);
			produto.setDESCRPROD(produtoVO.asString("DESCRPROD"));
			produto.setPRECOATUAL(precoAtual);
			produto.setCUSTO(custoAtual);
			
			produto.setVLRCENARIO(BigDecimal.ZERO);
			produto.setPERCLUCRO(BigDecimal.ZERO);
			produto.setPRECOLUCROZERO(BigDecimal.ZERO);
			produto.setPERCENARIO(BigDecimal.ZERO);
			produto.setPRECOSUGERIDO(BigDecimal.ZERO);
			produto.setPRECOSUGTOT(BigDecimal.ZERO);
			produto.setVLRIPI(BigDecimal.ZERO);
			produto.setVLRST(BigDecimal.ZERO);
			produto.setVLRLUCRO(BigDecimal.ZERO);

			produtos.add(produto);
		}
		 
		return produtos;
	}
	
	/**
	 * Grows the clause and its argument list in step so each ? matches the argument added with it.
	 * With codprod 10 and inactive products excluded, the clause is CODPROD <> 0 AND this.CODPROD
	 * = ? AND this.ATIVO = 'S' with arguments [10].
	 */
	private List<DynamicVO> buscarProdutosPorFiltro(FiltroFormacaoPreco filtros) throws Exception {
		
		// The base condition drops product code 0 and lets every optional filter start with AND.
		String clause = "CODPROD <> 0";
		
		List<Object> arguments = new ArrayList<Object>();
		if (filtros.codprod != null) {
			clause = clause + " AND this.CODPROD = ?";
			arguments.add(filtros.codprod);
		}
		if (filtros.codgrupoprod != null) {
			clause = clause + " AND this.CODGRUPOPROD = ?";
			arguments.add(filtros.codgrupoprod);
		}
		if (!filtros.inativos) {
			clause = clause + " AND this.ATIVO = 'S'";
		}

		FinderWrapper wrapper = new FinderWrapper("Produto", clause, arguments.toArray());
		// Results are capped at 10000 rows, ordered by CODPROD.
		wrapper.setMaxResults(10000);
		wrapper.setLimitedResultSize(10000);
		wrapper.setOrderBy("CODPROD");
		
		return dwf.findEntitiesAsVO(wrapper);
	}
	
	/**
	 * Returns size comma-separated question marks for an IN list: 3 gives "?, ?, ?". The loop
	 * writes ", ?" each time, then the leading comma is deleted and the leading space trimmed.
	 * Zero throws IllegalArgumentException; a negative size leaves the builder empty and
	 * deleteCharAt(0) throws StringIndexOutOfBoundsException.
	 */
	public static String buildInPlaceholders(int size) throws IllegalArgumentException {
		if (size == 0) {
			throw new IllegalArgumentException("Não foi possível gerar os placeholders, a quantidade de elementos é zero.");
        }
		
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < size; ++i)
			builder.append(", ?");
		
		return builder.deleteCharAt(0).toString().trim();
	}
	
	/**
	 * Loads the caller's products with one IN query; parameters are added in list order to match
	 * the placeholders, and a repeated code still matches its product once.
	 */
	private List<DynamicVO> buscarProdutosPorCodigo(List<ProdutoFormacaoPreco> produtos) throws Exception {
		final String placeholders = buildInPlaceholders(produtos.size());
		
		List<Object> parameters = new ArrayList<Object>();
		for (ProdutoFormacaoPreco produto : produtos) {
			parameters.add(produto.CODPROD());
		}
		
		return dwf.findEntitiesAsVO("Produto", "this.CODPROD IN (" + placeholders + ")", parameters.toArray());
	}
	
	/**
	 * Calls STP_OBTEM_PRECO2 with table unique number, product and date and returns its fourth,
	 * output, parameter; registered as DOUBLE, it is read back as BigDecimal, and SQL NULL comes
	 * back as null. The session is opened before its connection is taken.
	 */
	public BigDecimal getPrecoTabela(BigDecimal codProduto, BigDecimal numeroTabela, Timestamp dtVigor) throws Exception {
		JdbcWrapper jdbcWrapper = null;
		CallableStatement cstmt = null;

		try {
			jdbcWrapper = dwf.getFacade().getJdbcWrapper();
			jdbcWrapper.openSession();
			
			Connection connection = jdbcWrapper.getConnection();
			cstmt = connection.prepareCall("{call STP_OBTEM_PRECO2(?, ?, ?,?)}");

			cstmt.setBigDecimal(1, numeroTabela);
			cstmt.setBigDecimal(2, codProduto);
			cstmt.setTimestamp(3, dtVigor);
			cstmt.registerOutParameter(4, Types.DOUBLE); // vlr

			cstmt.execute();
			return cstmt.getBigDecimal(4);

		} finally {
			// The statement and the session are closed on every path, including when the procedure
			// call throws.
			if (cstmt != null) cstmt.close();
			JdbcWrapper.closeSession(jdbcWrapper);
		}
	}
	
	/**
	 * Looks up the header with the given NUNOTA; simularFormacaoPreco checks the result for null.
	 * A lookup error whose root message contains "Nota/Pedido" is rethrown with a message saying
	 * the model does not exist, and any other root error is rethrown as is.
	 */
	public DynamicVO carregarModeloNotaPorNumero(BigDecimal nunota) throws Exception {
		DynamicVO modeloVO = null;
		
		try {
			modeloVO = dwf.findEntityAsVO("CabecalhoNota", "this.NUNOTA = ?", nunota);
		} catch(Exception ex) {
			final Exception real = ExceptionUtils.getRealException(ex);
			if (real.getMessage().contains("Nota/Pedido")) {
				throw new Exception("Modelo de Nota/Pedido não existe.", real.getCause());
			} else {
				throw real;
			}
		}
		
		return modeloVO;
	}

	/**
	 * Turns the model note into the header the simulated items belong to: a clone with key,
	 * references and document-specific fields cleared, partner and dates replaced, then passed
	 * through the header rules. Without a current session nothing is cached and each call builds a
	 * new header.
	 */
	public final DynamicVO simularCabecalhoNota(DynamicVO modeloNotaVO, DynamicVO parceiroVO) throws Exception
    {
        // The cached header is keyed by the model note and the partner, so while the session lasts
        // a later call with the same pair gets the header already built.
        final String cacheKey = getClass().getName() + ":simularCabecalhoNota_cache@"
                + modeloNotaVO.asBigDecimal("NUNOTA") + ":" + parceiroVO.asBigDecimal("CODPARC");
        if (JapeSession.hasCurrentSession() && JapeSession.getProperty(cacheKey) != null) {
            return (DynamicVO) JapeSession.getProperty(cacheKey);
        }
        
		// Clearing the primary key and references detaches the clone from the model record while
		// keeping its other settings.
		DynamicVO cabecalhoVO = modeloNotaVO.buildClone();
		cabecalhoVO.setPrimaryKey(null);
		cabecalhoVO.clearReferences();

		// Anula campos que não serão definidos na nota de orçamento
		final String[] camposParaAnular = { "DHTIPOPER", "STATUSNOTA", "DTNEG", "HRMOV", "DTMOV", "VOLUME", "QTDVOL", "CHAVENFE", 
				"CODMAQ", "DANFE", "DTENTSAI", "DTFATUR", "DHPROTOC", "DHREGDPEC", "NULOTENFE", "NULOTENFSE", "NUMALEATORIO",
				"NUMCOTACAO", "NUMNFSE", "NUMPROTOC", "NUMREGDPEC", "NUNOTA", "NUNOTAPEDFRET", "TPEMISNFE", "TPEMISNFSE", 
				"STATUSNFE", "STATUSNFSE", "COMGER", "NUREM" };

		for (String nomeCampo : camposParaAnular) {
			cabecalhoVO.setProperty(nomeCampo, null);
		}
		
		// CODTIPOPER is not in the cleared list, so it still holds the model's operation type
		// here.
		final DynamicVO operacaoVO = TipoOperacaoUtils.getTopVO(cabecalhoVO.asBigDecimal("CODTIPOPER"));
		
		if (operacaoVO == null) {
			throw new Exception("Não foi possível encontrar o tipo de operação da nota modelo #" + modeloNotaVO.asBigDecimal("NUNOTA"));
		}
		
		final DynamicVO vendaVO = modeloNotaVO.asDymamicVO("TipoNegociacao");
		if (vendaVO == null) {
			throw new Exception("Não foi possível encontrar o tipo de negociação da nota modelo #" + modeloNotaVO.asBigDecimal("NUNOTA"));
		}

		cabecalhoVO.setProperty("NUNOTA", null);
		cabecalhoVO.setProperty("DTNEG", TimeUtils.getNow());
		cabecalhoVO.setProperty("TIPMOV", operacaoVO.asString("TIPMOV"));
		cabecalhoVO.setProperty("CODPARC", parceiroVO.asBigDecimal("CODPARC"));
		cabecalhoVO.setProperty("OBSERVACAO", "__Formação Preço de Venda__");

		// Preenche o tipo de operação e o tipo de negociação da nota
		cabecalhoVO.setProperty("CODTIPOPER", operacaoVO.asBigDecimal("CODTIPOPER"));
		// DHTIPOPER, cleared above, and DHTIPVENDA take the DHALTER timestamp of the operation and
		// negotiation records looked up above.
		cabecalhoVO.setProperty("DHTIPOPER", operacaoVO.asTimestamp("DHALTER"));

		cabecalhoVO.setProperty("CODTIPVENDA", vendaVO.asBigDecimal("CODTIPVENDA"));
		cabecalhoVO.setProperty("DHTIPVENDA", vendaVO.asTimestamp("DHALTER"));

		// The rules run with the constructor's authentication; the VO taken from their state, not
		// cabecalhoVO, is cached and returned, and its NUNOTA and CODEMP are what the pricing loop
		// puts on each item.
		PrePersistEntityState cabecalhoState = PrePersistEntityState.build(dwf.getFacade(), "CabecalhoNota", cabecalhoVO);
		BarramentoRegra regras = cacHelper.incluirAlterarCabecalho(authentication, cabecalhoState);
		DynamicVO cabVO = (DynamicVO) regras.getState().getNewVO();
		
		if (JapeSession.hasCurrentSession()) {
			JapeSession.putProperty(cacheKey, cabVO);
		}
		
		return cabVO;
	}

}
