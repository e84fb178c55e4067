/* Stand-in for the ERP host platform: the exception that services raise to the host. */
package br.com.meldaria.modelcore;

public class MGEModelException extends Exception {

    public MGEModelException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Raises the error as an MGEModelException with the same message. */
    public static void throwMe(Throwable error) throws MGEModelException {
        throw error instanceof MGEModelException ? (MGEModelException) error : new MGEModelException(error.getMessage(), error);
    }
}
