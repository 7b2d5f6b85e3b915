/*
 * Injection factory that returns a new DateMonthCalculator on every get call, from one lazily
 * created factory held in a nested class.
 */
package com.gallarix.util;

import com.gallarix.dagger.internal.Factory;

public final class DateMonthCalculatorFactory implements Factory<DateMonthCalculator> {
    public static DateMonthCalculatorFactory getInstance() {
        return InstanceHolder.instance;
    }

    public static DateMonthCalculator newInstance() {
        return new DateMonthCalculator();
    }

    @Override
    public DateMonthCalculator get() {
        return newInstance();
    }

    private static final class InstanceHolder {
        private static final DateMonthCalculatorFactory instance = new DateMonthCalculatorFactory();
    }
}
