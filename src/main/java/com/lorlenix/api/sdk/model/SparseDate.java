/*
 * Stores a calendar date whose day, month and year are each optional, with 0 marking an unknown
 * part, and formats those parts as German-style strings. The public constructor maps null
 * arguments to 0 and hands over to the private one, which checks ranges; the fields are final.
 * Every getter throws IllegalStateException for an unknown part, and toString picks a pattern from
 * which parts are known.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.util.Objects;

/**
 * A date whose day, month and year may each be unknown (stored as 0).
 *
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class SparseDate {

    /**
     * Upper bounds for day and month; 0 stays allowed below them as the unknown marker, and a year
     * must be 0 or fall within MIN_YEAR..MAX_YEAR inclusive.
     */
    public static final int MAX_DAY = 31;
    public static final int MAX_MONTH = 12;
    public static final int MIN_YEAR = 1899;
    public static final int MAX_YEAR = 2199;

    private final int day;
    private final int month;
    private final int year;

    public int getDayOfMonth() throws IllegalStateException {
        if (!hasDay()) {
            throw new IllegalStateException("Day is unknown");
        } else {
            return day;
        }
    }

    public int getMonthOfYear() throws IllegalStateException {
        if (!hasMonth()) {
            throw new IllegalStateException("Month is unknown");
        } else {
            return month;
        }
    }

    public int getYear() throws IllegalStateException {
        if (!hasYear()) {
            throw new IllegalStateException("Year is unknown");
        } else {
            return year;
        }
    }

    public SparseDate(Integer day, Integer month, Integer year) throws IllegalArgumentException {
        // A null part becomes 0, the unknown marker, so null and an explicit 0 give the same date.
        this(
                day == null ? 0 : day,
                month == null ? 0 : month,
                year == null ? 0 : year
        );
    }

    /**
     * @param day   is 0 if unavailable
     * @param month is 0 if unavailable
     * @param year  is 0 if unavailable
     */
    private SparseDate(int day, int month, int year) throws IllegalArgumentException {
        // Each part is checked only against its own range; no check ties day to month or year, so
        // day 31 with month 2 is accepted.
        if (day < 0 || day > MAX_DAY) {
            throw new IllegalArgumentException("Invalid day of month '" + day + "', value needs to be between 1 and " + MAX_DAY + " or 0 if unknown");
        }
        if (month < 0 || month > MAX_MONTH) {
            throw new IllegalArgumentException("Invalid month of year '" + month + "', value needs to be between 1 and " + MAX_MONTH + " or 0 if unknown");
        }
        if (year != 0) {
            if (year < MIN_YEAR || year > MAX_YEAR) {
                throw new IllegalArgumentException("Invalid year '" + year + "', value needs to be between " + MIN_YEAR + " and " + MAX_YEAR + " or 0 if unknown");
            }
        }

        this.day = day;
        this.month = month;
        this.year = year;
    }

    public boolean hasDay() {
        return day != 0;
    }

    public boolean hasMonth() {
        return month != 0;
    }

    public boolean hasYear() {
        return year != 0;
    }

    /**
     * @return day of month, as string, 1, 2, 3, ..., 31.
     * @throws IllegalStateException
     */
    public String getD() throws IllegalStateException {
        if (!hasDay()) {
            throw new IllegalStateException("Day is unknown");
        } else {
            return String.valueOf(day);
        }
    }

    /**
     * @return zero padded day of month, this can be 01, 02, 03, ..., 31.
     * @throws IllegalStateException
     */
    public String getDD() throws IllegalStateException {
        if (!hasDay()) {
            throw new IllegalStateException("Day is unknown");
        }

        // Pads single-digit days, so 7 gives "07" and 15 stays "15".
        if (day < 10) {
            return "0" + day;
        } else {
            return String.valueOf(day);
        }
    }

    /**
     * @return month of year, as string, 1 ..., 10, 11, 12
     * @throws IllegalStateException
     */
    public String getM() throws IllegalStateException {
        if (!hasMonth()) {
            throw new IllegalStateException("Month is unknown");
        } else {
            return String.valueOf(month);
        }
    }

    /**
     * @return zero padded month of year, as string, 01, ..., 10, 11, 12
     * @throws IllegalStateException
     */
    public String getMM() throws IllegalStateException {
        if (!hasMonth()) {
            throw new IllegalStateException("Month is unknown");
        }

        if (month < 10) {
            return "0" + month;
        } else {
            return String.valueOf(month);
        }
    }

    /**
     * @return month of year, as string, Januar, März, September
     * @throws IllegalStateException
     */
    public String getMMMM() throws IllegalStateException {
        if (!hasMonth()) {
            throw new IllegalStateException("Month is unknown");
        } else {
            String[] months = {
                    "Januar", "Februar", "März", "April", "Mai", "Juni",
                    "Juli", "August", "September", "Oktober", "November", "Dezember"
            };
            // The index is month - 1, so month 3 reads "März"; the constructor's range check keeps
            // the index within 0..11.
            return months[month - 1];
        }
    }

    /**
     * @return year as string, but always with two digits in length, 20, 99, 19, 01
     * @throws IllegalStateException
     */
    public String getYY() throws IllegalStateException {
        if (!hasYear()) {
            throw new IllegalStateException("Year is unknown");
        }

        String year = String.valueOf(this.year);
        // Allowed years have four digits, so the last two are taken: 2005 gives "05" and 1899
        // gives "99".
        if (year.length() == 1) {
            return "0" + year;
        } else if (year.length() > 2) {
            return year.substring(year.length() - 2);
        } else {
            return year;
        }
    }

    /**
     * @return year as string, always with four digits in length, as allowed years have four
     * @throws IllegalStateException if the year is unknown
     */
    public String getYYYY() {
        // Delegates to getYear, so it throws IllegalStateException for an unknown year, like the
        // other getters.
        return String.valueOf(getYear());
    }

    @Override
    public int hashCode() {
        return Objects.hash(day, month, year);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof SparseDate) {
            SparseDate sp = (SparseDate) object;
            // Unknown parts compare as 0, so two dates are equal only if the same parts are known
            // with the same values.
            return day == sp.day && month == sp.month && year == sp.year;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Known patterns drop unknown parts: 5, 3, 2021 gives "05.03.2021"; 5, 3, 0 gives "05.03";
        // 0, 3, 2021 gives "03.2021"; and 0, 3, 0 gives "März". Other mixes fall to the raw form
        // with zeros, so 5, 0, 2021 gives "5.0.2021" and all unknown gives "0.0.0".
        if (day != 0 && month != 0 && year != 0) {
            return getDD() + "." + getMM() + "." + getYYYY();
        } else if (day != 0 && month != 0) {
            return getDD() + "." + getMM();
        } else if (month != 0 && year != 0) {
            return getMM() + "." + getYYYY();
        } else if (month != 0) {
            return getMMMM();
        } else {
            return day + "." + month + "." + year;
        }
    }

}
