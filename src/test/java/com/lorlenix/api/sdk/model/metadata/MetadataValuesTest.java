/*
 * Checks the metadata value types: dates, periods, money, legal references, phone numbers, emails,
 * units, metadata maps and incoterm sets. It also checks some same-named classes in model. Each
 * test builds values directly or reads them with the shared ObjectMapper. It then asserts their
 * printed form, ordering, equality with matching hash codes, or conversion to a standard unit.
 * Several ordering checks compare the sign from both sides, so a comparator that is not
 * antisymmetric fails even when one direction looks right.
 */
package com.lorlenix.api.sdk.model.metadata;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlenix.api.sdk.model.CriterionFilter;
import com.lorlenix.api.sdk.model.CriterionFilter.CriterionFilterOperator;
import com.lorlenix.api.sdk.model.LAiMetadata;
import com.lorlenix.api.sdk.model.LAiOptions;
import com.lorlenix.api.sdk.model.metadata.AmountOfMoney.Currency;
import com.lorlenix.api.sdk.model.metadata.PeriodOfTime.TimeUnit;
import com.lorlenix.api.sdk.model.metadata.UnitNumber.Unit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class MetadataValuesTest {

    /**
     * Built with defaults and no registered modules, so the JSON forms tested here come from the
     * classes themselves.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void sparseDatesFormatAndOrder() {
        // Day and month print as two digits joined by dots, and a null day is dropped entirely,
        // leaving month and year.
        assertEquals("05.03.2027", new SparseDate(5, 3, 2027).toString());
        assertEquals("03.2027", new SparseDate(null, 3, 2027).toString());
        // Order is chronological rather than field by field: 5 March comes before 4 April because
        // the month outweighs the day, and the next check shows the year outweighing both.
        assertTrue(new SparseDate(5, 3, 2027).compareTo(new SparseDate(4, 4, 2027)) < 0);
        assertTrue(new SparseDate(1, 1, 2028).compareTo(new SparseDate(31, 12, 2027)) > 0);
        assertThrows(IllegalArgumentException.class, () -> new SparseDate(32, 1, 2027));
        // The SparseDate in model prints the same dd.mm.yyyy form.
        assertEquals("31.12.1999", new com.lorlenix.api.sdk.model.SparseDate(31, 12, 1999).toString());
    }

    @Test
    void periodsCompareAcrossUnits() {
        // Units are converted before comparing: two weeks are 14 days, so they exceed 10 days.
        assertTrue(new PeriodOfTime(2, TimeUnit.WEEKS).compareTo(new PeriodOfTime(10, TimeUnit.DAYS)) > 0);
        // Equal durations in different units compare as 0, here a year against twelve months and a
        // quarter against three months.
        assertEquals(0, new PeriodOfTime(1, TimeUnit.YEARS).compareTo(new PeriodOfTime(12, TimeUnit.MONTHS)));
        assertTrue(new PeriodOfTime(3, TimeUnit.MONTHS).compareTo(new PeriodOfTime(1, TimeUnit.QUARTERS)) == 0);
        // 16.7 minutes are 1002 seconds
        PeriodOfTime minutes = new PeriodOfTime(new BigDecimal("16.7"), TimeUnit.MINUTES);
        // The fraction must be kept: cut to 16 minutes, the left side would be 960 seconds and
        // this check would fail.
        assertTrue(minutes.compareTo(new PeriodOfTime(1000, TimeUnit.SECONDS)) > 0);
        assertTrue(new PeriodOfTime(1000, TimeUnit.SECONDS).compareTo(minutes) < 0);

        // date ranges order the same way from either side
        PeriodOfTime year = new PeriodOfTime(new SparseDate(1, 1, 2027), new SparseDate(31, 12, 2027));
        PeriodOfTime spring = new PeriodOfTime(new SparseDate(1, 3, 2027), new SparseDate(31, 5, 2027));
        // A null start leaves the range open at the front, and the checks below require it to
        // order against a closed range without throwing.
        PeriodOfTime open = new PeriodOfTime(null, new SparseDate(31, 12, 2027));
        // Only the signs are compared, negated across the two directions, so any magnitude is
        // accepted as long as the order is antisymmetric.
        assertEquals(-Integer.signum(year.compareTo(spring)), Integer.signum(spring.compareTo(year)));
        assertEquals(-Integer.signum(year.compareTo(open)), Integer.signum(open.compareTo(year)));
        // The open range must not tie with the full year even though both end on 31 December.
        assertTrue(year.compareTo(open) != 0);
    }

    @Test
    void amountsOfMoneyKeepTheirCurrency() throws Exception {
        AmountOfMoney amount = new AmountOfMoney(12.5, Currency.EUR);
        // The amount prints as given, without padding to two decimals, followed by the currency
        // sign.
        assertEquals("12.5 €", amount.toString());
        // Equality ignores BigDecimal scale: 12.5 from a double equals 12.50 from a string, which
        // plain BigDecimal.equals would reject.
        assertEquals(amount, new AmountOfMoney(Currency.EUR, new BigDecimal("12.50")));
        assertFalse(amount.equals(new AmountOfMoney(12.5, Currency.USD)));
        // In JSON the currency is written as its sign, and the dollar sign is read as USD.
        assertEquals(new AmountOfMoney(3, Currency.USD), mapper.readValue("{\"currency\":\"$\",\"amount\":3}", AmountOfMoney.class));
    }

    @Test
    void legalReferencesNormaliseListsAndRanges() throws Exception {
        // The German und becomes a comma, the last argument does not appear in the text, and the
        // sections are prefixed with the section sign.
        assertEquals("§ 1, 2, 3", new LegalReference(null, "1, 2 und 3", null, null, "BGB").toString());
        // bis between two numbers becomes a hyphenated range.
        assertEquals("§ 11 - 14", new LegalReference(null, "11 bis 14", null, null, "BGB").toString());
        // Articles come from the first argument and print before the sections, separated by a
        // comma, and a letter suffix such as 5a is kept.
        assertEquals("Artikel 5a - 7, § 3", new LegalReference("5a - 7", "3", null, null, null).toString());
        // A section text with no number is rejected.
        assertThrows(IllegalArgumentException.class, () -> new LegalReference(null, "a", null, null, "BGB"));

        // the older class in model reads the same lists, and prints one read with an empty list
        assertEquals("§ 1, 2, 3", new com.lorlenix.api.sdk.model.LegalReference(null, "1, 2 und 3", null, null, "BGB").toString());
        assertEquals("§ 11 - 14", new com.lorlenix.api.sdk.model.LegalReference(null, "11 bis 14", null, null, "BGB").toString());
        // A method reference evaluates readValue when it is built, outside the assertion, so only
        // the toString call on the object with an empty sections list is guarded.
        assertDoesNotThrow(mapper.readValue("{\"sections\":[]}", com.lorlenix.api.sdk.model.LegalReference.class)::toString);
    }

    @Test
    void phoneNumbersEmailsAndUnits() {
        // The provider is looked up from the number, and the second number has no known provider,
        // so it gives null.
        assertEquals("Vodafone GmbH", new PhoneNumber("+", "49", "1721234567").findProvider());
        assertNull(new PhoneNumber("+", "49", "301234567").findProvider());
        // toString joins the three parts unchanged, so an empty first part followed by 0 and the
        // rest gives 0301234567.
        assertEquals("0301234567", new PhoneNumber("", "0", "301234567").toString());

        Email email = new Email("info@example.org");
        // The address is split at the @ into name and domain, and text without an @ is refused.
        assertEquals("info", email.getName());
        assertEquals("example.org", email.getDomain());
        assertThrows(IllegalArgumentException.class, () -> new Email("example.org"));

        // compareTo is used instead of equals because BigDecimal.equals also compares scale, and a
        // converted value may carry a different scale than these literals.
        assertEquals(0, new BigDecimal("10000").compareTo(Unit.HECTARE.toStandardUnit(BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("0.092903").compareTo(Unit.SQUARE_FEET.toStandardUnit(BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("4046.86").compareTo(Unit.ACRE.toStandardUnit(BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("0.0283168").compareTo(Unit.CUBIC_FEET.toStandardUnit(BigDecimal.ONE)));
        // Time units convert to seconds. A month is taken as 30.5 days (30.5 × 86400 = 2635200)
        // and a year as 365 days (365 × 86400 = 31536000).
        assertEquals(0, new BigDecimal("2635200").compareTo(Unit.MONTHS.toStandardUnit(BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("31536000").compareTo(Unit.YEARS.toStandardUnit(BigDecimal.ONE)));
        // The amount is multiplied by the unit factor, so 250 mm give 0.25 m.
        assertEquals(0, new BigDecimal("0.25").compareTo(Unit.MILLIMETRES.toStandardUnit(new BigDecimal(250))));
        assertEquals(Unit.METRE, Unit.KILOMETRES.getStandardUnit());
        UnitNumber distance = new UnitNumber(new BigDecimal("2.5"), Unit.KILOMETRES);
        assertEquals(new UnitNumber(new BigDecimal("2.5"), Unit.KILOMETRES), distance);
        // Equality compares values in the standard unit, so 2.5 km equals 2500 m. The hash must
        // agree for hash-based collections to treat them as one key.
        assertEquals(new UnitNumber(new BigDecimal("2500"), Unit.METRE), distance);
        assertEquals(new UnitNumber(new BigDecimal("2500"), Unit.METRE).hashCode(), distance.hashCode());
    }

    @Test
    void metadataReadFromJsonAndCompared() throws Exception {
        // the offset may be left out, and the type named as the type deserializer accepts it
        MetadataEntity<?> entity = mapper.readValue("{\"type\":\"dates\",\"span\":{\"beginIndex\":3,\"endIndex\":13},"
                + "\"data\":{\"day\":31,\"month\":12,\"year\":2027}}", MetadataEntity.class);
        // The type field picks the data class, so data is read into a SparseDate rather than a
        // generic map.
        assertEquals(new SparseDate(31, 12, 2027), entity.getData());

        // The wildcard entity is cast so that List.of yields a List<MetadataEntity<Object>> for
        // the LAiMetadata constructor, and the cast is unchecked.
        @SuppressWarnings("unchecked")
        LAiMetadata<?> dates = new LAiMetadata<>("DATES", "", List.of((MetadataEntity<Object>) entity));
        CriterionMetadata metadata = new CriterionMetadata(Map.of(CriterionMetadataKey.DATES, dates));
        assertEquals(new CriterionMetadata(Map.of(CriterionMetadataKey.DATES, dates)), metadata);
        assertEquals(new CriterionMetadata(Map.of(CriterionMetadataKey.DATES, dates)).hashCode(), metadata.hashCode());
        // Map.equals accepts only another Map with the same entries, so this passes only if
        // CriterionMetadata is itself a Map. The next line checks the reverse direction.
        assertEquals(Map.of(CriterionMetadataKey.DATES, dates), metadata);
        assertEquals(metadata, Map.of(CriterionMetadataKey.DATES, dates));
    }

    @Test
    void termSetsOrderAndHashConsistently() {
        InCoTerms sea = new InCoTerms(InCoTerm.FOB, InCoTerm.CIF);
        assertEquals(sea, new InCoTerms(InCoTerm.FOB, InCoTerm.EXW));
        assertEquals(sea.hashCode(), new InCoTerms(InCoTerm.FOB, InCoTerm.EXW).hashCode());
        InCoTerms other = new InCoTerms(InCoTerm.EXW, InCoTerm.DAP);
        // The signs must be opposite from the two sides, and the next line rules out a tie between
        // these different term sets.
        assertEquals(-Integer.signum(sea.compareTo(other)), Integer.signum(other.compareTo(sea)));
        assertTrue(sea.compareTo(other) != 0);
    }

    @Test
    void incotermPhrasesAreFound() {
        // The pattern is compiled without flags. So matching both lowercase frei here and
        // capitalised Frei with ue for ü in the next check must be handled by the pattern string
        // itself.
        assertTrue(Pattern.compile(InCoTerm.FCA.getPattern()).matcher("Lieferung frei Frachtführer Hamburg").find());
        assertTrue(Pattern.compile(InCoTerm.FCA.getPattern()).matcher("Frei Frachtfuehrer").find());
        assertTrue(Pattern.compile(InCoTerm.DAF.getPattern()).matcher("Geliefert Grenze").find());
        // English phrases are found as well as German ones.
        assertTrue(Pattern.compile(InCoTerm.DAQ.getPattern()).matcher("Delivered at Quay").find());
    }

    @Test
    void incotermAndJurisdictionFiltersSurviveJson() throws Exception {
        LAiOptions options = LAiOptions.builder()
                .filter(new CriterionFilter<>(CriterionFilterType.INCOTERMS, CriterionFilterOperator.EQ, new InCoTerms(InCoTerm.FOB, InCoTerm.EXW)))
                .build();

        // The options are written to JSON and read back, so both directions of the filter mapping
        // are exercised.
        LAiOptions read = mapper.readValue(mapper.writeValueAsString(options), LAiOptions.class);

        assertEquals(options.getCriterionFilters(), read.getCriterionFilters());
        List<InCoTerm> terms = new ArrayList<>();
        ((InCoTerms) read.getCriterionFilters().iterator().next().getValue()).forEach(terms::add);
        // Built as FOB then EXW, the terms iterate as EXW then FOB, so the set keeps its own order
        // rather than insertion order.
        assertEquals(List.of(InCoTerm.EXW, InCoTerm.FOB), terms);
        // values()[0] takes whichever jurisdiction is declared first, so the round trip does not
        // depend on one particular constant.
        Jurisdictions jurisdictions = new Jurisdictions(List.of(Jurisdiction.values()[0]));
        assertEquals(jurisdictions, mapper.readValue(mapper.writeValueAsString(jurisdictions), Jurisdictions.class));
    }
}
