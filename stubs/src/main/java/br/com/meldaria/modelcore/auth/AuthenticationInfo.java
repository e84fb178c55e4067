/* Stand-in for the ERP host platform: the signed-in user. Sign-in is not rebuilt; there is one plain
   current user. */
package br.com.meldaria.modelcore.auth;

public class AuthenticationInfo {

    private static final AuthenticationInfo CURRENT = new AuthenticationInfo();

    public static AuthenticationInfo getCurrent() {
        return CURRENT;
    }
}
