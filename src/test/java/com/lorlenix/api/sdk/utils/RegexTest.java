/*
 * Exercises the regex builders of two packages. Oreg composes patterns from named groups, optional
 * parts and alternatives. SimpleRegEx expands named commands written as <name> inside patterns,
 * with definitions read from JSON or added by calls.
 */
package com.lorlenix.api.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlenix.api.sdk.utils.oreg.Oreg;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The regular-expression builders of utils and of the older regex package.
 */
class RegexTest {

    /**
     * Both SimpleRegEx classes read their initial definitions from a stream, so the JSON text is
     * wrapped as UTF-8 bytes.
     */
    private static ByteArrayInputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void oregBuildsNamedGroupsOptionalsAndAlternatives() {
        Oreg date = Oreg.of("day", "\\d{2}").then("\\.").then(Oreg.of("month", "\\d{2}")).then(Oreg.of("\\.\\d{4}").optional());
        Matcher matcher = Pattern.compile(date.toString()).matcher("fällig am 05.03 und am 07.04.2027");
        // The year is optional, so the first find stops at 05.03 and the second takes the whole
        // 07.04.2027.
        assertTrue(matcher.find());
        assertEquals("05", matcher.group("day"));
        assertTrue(matcher.find());
        assertEquals("07.04.2027", matcher.group());

        // A text holding more than one group is wrapped in a non-capturing group before ?, or the
        // ? would bind only to (x). A single character class takes ? directly.
        assertEquals("(?:(a)(x))?", Oreg.of("(a)(x)").optional().toString());
        assertEquals("(?:(\\d)(x))?", Oreg.of("(\\d)(x)").optional().toString());
        assertEquals("[ab]?", Oreg.of("[ab]").optional().toString());
        assertTrue(Pattern.matches(Oreg.of("EUR").or("Euro").toString(), "Euro"));
        // a raw hyphen is one alternative, not a range
        String signs = Oreg.alternatives("a", "-", "z").toString();
        assertTrue(Pattern.matches(signs, "-"));
        // b lies between a and z, so it would match if the hyphen were read as a range in a
        // character class.
        assertFalse(Pattern.matches(signs, "b"));
    }

    @Test
    void simpleRegExExpandsCommandsFromJson() throws Exception {
        // The amount command names <digits>, which is replaced by that command's pattern before
        // matching.
        SimpleRegEx regex = new SimpleRegEx(json("{\"digits\":\"\\\\d+\",\"amount\":\"<digits> (?:EUR|Euro)\"}"));

        Matcher amount = regex.findByCommand("amount", "Die Miete beträgt 800 EUR.");
        assertTrue(amount.find());
        assertEquals("800 EUR", amount.group());

        regex.defineCommand("pair", "(\\d)(x)");
        // The empty text matches only if the expanded command is grouped, so that ? makes the
        // whole pair optional rather than just (x).
        assertTrue(regex.findMatches("^<pair>?$", "").matches());
        // Names are given without angle brackets, and a name including them is refused. An
        // undefined name gives NoSuchElementException.
        assertThrows(IllegalArgumentException.class, () -> regex.defineCommand("<pair>", "y"));
        assertThrows(NoSuchElementException.class, () -> regex.findByCommand("unknown", ""));

        String lease = regex.alternatives("Miete", "Pacht");
        assertTrue(Pattern.matches(lease, "Miete") && Pattern.matches(lease, "Pacht"));
        assertFalse(Pattern.matches(lease, "Kauf"));
    }

    @Test
    void olderRegexPackageBuildsAndMatches() throws Exception {
        assertEquals("(?:(\\d)(x))?", com.lorlenix.api.sdk.regex.Oreg.of("(\\d)(x)").optional().toString());
        assertTrue(Pattern.matches(com.lorlenix.api.sdk.regex.Oreg.alternatives("EUR", "Euro").toString(), "EUR"));
        assertTrue(Pattern.matches(com.lorlenix.api.sdk.regex.Oreg.alternatives("EUR", "Euro").followedBy(" fällig").toString(), "EUR fällig"));
        assertTrue(Pattern.matches(com.lorlenix.api.sdk.regex.Oreg.quote("1+1*2").toString(), "1+1*2"));

        // Here the JSON key carries the angle brackets, while defineCommand below takes a bare
        // name.
        com.lorlenix.api.sdk.regex.SimpleRegEx regex = com.lorlenix.api.sdk.regex.SimpleRegEx.getInstance(json("{\"<digits>\":\"\\\\d+\"}"));
        regex.defineMatcher("amount", "<digits> EUR");
        assertTrue(regex.exists("amount", "Die Miete beträgt 800 EUR."));
        // An amount written out in words has no digits, so <digits> finds nothing.
        assertFalse(regex.exists("amount", "Die Miete beträgt achthundert EUR."));
        regex.defineCommand("currency", "EUR|Euro");
        regex.defineMatcher("price", "\\d+ <currency>");
        assertTrue(regex.exists("price", "800 Euro"));
        // A number must precede the currency, so der Euro is not a price.
        assertFalse(regex.exists("price", "der Euro"));

        String lease = regex.alternatives("Miete", "Pacht");
        assertTrue(Pattern.matches(lease, "Miete") && Pattern.matches(lease, "Pacht"));
        assertFalse(Pattern.matches(lease, "Kauf"));
    }
}
