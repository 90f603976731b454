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
import com.lorlenix.api.sdk.model.LAiOptions;
import com.lorlenix.api.sdk.model.metadata.AmountOfMoney.Currency;
import com.lorlenix.api.sdk.model.metadata.PeriodOfTime.TimeUnit;
import com.lorlenix.api.sdk.model.metadata.UnitNumber.Unit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class MetadataValuesTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void sparseDatesFormatAndOrder() {
        assertEquals("05.03.2027", new SparseDate(5, 3, 2027).toString());
        assertEquals("03.2027", new SparseDate(null, 3, 2027).toString());
        assertTrue(new SparseDate(5, 3, 2027).compareTo(new SparseDate(4, 4, 2027)) < 0);
        assertTrue(new SparseDate(1, 1, 2028).compareTo(new SparseDate(31, 12, 2027)) > 0);
        assertThrows(IllegalArgumentException.class, () -> new SparseDate(32, 1, 2027));
        assertEquals("31.12.1999", new com.lorlenix.api.sdk.model.SparseDate(31, 12, 1999).toString());
    }

    @Test
    void periodsCompareAcrossUnits() {
        assertTrue(new PeriodOfTime(2, TimeUnit.WEEKS).compareTo(new PeriodOfTime(10, TimeUnit.DAYS)) > 0);
        assertEquals(0, new PeriodOfTime(1, TimeUnit.YEARS).compareTo(new PeriodOfTime(12, TimeUnit.MONTHS)));
        assertTrue(new PeriodOfTime(3, TimeUnit.MONTHS).compareTo(new PeriodOfTime(1, TimeUnit.QUARTERS)) == 0);
    }

    @Test
    void amountsOfMoneyKeepTheirCurrency() throws Exception {
        AmountOfMoney amount = new AmountOfMoney(12.5, Currency.EUR);
        assertEquals("12.5 €", amount.toString());
        assertEquals(amount, new AmountOfMoney(Currency.EUR, new BigDecimal("12.50")));
        assertFalse(amount.equals(new AmountOfMoney(12.5, Currency.USD)));
        assertEquals(new AmountOfMoney(3, Currency.USD), mapper.readValue("{\"currency\":\"$\",\"amount\":3}", AmountOfMoney.class));
    }

    @Test
    void legalReferencesNormaliseListsAndRanges() throws Exception {
        assertEquals("§ 1, 2, 3", new LegalReference(null, "1, 2 und 3", null, null, "BGB").toString());
        assertEquals("§ 11 - 14", new LegalReference(null, "11 bis 14", null, null, "BGB").toString());
        assertEquals("Artikel 5a - 7, § 3", new LegalReference("5a - 7", "3", null, null, null).toString());
        assertThrows(IllegalArgumentException.class, () -> new LegalReference(null, "a", null, null, "BGB"));
        assertThrows(IllegalArgumentException.class, () -> new LegalReference(null, "3-a", null, null, "BGB"));

        // the older class in model reads the same lists, and prints one read with an empty list
        assertEquals("§ 1, 2, 3", new com.lorlenix.api.sdk.model.LegalReference(null, "1, 2 und 3", null, null, "BGB").toString());
        assertEquals("§ 11 - 14", new com.lorlenix.api.sdk.model.LegalReference(null, "11 bis 14", null, null, "BGB").toString());
        assertDoesNotThrow(mapper.readValue("{\"sections\":[]}", com.lorlenix.api.sdk.model.LegalReference.class)::toString);
    }

    @Test
    void phoneNumbersEmailsAndUnits() {
        assertEquals("Vodafone GmbH", new PhoneNumber("+", "49", "1721234567").findProvider());
        assertNull(new PhoneNumber("+", "49", "301234567").findProvider());
        assertEquals("0301234567", new PhoneNumber("", "0", "301234567").toString());

        Email email = new Email("info@example.org");
        assertEquals("info", email.getName());
        assertEquals("example.org", email.getDomain());
        assertThrows(IllegalArgumentException.class, () -> new Email("example.org"));

        assertEquals(0, new BigDecimal("10000").compareTo(Unit.HECTARE.toStandardUnit(BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("0.092903").compareTo(Unit.SQUARE_FEET.toStandardUnit(BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("4046.86").compareTo(Unit.ACRE.toStandardUnit(BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("0.0283168").compareTo(Unit.CUBIC_FEET.toStandardUnit(BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("2635200").compareTo(Unit.MONTHS.toStandardUnit(BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("31536000").compareTo(Unit.YEARS.toStandardUnit(BigDecimal.ONE)));
        assertEquals(0, new BigDecimal("0.25").compareTo(Unit.MILLIMETRES.toStandardUnit(new BigDecimal(250))));
    }

    @Test
    void incotermPhrasesAreFound() {
        assertTrue(Pattern.compile(InCoTerm.FCA.getPattern()).matcher("Lieferung frei Frachtführer Hamburg").find());
        assertTrue(Pattern.compile(InCoTerm.FCA.getPattern()).matcher("Frei Frachtfuehrer").find());
        assertTrue(Pattern.compile(InCoTerm.DAF.getPattern()).matcher("Geliefert Grenze").find());
        assertTrue(Pattern.compile(InCoTerm.DAQ.getPattern()).matcher("Delivered at Quay").find());
    }

    @Test
    void incotermAndJurisdictionFiltersSurviveJson() throws Exception {
        LAiOptions options = LAiOptions.builder()
                .filter(new CriterionFilter<>(CriterionFilterType.INCOTERMS, CriterionFilterOperator.EQ, new InCoTerms(InCoTerm.FOB, InCoTerm.EXW)))
                .build();

        LAiOptions read = mapper.readValue(mapper.writeValueAsString(options), LAiOptions.class);

        assertEquals(options.getCriterionFilters(), read.getCriterionFilters());
        List<InCoTerm> terms = new ArrayList<>();
        ((InCoTerms) read.getCriterionFilters().iterator().next().getValue()).forEach(terms::add);
        assertEquals(List.of(InCoTerm.EXW, InCoTerm.FOB), terms);
        Jurisdictions jurisdictions = new Jurisdictions(List.of(Jurisdiction.values()[0]));
        assertEquals(jurisdictions, mapper.readValue(mapper.writeValueAsString(jurisdictions), Jurisdictions.class));
    }
}
