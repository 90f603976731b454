package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Represents a number with an associated unit of measurement.
 * The value of this object is a <code>BigDecimal</code>.
 *
 * The contract used is based on the German language.
 */
public class UnitNumber {

    /**
     * The standard unit is what Unit.toStandardUnit converts into. That unit's own entry uses the
     * identity function. Units name their dimension, so the standard unit is looked up only when
     * asked for, whichever of the two enums is initialised first.
     */
    public enum Dimension {
        LENGTH(() -> Unit.METRE),
        AREA(() -> Unit.SQUARE_METRES),
        VOLUME(() -> Unit.CUBIC_METRES),
        TIME(() -> Unit.SECONDS),
        TEMPERATURE(() -> Unit.KELVIN),
        MASS(() -> Unit.KILOGRAM),
        FREQUENCY(() -> Unit.HERTZ),
        VELOCITY(() -> Unit.KMH);

        private final Supplier<Unit> standardUnit;

        Dimension(Supplier<Unit> standardUnit) {
            this.standardUnit = standardUnit;
        }

        public Unit getStandardUnit() {
            return standardUnit.get();
        }
    }

    /**
     * Each entry has a regular expression of German names and abbreviations, its dimension, and a
     * conversion to that dimension's standard unit.
     */
    public enum Unit {
        MILLIMETRES("(mm)|(Millimeter(n)?)", Dimension.LENGTH, 0.001),
        CENTIMETRE("(cm)|([CZ]entimeter(n)?)", Dimension.LENGTH, 0.01),
        DECIMETRE("(dm)|(Dezimeter(n)?)", Dimension.LENGTH, 0.1),
        KILOMETRES("(km)|(Kilometer(n)?)", Dimension.LENGTH, 1000d),
        METRE("(m)|(Meter(n)?)", Dimension.LENGTH, x -> x),
        INCH("(\")|(in)|([Ii]nch)|(Zoll)", Dimension.LENGTH, 0.0254d), // one inch is defined as 25.4 millimeters
        FEET("(ft)|([Ff]eet)|(Fu\u00df)", Dimension.LENGTH, 0.3048d), // one foot is defined as 12 inches, i.e. 0.3048 meters
        SQUARE_METRES("(m[2\u00b2])|(Quadratmeter(n)?)", Dimension.AREA, x -> x),
        SQUARE_FEET("(ft[2\u00b2])|(Quadratfu\u00df)", Dimension.AREA, 0.092903d),
        HECTARE("(ha)|(Hektar(e)?(n)?)", Dimension.AREA, 10000d),
        ACRE("(a)|(Acre(s)?)|(Are(s)?)", Dimension.AREA, 4046.86),
        CUBIC_METRES("(m[3\u00b3])|(Kubikmeter(n)?)", Dimension.VOLUME, x -> x),
        CUBIC_FEET("(f[3\u00b3])|(Kubikfu\u00df)", Dimension.VOLUME, 0.0283168),
        SECONDS("(s(e[ck](\\.)?)?)|(Sekunde(n)?)", Dimension.TIME, x -> x),
        MINUTES("(m(in(\\.)?)?)|(Minute(n)?)", Dimension.TIME, 60d),
        HOURS("(h)|(Stunde(n)?)", Dimension.TIME, 3600d),
        DAYS("(d)|(Tage(n)?)", Dimension.TIME, 3600d * 24d),
        WEEKS("(w)|(Woche(n)?)", Dimension.TIME, 3600d * 24d * 7d),
        MONTHS("(m(on\\.)?)|(Monate(n)?)", Dimension.TIME, 3600d * 24d * 30.5d), // TODO ugly approximation, not accurate
        YEARS("(y)|(Jahre(n)?)", Dimension.TIME, 3600d * 24d * 365d), // TODO somewhat ugly approximation, see also Unit.MONTHS
        /**
         * Temperatures need an offset, not a factor, so these use functions. For example, 20 °C
         * becomes 293.15 K.
         */
        CELSIUS("(\u00b0[cC])|(Celsius)", Dimension.TEMPERATURE, x -> x.add(BigDecimal.valueOf(273.15))),
        /**
         * 5d / 9d is a double, so 212 °F gives about 373.1500000000000080 rather than exactly
         * 373.15.
         */
        FAHRENHEIT("(\u00b0F)|(Fahrenheit)", Dimension.TEMPERATURE, x -> x.subtract(BigDecimal.valueOf(32L)).multiply(BigDecimal.valueOf(5d / 9d)).add(BigDecimal.valueOf(273.15d))),
        KELVIN("(\u00b0?K)|(Kelvin(s)?)", Dimension.TEMPERATURE, x -> x),
        KILOGRAM("(kg)|(Kilogramm(s)?)", Dimension.MASS, x -> x),
        TON("(Mg)|(Megagramm(s)?)|(([Mm]etrische\\s)?Tonne(n)?)", Dimension.MASS, 1000d),
        GRAM("(g)|(Gramm(s)?)", Dimension.MASS, 0.001),
        GIGAHERTZ("(G[Hh]z)|(Gigahertz)", Dimension.FREQUENCY, 1e+9),
        MEGAHERTZ("([Mm][Hh]z)|(Megahertz)", Dimension.FREQUENCY, 1e+6),
        KILOHERTZ("(k[Hh]z)|(Kilohertz)", Dimension.FREQUENCY, 1e+3),
        HERTZ("([Hh]z)|([Hh]ertz)", Dimension.FREQUENCY, x -> x),
        KMH("([Kk][Mm][/p]?h)|(Kilometer\\spro\\sStunde)", Dimension.VELOCITY, x -> x),
        /**
         * 1 m/s is 3.6 km/h, so 10 m/s becomes 36.0 km/h.
         */
        MPS("(m[/p]s((ek(unde)?)|(ec(ond)?))?)|(Meter\\spro\\sSekunde)", Dimension.VELOCITY, x -> x.multiply(BigDecimal.valueOf(3.6d)));

        private final Pattern dePattern;
        private final Dimension dimension;
        private final Function<BigDecimal, BigDecimal> stdConversionFunction;

        /**
         * The converted value is factor times value. BigDecimal.valueOf(double) goes through
         * Double.toString, so 0.001 stays exactly 0.001. For example, 250 mm becomes 0.250 m.
         */
        Unit(String dePattern, Dimension dimension, double factor) throws NullPointerException {
            // A null here fails while the enum class is initialized, so every use of Unit would
            // then fail.
            this.dePattern = Pattern.compile(Objects.requireNonNull(dePattern, "DE pattern is null"));
            this.dimension = Objects.requireNonNull(dimension, "dimension is null");
            stdConversionFunction = x -> BigDecimal.valueOf(factor).multiply(x);
        }

        Unit(String dePattern, Dimension dimension, Function<BigDecimal, BigDecimal> stdConversionFunction) throws NullPointerException {
            this.dePattern = Pattern.compile(Objects.requireNonNull(dePattern, "DE pattern is null"));
            this.dimension = Objects.requireNonNull(dimension, "dimension is null");
            this.stdConversionFunction = Objects.requireNonNull(stdConversionFunction, "stdConversionFunction is null");
        }

        public Dimension getDimension() {
            return dimension;
        }

        public Unit getStandardUnit() { return getDimension().getStandardUnit(); }

        public BigDecimal toStandardUnit(BigDecimal value) {
            return stdConversionFunction.apply(value);
        }
    }

    @JsonProperty("value")
    private final BigDecimal value;
    @JsonProperty("unit")
    private final Unit unit;

    @JsonCreator
    @PersistenceConstructor
    public UnitNumber(@JsonProperty("value") BigDecimal value, @JsonProperty("unit") Unit unit) {
        // Both fields are required, for JSON and persistence as well. A null throws
        // NullPointerException.
        this.value = Objects.requireNonNull(value, "value is null");
        this.unit = Objects.requireNonNull(unit, "unit is null");
    }

    public BigDecimal getValue() {
        return value;
    }

    public Unit getUnit() {
        return unit;
    }

    @Override
    public int hashCode() {
        // Hashes the value converted to the dimension's standard unit together with that standard
        // unit, rather than the value and unit as given, as equals compares them. Trailing zeros
        // are stripped, so 1000 and 1000.0 hash alike.
        return Objects.hash(unit.toStandardUnit(value).stripTrailingZeros(), unit.getStandardUnit());
    }

    /**
     * Equal quantities are equal whatever unit of the same dimension they are given in, so 1 km
     * equals 1000 m.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof UnitNumber other)
            return unit.getStandardUnit() == other.unit.getStandardUnit()
                    && unit.toStandardUnit(value).compareTo(other.unit.toStandardUnit(other.value)) == 0;
        return false;
    }
}
