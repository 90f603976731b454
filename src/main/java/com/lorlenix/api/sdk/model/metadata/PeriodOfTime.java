package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * {@link PeriodOfTime} is a meta data class to represent references to periods of time in smart search
 * documents.
 */
public class PeriodOfTime implements Comparable<PeriodOfTime> {
	/**
	 * Possible time units for {@link PeriodOfTime}.
	 */
	public enum TimeUnit {
		SECONDS, MINUTES, HOURS, DAYS, WEEKS, MONTHS, QUARTERS, YEARS;

		/**
		 * Converts a length given in this unit into 'unit'. Multiplications are exact; divisions
		 * are rounded to MATH_CONTEXT's 16 significant digits, e.g. 100 SECONDS to MINUTES gives
		 * 1.666666666666667. A null 'unit' throws NullPointerException, and so does a null 'period'
		 * unless 'unit' equals this unit.
		 */
		public BigDecimal convertValueTo(BigDecimal period, TimeUnit unit) throws NullPointerException, IllegalArgumentException {
			return switch (this) {
				case SECONDS -> secondsTo(period, unit);
				case MINUTES -> minutesTo(period, unit);
				case HOURS -> hoursTo(period, unit);
				case DAYS -> daysTo(period, unit);
				case WEEKS -> weeksTo(period, unit);
				case MONTHS -> monthsTo(period, unit);
				case QUARTERS -> quartersTo(period, unit);
				case YEARS -> yearsTo(period, unit);
				// Reached only if a constant is added to TimeUnit without a case here.
				default -> throw new IllegalArgumentException("Unit '" + unit + "' not supported");
			};
		}

		private static BigDecimal secondsTo(BigDecimal period, TimeUnit unit) {
			switch (Objects.requireNonNull(unit, "unit is null")) {
			case SECONDS: return period;
			// Declared below in the outer class; a static final is still initialised before any
			// conversion runs.
			case MINUTES: return period.divide(BigDecimal.valueOf(60), MATH_CONTEXT); //a min. is 60 s
			case HOURS: return period.divide(BigDecimal.valueOf(60*60), MATH_CONTEXT); //an hour is 3600 s
			case DAYS: return period.divide(BigDecimal.valueOf(60*60*24), MATH_CONTEXT); //a day is 86400 s
			case WEEKS: return period.divide(BigDecimal.valueOf(60*60*24*7), MATH_CONTEXT); //a week is 604800 s
			// A month counts as 30.5 days (30.5 * 86400 = 2635200) and a quarter as a fourth of a
			// year (91.25 days), as in quartersTo.
			case MONTHS: return period.divide(BigDecimal.valueOf(2635200), MATH_CONTEXT); //a month is 2635200 s
			case QUARTERS: return period.divide(BigDecimal.valueOf(7884000), MATH_CONTEXT); //a quarter is 7884000
			// A year counts as 365 days with no leap day.
			case YEARS: return period.divide(BigDecimal.valueOf(60*60*24*365), MATH_CONTEXT); //a year is 31536000 s
			default: throw new IllegalArgumentException("Unit '" + unit + "' is not supported");
			}
		}

		private static BigDecimal minutesTo(BigDecimal period, TimeUnit unit) {
			switch (Objects.requireNonNull(unit, "unit is null")) {
			case SECONDS: return period.multiply(BigDecimal.valueOf(60));
			case MINUTES: return period;
			case HOURS: return period.divide(BigDecimal.valueOf(60), MATH_CONTEXT); //an hour is 60 min.
			case DAYS: return period.divide(BigDecimal.valueOf(60*24), MATH_CONTEXT); //a day is 1440 min.
			case WEEKS: return period.divide(BigDecimal.valueOf(60*24*7), MATH_CONTEXT); //a week is 10080 min.
			// Minutes to months, quarters or years always throws; callers must handle
			// IllegalArgumentException.
			case MONTHS: throw new IllegalArgumentException("Cannot convert minutes to months as months vary in number of days");
			case QUARTERS: throw new IllegalArgumentException("Cannot convert minutes to quarters as quarters vary in number of days");
			case YEARS: throw new IllegalArgumentException("Cannot convert minutes to years as years vary in number of days (leap years)");
			default: throw new IllegalArgumentException("Unit '" + unit + "' is not supported");
			}
		}

		private static BigDecimal hoursTo(BigDecimal period, TimeUnit unit) {
			switch (Objects.requireNonNull(unit, "unit is null")) {
			case SECONDS: return period.multiply(BigDecimal.valueOf(60*60)); //an hour is 3600 s
			case MINUTES: return period.multiply(BigDecimal.valueOf(60));
			case HOURS: return period;
			case DAYS: return period.divide(BigDecimal.valueOf(24), MATH_CONTEXT); //a day is 24 hours
			case WEEKS: return period.divide(BigDecimal.valueOf(24*7), MATH_CONTEXT); //a week is 168 hours
			// 732 hours is 30.5 days, the same month length as the seconds conversion.
			case MONTHS: return period.divide(BigDecimal.valueOf(732), MATH_CONTEXT); //a month is 732 hours
			case QUARTERS: throw new IllegalArgumentException("Cannot convert hours to quarters as quarters vary in number of days");
			case YEARS: throw new IllegalArgumentException("Cannot convert hours to years as years vary in number of days (leap years)");
			default: throw new IllegalArgumentException("Unit '" + unit + "' is not supported");
			}
		}

		private static BigDecimal daysTo(BigDecimal period, TimeUnit unit) {
			switch (Objects.requireNonNull(unit, "unit is null")) {
			case SECONDS: return period.multiply(BigDecimal.valueOf(60*60*24));
			case MINUTES: return period.multiply(BigDecimal.valueOf(60*24));
			case HOURS: return period.multiply(BigDecimal.valueOf(24));
			case DAYS: return period;
			case WEEKS: return period.divide(BigDecimal.valueOf(7), MATH_CONTEXT);
			// BigDecimal.valueOf(double) yields exactly 30.5 and 91.25 here, as both are exact
			// binary fractions.
			case MONTHS: return period.divide(BigDecimal.valueOf(30.5), MATH_CONTEXT);
			case QUARTERS: return period.divide(BigDecimal.valueOf(91.25), MATH_CONTEXT);
			case YEARS: return period.divide(BigDecimal.valueOf(365), MATH_CONTEXT);
			default: throw new IllegalArgumentException("Unit '" + unit + "' is not supported");
			}
		}

		private static BigDecimal weeksTo(BigDecimal period, TimeUnit unit) {
			switch (Objects.requireNonNull(unit, "unit is null")) {
			case SECONDS: return period.multiply(BigDecimal.valueOf(60*60*24*7));
			case MINUTES: return period.multiply(BigDecimal.valueOf(60*24*7));
			case HOURS: return period.multiply(BigDecimal.valueOf(24*7));
			case DAYS: return period.multiply(BigDecimal.valueOf(7));
			case WEEKS: return period;
			// Week-based months and quarters use whole weeks (4 and 12), not the 30.5-day month.
			case MONTHS: return period.divide(BigDecimal.valueOf(4), MATH_CONTEXT); //a month has 4 weeks
			case QUARTERS: return period.divide(BigDecimal.valueOf(4*3), MATH_CONTEXT); //a quarter has 12 weeks
			case YEARS: return period.divide(BigDecimal.valueOf(52), MATH_CONTEXT); //a year has 52 weeks
			default: throw new IllegalArgumentException("Unit '" + unit + "' is not supported");
			}
		}

		private static BigDecimal monthsTo(BigDecimal period, TimeUnit unit) {
			switch (Objects.requireNonNull(unit, "unit is null")) {
			case SECONDS: return period.multiply(BigDecimal.valueOf(2635200));
			case MINUTES: return period.multiply(BigDecimal.valueOf(60*732));
			case HOURS: return period.multiply(BigDecimal.valueOf(732));
			case DAYS: return period.multiply(BigDecimal.valueOf(30.5));
			case WEEKS: return period.multiply(BigDecimal.valueOf(4));
			case MONTHS: return period;
			case QUARTERS: return period.divide(BigDecimal.valueOf(3), MATH_CONTEXT);
			case YEARS: return period.divide(BigDecimal.valueOf(12), MATH_CONTEXT);
			default: throw new IllegalArgumentException("Unit '" + unit + "' is not supported");
			}
		}

		private static BigDecimal quartersTo(BigDecimal period, TimeUnit unit) {
			switch (Objects.requireNonNull(unit, "unit is null")) {
			// The integer division is exact: 31536000 / 4 = 7884000, 525600 / 4 = 131400, 8760 / 4
			// = 2190, so a quarter is 91.25 days.
			case SECONDS: return period.multiply(BigDecimal.valueOf(60*60*24*365/4));
			case MINUTES: return period.multiply(BigDecimal.valueOf(60*24*365/4));
			case HOURS: return period.multiply(BigDecimal.valueOf(24*365/4));
			case DAYS: return period.multiply(BigDecimal.valueOf(91.25));
			case WEEKS: return period.multiply(BigDecimal.valueOf(12));
			case MONTHS: return period.multiply(BigDecimal.valueOf(3));
			case QUARTERS: return period;
			case YEARS: return period.divide(BigDecimal.valueOf(4), MATH_CONTEXT);
			default: throw new IllegalArgumentException("Unit '" + unit + "' is not supported");
			}
		}

		private static BigDecimal yearsTo(BigDecimal period, TimeUnit unit) {
			switch (Objects.requireNonNull(unit, "unit is null")) {
			// 31536000 fits in an int, so the product does not overflow.
			case SECONDS: return period.multiply(BigDecimal.valueOf(60*60*24*365));
			case MINUTES: return period.multiply(BigDecimal.valueOf(60*24*365));
			case HOURS: return period.multiply(BigDecimal.valueOf(24*365));
			case DAYS: return period.multiply(BigDecimal.valueOf(365));
			case WEEKS: return period.multiply(BigDecimal.valueOf(52));
			case MONTHS: return period.multiply(BigDecimal.valueOf(12));
			case QUARTERS: return period.multiply(BigDecimal.valueOf(4));
			case YEARS: return period;
			default: throw new IllegalArgumentException("Unit '" + unit + "' is not supported");
			}
		}
	}
	/**
	 * If two operands are compared, {@link #MATH_CONTEXT} is used for precision loss such as in divisions.
	 */
	private static final MathContext MATH_CONTEXT = new MathContext(16, RoundingMode.HALF_UP);

	/**
	 * Length of the period in {@link #unit}. This can be omitted, if {@link #startDate} or {@link #endDate} are set.
	 */
	@JsonProperty("period")
	private final BigDecimal period;
	/**
	 * Begin of the period. This can be omitted, if {@link #period} or {@link #endDate} are set.
	 */
	@JsonProperty("startDate")
	private final SparseDate startDate;
	/**
	 * End of the period. This can be omitted, if {@link #period} or {@link #startDate} are set.
	 */
	@JsonProperty("endDate")
	private final SparseDate endDate;
	/**
	 * Unit {@link #period} is given in. This can be omitted, if {@link #startDate} or {@link #endDate} are set.
	 */
	@JsonProperty("unit")
	private final TimeUnit unit;

	/**
	 * Creates an object with a period and a unit or/and start and end date.
	 * @param period length of the period in {@link #unit}
	 * @param unit {@link TimeUnit} the period is given in
	 * @param startDate begin of the period
	 * @param endDate end of the period
	 * @throws NullPointerException If a period is given without a unit, or if period, startDate and endDate are
	 * all <code>null</code>.
	 */
	@JsonCreator
	@PersistenceConstructor
	private PeriodOfTime(final @JsonProperty("period") BigDecimal period, final @JsonProperty("unit") TimeUnit unit,
			final @JsonProperty("startDate") SparseDate startDate, final @JsonProperty("endDate") SparseDate endDate)
			throws NullPointerException {
		// Unit without period is accepted; period together with dates is accepted too.
		this.period = period;
		this.unit = unit;
		this.startDate = startDate;
		this.endDate = endDate;
		if (period != null && unit == null)
			throw new NullPointerException("unit is required argument if the period's length is given");
		// A unit alone does not satisfy this check, so at least one of period, startDate or
		// endDate is always set.
		if (period == null && startDate == null && endDate == null)
			throw new NullPointerException("Constructor requires at least one of the arguments 'period', 'startDate' or 'endDate'");
	}

	/**
	 * Creates a {@link PeriodOfTime} with only a period.
	 * @param period period length in {@link #unit}
	 * @param unit unit length is given in
	 * @throws NullPointerException One or more of the following parameters is/are <code>null</code>: period,
	 * unit.
	 */
	public PeriodOfTime(final BigDecimal period, final TimeUnit unit) throws NullPointerException {
		// Period-only objects always have a unit, so toString and compareTo can use it.
		this.period = Objects.requireNonNull(period, "period is null");
		this.startDate = null;
		this.endDate = null;
		this.unit = Objects.requireNonNull(unit, "unit is null");
	}

	/**
	 * Creates an object with it's length and unit.
	 * @param period length given in 'unit'
	 * @param unit units 'period' is measured in
	 * @throws NullPointerException When 'unit' is <code>null</code>
	 */
	public PeriodOfTime(final long period, final TimeUnit unit) throws NullPointerException {
		// BigDecimal.valueOf(long) has scale 0, so 5 here is not equal to a BigDecimal "5.0".
		this.period = BigDecimal.valueOf(period);
		this.startDate = null;
		this.endDate = null;
		this.unit = Objects.requireNonNull(unit, "unit is null");
	}

	/**
	 * Creates an object with a period of time bound by a start date and an end date.
	 * @param startDate start date of the period
	 * @param endDate end date of the period
	 * @throws NullPointerException Is thrown if 'startDate' and 'endDate' are <code>null</code>. At least
	 * one of both dates has to be set.
	 */
	public PeriodOfTime(final SparseDate startDate, final SparseDate endDate) throws NullPointerException {
		this.startDate = startDate;
		this.endDate = endDate;
		// One open end is allowed; only both null is rejected.
		if (startDate == null && endDate == null)
			throw new NullPointerException("start and end date are null");
		this.period = null;
		this.unit = null;
	}

	/**
	 * Checks if a start date is set.
	 * @return <code>true</code> if a start date is set
	 */
	public boolean hasStartDate() {
		return startDate != null;
	}

	/**
	 * Checks if an end date is set.
	 * @return <code>true</code> if an end date is set
	 */
	public boolean hasEndDate() {
		return endDate != null;
	}

	/**
	 * Checks if {@link #getPeriod()} is set.
	 * @return <code>true</code> if {@link #getPeriod()} is set
	 */
	public boolean hasPeriod() {
		return period != null;
	}

	/**
	 * Get the length of the period measured in units given via {@link #getUnit()}.
	 * @return length of the period measured in units given via {@link #getUnit()}
	 */
	public BigDecimal getPeriod() {
		return period;
	}

	/**
	 * Get the unit the period is given in.
	 * @return unit of {@link #getPeriod()}
	 */
	public TimeUnit getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		// Dates take precedence over the period; an open end is shown as "...".
		if (startDate != null && endDate != null)
			return startDate + "-" + endDate;
		if (startDate != null)
			return startDate + "-...";
		if (endDate != null)
			return "...-" + endDate;
		// Reached only with both dates null, so the constructors guarantee period and unit are
		// non-null.
		return period.toString() + " " + unit.toString();
	}

	@Override
	public int hashCode() {
		// BigDecimal hashing and equality depend on scale, so 1 and 1.0 DAYS differ here even
		// though compareTo returns 0.
		return Objects.hash(period, startDate, endDate, unit);
	}

	@Override
	public boolean equals(final Object object) {
		if (object instanceof PeriodOfTime other)
			return Objects.equals(period, other.period) && Objects.equals(startDate, other.startDate) && Objects.equals(endDate, other.endDate)
					&& Objects.equals(unit, other.unit);
		return false;
	}

	/**
	 * With a period, 'other' must also have a period and unit, or a NullPointerException follows;
	 * unsupported unit pairs throw IllegalArgumentException. The converted side is rounded to 16
	 * significant digits. Without a period, start and end comparisons are summed, and a date that
	 * only one side has counts for that side. When those two comparisons cancel out, the end
	 * decides.
	 */
	@Override
	public int compareTo(final PeriodOfTime other) {
		//length of period
		if (hasPeriod())
			return getPeriod().compareTo(other.getUnit().convertValueTo(other.getPeriod(), getUnit()));
		//distance between dates
		int cmpStart = 0;
		// A start date on one side only counts for that side.
		if (startDate != null) {
			if (other.startDate == null)
				cmpStart++;
			else
				cmpStart += startDate.compareTo(other.startDate);
		} else if (other.startDate != null)
			cmpStart--;
		// End dates follow the same rules as start dates.
		int cmpEnd = 0;
		if (endDate != null) {
			if (other.endDate == null)
				cmpEnd++;
			else
				cmpEnd += endDate.compareTo(other.endDate);
		} else if (other.endDate != null)
			cmpEnd--;
		//if it's the same dates but reversed like: t1 - t2 <-> t2 - t1 (-2 and 2), or one range
		//inside the other, the end decides, so that the reverse comparison gives the opposite sign
		if (cmpStart != 0 && cmpStart == -cmpEnd)
			return cmpEnd;
		//distance between dates
		return cmpStart + cmpEnd;
	}
}
