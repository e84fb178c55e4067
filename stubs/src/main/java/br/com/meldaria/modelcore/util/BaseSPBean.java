/* Stand-in for the ERP host platform: base of the service beans. Their lifecycle belongs to the host's
   container, which is not rebuilt, so these methods do nothing. */
package br.com.meldaria.modelcore.util;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public abstract class BaseSPBean implements SessionBean {

    public void setSessionContext(SessionContext context) {
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }
}
