package com.gallarix.util;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

public class DateMonthCalculator {

    /**
     * Counts month steps between the current date and the given date, in either direction.
     *
     * @param date the other date
     * @return the number of month steps needed to reach the later date, minus one
     */
    public int monthsUntil(Date date) {
        Date curDate = new Date();
        Calendar cal = Calendar.getInstance();

        if (date.before(curDate)) {
            cal.setTime(date);
            date = curDate;
        } else {
            cal.setTime(curDate);
        }

        int months = 0;
        while (cal.getTime().before(date)) {
            cal.add(Calendar.MONTH, 1);
            months++;
        }

        // If now is the 15th and date is the 10th two months later, the steps land on the two
        // following 15ths, so this returns 1. Equal dates return -1.
        return months - 1;
    }

    @Inject
    public DateMonthCalculator() {}
}
