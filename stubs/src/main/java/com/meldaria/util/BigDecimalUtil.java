/* Stand-in for the ERP host platform (not the real library): decimal helpers the plug-in calls. */
package com.meldaria.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class BigDecimalUtil {

    public static final MathContext MATH_CTX = MathContext.DECIMAL128;

    public static BigDecimal getRounded(BigDecimal value, int scale) {
        return value.setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal getValueOrZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
