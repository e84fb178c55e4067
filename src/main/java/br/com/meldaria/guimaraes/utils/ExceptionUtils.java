/*
 * Unwraps reflection wrapper exceptions so callers get the message of the exception thrown by the
 * invoked code, with the wrapper kept as the cause.
 */
package br.com.meldaria.guimaraes.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

public class ExceptionUtils {

    public static Exception getRealException(Exception ex) {
        if (ex instanceof InvocationTargetException) {
            return new Exception(((InvocationTargetException) ex).getTargetException().getMessage(), ex);
        }
        if (ex instanceof UndeclaredThrowableException) {
            Throwable e = ((UndeclaredThrowableException) ex).getUndeclaredThrowable();
            if (e instanceof InvocationTargetException) {
                return new Exception(((InvocationTargetException) e).getTargetException().getMessage(), e);
            }
        }
        // Any other exception, including an UndeclaredThrowableException around something else,
        // comes back as is.
        return ex;
    }

}
