/*
 * Remote EJB interface for the two JSON service operations whose bodies GuimaraesSPBean provides.
 */
package br.com.meldaria.guimaraes.services;

import br.com.meldaria.ws.ServiceContext;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface GuimaraesSP extends EJBObject {

    void carregarProdutosSimulacao(ServiceContext ctx) throws Exception, RemoteException;

    void calcularPrecoCenario(ServiceContext ctx) throws Exception, RemoteException;

}
