package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Represents a date that potentially has missing pieces of information.
 * Sparse components have the value 0 internally.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SparseDate implements Comparable<SparseDate> {
    /** The maximum value of the day of the month, inclusive. For instance 31 corresponds to the 31st day of the month. */
    public static final int MAX_DAY = 31;
    /** The maximum value of the month of the year, inclusive. For instance 12 corresponds to the month December. */
    public static final int MAX_MONTH = 12;
    /** The minimum year value that is supported. */
    public static final int MIN_YEAR = 1899;
    /** The maximum year value that is supported. */
    public static final int MAX_YEAR = 2199;
    @JsonProperty("day")
    private final int day;
    @JsonProperty("month")
    private final int month;
    @JsonProperty("year")
    private final int year;

    /**
     * Creates a new instance of a sparse date, where each value is optional.
     * Invalid values cause an {@link java.lang.IllegalArgumentException} to be thrown, which means
     * that the values are checked against the maximum and minimum values.
     * Fields that are unknown (month, day, year) are passed as 0 or <code>null</code>.
     * @param day The day of the month or <code>0</code> or <code>null</code> if not known.
     * @param month The month of the year or <code>0</code> or <code>null</code> if not known.
     * @param year The year (e.g. <code>1899</code>) or <code>0</code> or <code>null</code> if not known.
     * @throws java.lang.IllegalArgumentException For invalid values.
     */
    @JsonCreator
    @PersistenceConstructor
    public SparseDate(@JsonProperty("day") Integer day, @JsonProperty("month") Integer month, @JsonProperty("year") Integer year) throws IllegalArgumentException {
        // A null component is stored as 0, so SparseDate(null, 5, null) and SparseDate(0, 5, 0)
        // are equal and both mean "only the month is known".
        this(day == null ? 0 : day, month == null ? 0 : month, year == null ? 0 : year);
    }

    /**
     * Each component is checked on its own, with no calendar rules, so 31.02 is accepted. Allowed
     * values are day 0..31, month 0..12, and year 0 or 1899..2199. Checks run day, then month,
     * then year, so only the first invalid value is reported.
     */
    private SparseDate(int day, int month, int year) throws IllegalArgumentException {
        if (day >= 0 && day <= MAX_DAY) {
            if (month >= 0 && month <= MAX_MONTH) {
                // Year 0 means unknown, so it is allowed even though it is below MIN_YEAR. Years
                // 1..1898 are rejected.
                if ((year == 0 || year >= MIN_YEAR) && year <= MAX_YEAR) {
                    this.day = day;
                    this.month = month;
                    this.year = year;
                } else {
                    throw new IllegalArgumentException("Invalid year '" + year + "', value needs to be between " + MIN_YEAR + " and " + MAX_YEAR + " or 0 if unknown");
                }
            } else {
                throw new IllegalArgumentException("Invalid month of year '" + month + "', value needs to be between 1 and " + MAX_MONTH + " or 0 if unknown");
            }
        } else {
            throw new IllegalArgumentException("Invalid day of month '" + day + "', value needs to be between 1 and " + MAX_DAY + " or 0 if unknown");
        }
    }

    /**
     * Gets the day of this sparse date, if known.
     * @throws java.lang.IllegalStateException If the day is unknown.
     */
    public int getDayOfMonth() throws IllegalStateException {
        // Unknown components throw here instead of returning 0, so callers must check hasDay(),
        // hasMonth() or hasYear() first.
        if (!hasDay()) {
            throw new IllegalStateException("Day is unknown");
        }
        return day;
    }

    /**
     * Gets the month of this sparse date, if known.
     * @throws java.lang.IllegalStateException If the month is unknown.
     */
    public int getMonthOfYear() throws IllegalStateException {
        if (!hasMonth()) {
            throw new IllegalStateException("Month is unknown");
        }
        return month;
    }

    /**
     * Gets the year of this sparse date, if known.
     * @throws java.lang.IllegalStateException If the year is unknown.
     */
    public int getYear() throws IllegalStateException {
        if (!hasYear()) {
            throw new IllegalStateException("Year is unknown");
        }
        return year;
    }

    /**
     * Checks if the day of this sparse date is known.
     */
    public boolean hasDay() {
        return day != 0;
    }

    /**
     * Checks if the month of this sparse date is known.
     */
    public boolean hasMonth() {
        return month != 0;
    }

    /**
     * Checks if the year of this sparse date is known.
     */
    public boolean hasYear() {
        return year != 0;
    }

    /**
     * Gets the day (without leading zeroes).
     * Example: January 10th of the year 2017 would have D = 10 and M = 1
     */
    public String getD() throws IllegalStateException {
        if (!hasDay()) {
            throw new IllegalStateException("Day is unknown");
        }

        return String.valueOf(day);
    }

    /**
     * Gets the day (with leading zeroes).
     * Example: January 10th of the year 2017 would have DD = 10 and MM = 01
     */
    public String getDD() throws IllegalStateException {
        if (!hasDay()) {
            throw new IllegalStateException("Day is unknown");
        }

        // Pads single-digit days, so 7 becomes "07" and 10 stays "10".
        if (day < 10) {
            return "0" + day;
        } else {
            return String.valueOf(day);
        }
    }

    /**
     * Gets the month (without leading zeroes).
     * Example: January has M = 1
     */
    public String getM() throws IllegalStateException {
        if (!hasMonth()) {
            throw new IllegalStateException("Month is unknown");
        }

        return String.valueOf(month);
    }

    /**
     * Gets the month (with leading zeroes).
     * Example: January has MM = 01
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
     * Gets the month of the year, i.e. January has the value "Januar".
     */
    public String getMMMM() throws IllegalStateException {
        if (!hasMonth()) {
            throw new IllegalStateException("Month is unknown");
        }

        final String[] months = {"Januar", "Februar", "M\u00e4rz", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember"};
        return months[month - 1];
    }

    /**
     * Gets the year without the century.
     * Example: The year 2017 would have YY = 17
     * @return The last two digits of the year.
     */
    public String getYY() throws IllegalStateException {
        if (!hasYear()) {
            throw new IllegalStateException("Year is unknown");
        }

        // Known years are 1899..2199 and so always have four digits. 2017 becomes "17".
        String value = String.valueOf(year);

        if (value.length() == 1) {
            return "0" + value;
        }

        // more digits? take the last two
        if (value.length() > 2) {
            return value.substring(value.length() - 2);
        }

        return value;
    }

    /**
     * Throws IllegalStateException through getYear() when the year is unknown.
     */
    public String getYYYY() {
        return String.valueOf(getYear());
    }

    @Override
    public int hashCode() {
        // Hashes the raw fields with unknowns as 0, which keeps it consistent with equals.
        return Objects.hash(day, month, year);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof SparseDate) {
            SparseDate sp = (SparseDate) object;

            return day == sp.day && month == sp.month && year == sp.year;
        }

        return false;
    }

    /**
     * Only the four combinations below are formatted. Any other combination falls through to the
     * raw form, for example year only gives "0.0.2017" and day only gives "5.0.0".
     */
    @Override
    public String toString() {
        // Example: 20.01.1999
        if (day != 0 && month != 0 && year != 0) {
            return getDD() + "." + getMM() + "." + getYYYY();
        }

        // Example: 20.01
        if (day != 0 && month != 0) {
            return getDD() + "." + getMM();
        }

        // Example: 01.2007
        if (month != 0 && year != 0) {
            return getMM() + "." + getYYYY();
        }

        // Example: November
        if (month != 0) {
            return getMMMM();
        }

        return day + "." + month + "." + year;
    }

    /**
     * The comparison mode is chosen from this date's known components only. The other date's
     * missing components count as 0. With this = month 3 and other = 15.05.2020, only months are
     * compared: 3 - 5 = -2.
     */
    @Override
    public int compareTo(SparseDate sparseDate) {
        if (hasDay() && hasMonth() && hasYear()) {
            // full date comparison
            return compareFullTo(sparseDate);
        }

        // incomplete comparison...
        if (hasDay() && hasMonth()) {
            return compareDDMM(sparseDate);
        }

        if (hasMonth() && hasYear()) {
            return compareMMYYYY(sparseDate);
        }

        if (hasMonth()) {
            // compareMM and compareYYYY return the raw difference rather than -1, 0 or 1, for
            // example -2 above.
            return compareMM(sparseDate);
        }

        // When nothing is known, all three zero fields are compared with the other date. For
        // example, against year 2000 the result is -1.
        if (hasYear()) {
            return compareYYYY(sparseDate);
        }

        // fall back to meaningless comparison
        return compareFullTo(sparseDate);
    }

    private int compareDD(SparseDate date) {
        // Differences stay within the validated ranges (at most 31, 12 or 2199 in magnitude), so
        // the subtraction cannot overflow.
        return day - date.day;
    }

    private int compareMM(SparseDate date) {
        return month - date.month;
    }

    private int compareYYYY(SparseDate date) {
        return year - date.year;
    }

    private int compareMMYYYY(SparseDate date) {
        final int y1 = compareYYYY(date);
        final int m1 = compareMM(date);

        // consider year first, it is the more important/non-ambiguous value
        if (y1 != 0) {
            // Year is checked before month, so 12.1999 sorts before 01.2000.
            return y1 < 0 ? -1 : 1;
        }

        return Integer.signum(m1);
    }

    private int compareDDMM(SparseDate date) {
        final int m = compareMM(date);
        final int d = compareDD(date);

        // consider month first, it is more important/non-ambiguous
        if (m != 0) {
            return m < 0 ? -1 : 1;
        }

        return Integer.signum(d);
    }

    private int compareFullTo(SparseDate date) {
        final int y = compareYYYY(date);
        final int m = compareMM(date);
        final int d = compareDD(date);

        // consider year first, it is the more important/non-ambiguous value
        if (y != 0) {
            return y < 0 ? -1 : 1;
        }

        if (m != 0) {
            return m < 0 ? -1 : 1;
        }

        return Integer.signum(d);
    }

    /**
     * Checks if this sparse date is potentially before the given sparse date.
     * Compares the first unit of time (year, month, day) that is known in both dates and differs;
     * returns <code>false</code> if there is no such unit.
     */
    public boolean potentiallyBefore(SparseDate sparseDate) {
                // sanity check full values...
        if (hasYear() && sparseDate.hasYear() && (getYear() != sparseDate.getYear())) {
            // Only units known in both dates count, and the first one that differs decides. 03
            // against 05.2019 skips the year and gives true. 05.2020 against 2020 has no differing
            // shared unit and gives false.
            return getYear() < sparseDate.getYear();
        }

        if (hasMonth() && sparseDate.hasMonth() && (getMonthOfYear() != sparseDate.getMonthOfYear())) {
            return getMonthOfYear() < sparseDate.getMonthOfYear();
        }

        if (hasDay() && sparseDate.hasDay() && (getDayOfMonth() != sparseDate.getDayOfMonth())) {
            return getDayOfMonth() < sparseDate.getDayOfMonth();
        }

        // Dates that are equal or have no differing shared unit both give false, so this is
        // strict.
        return false;
    }
}
