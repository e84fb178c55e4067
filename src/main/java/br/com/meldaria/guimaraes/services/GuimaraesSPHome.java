/*
 * EJB home interface that creates GuimaraesSP instances and names the JNDI entries the bean is
 * reached through.
 */
package br.com.meldaria.guimaraes.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GuimaraesSPHome extends EJBHome {

    public static final String COMP_NAME = "java:comp/env/ejb/GuimaraesSP";
    public static final String JNDI_NAME = "br/com/meldaria/guimaraes/services/GuimaraesSP";

    GuimaraesSP create() throws CreateException, RemoteException;

}
