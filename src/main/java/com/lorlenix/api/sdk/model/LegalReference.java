/*
 * Turns free-text German legal citations for articles, sections, paragraphs and sentences into
 * ordered sets of normalized passage strings, plus an optional trimmed document name, and prints
 * them back as one citation line. The public constructor sends each string through parse. Parse
 * strips all whitespace and moves the inner Parser cursor through numbers, optional letter
 * suffixes, ranges joined by "-" or "bis" and lists joined by "," or "und". Each entry becomes an
 * Itemized or a checked Range and is stored as its text. A second constructor takes ready-made
 * sets from JSON, and Passage maps citation words to the kind of passage they name.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A class for storing a legal reference.
 *
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class LegalReference {

    /**
     * Each set is null when its input was null or blank; otherwise it holds one string per cited
     * entry, such as "3", "3a" or "3 - 5", in input order.
     */
    @JsonProperty("articles")
    private final Set<String> articles;

    @JsonProperty("sections")
    private final Set<String> sections;

    @JsonProperty("blocks")
    private final Set<String> blocks;

    @JsonProperty("sentences")
    private final Set<String> sentences;

    /**
     * Trimmed document name or null; toString leaves it out, but equals and hashCode include it.
     */
    @JsonProperty("documents")
    private final String document;

    /**
     * The argument paragraphs fills blocks and items fills sentences. Any part may throw
     * IllegalArgumentException from parse, so one bad string fails the whole construction.
     */
    public LegalReference(String articles, String sections, String paragraphs, String items, String document) {
        this.articles = parse(articles);
        this.sections = parse(sections);
        blocks = parse(paragraphs);
        this.sentences = parse(items);
        this.document = parseDocuments(document);
    }

    /**
     * Used by Jackson; the sets are stored as given, without parsing, and a missing property
     * leaves its field null.
     */
    @JsonCreator
    private LegalReference(
            @JsonProperty("articles") Set<String> articles,
            @JsonProperty("sections") Set<String> sections,
            @JsonProperty("blocks") Set<String> blocks,
            @JsonProperty("sentences") Set<String> sentences,
            @JsonProperty("document") String document) {

        this.articles = articles;
        this.sections = sections;
        this.blocks = blocks;
        this.sentences = sentences;
        this.document = document;
    }

    /**
     * Blank strings count as absent, so "  " gives null and " BGB " gives "BGB".
     */
    private String parseDocuments(String document) {
        if (document != null && !document.isBlank()) {
            return document.trim();
        } else {
            return null;
        }
    }

    /**
     * Each has-method is only a null test; a set read from JSON may exist and still be empty.
     */
    public boolean hasArticles() {
        return articles != null;
    }

    public boolean hasSections() {
        return sections != null;
    }

    public boolean hasBlock() {
        return blocks != null;
    }

    public boolean hasSentence() {
        return sentences != null;
    }

    public boolean hasDocument() {
        return document != null;
    }

    /**
     * Matches input against a legal reference brand passage. <br>
     * May also be considered a pattern recognition system :-).
     *
     * @param input Legal reference to parse
     * @return Set of parsed passages. {@code null} if no passage has been matched.
     * @throws IllegalArgumentException If input does not represent a common idiom of legal reference
     */
    private Set<String> parse(String input) throws IllegalArgumentException {
        if (input == null) {
            return null;
        }

        // Removing every whitespace run first turns "1 bis 3" into "1bis3", so the Parser never
        // sees spaces and its skipSpaces calls do not move the cursor.
        input = input.replaceAll("\\s+", "");
        if (input.isBlank()) {
            return null;
        }

        // LinkedHashSet keeps citation order and drops repeats, so "2, 2, 4" yields {"2", "4"}.
        Parser parser = new Parser(input);
        Set<String> result = new LinkedHashSet<>();

        // Each pass reads one entry. The loop repeats only while "," or "und" follows with more
        // text after it, so "3," ends after "3", and any text past the last entry is left unread.
        do {
            parser.skipSpaces();
            // Each entry must open with digits: "a3" fails here with IllegalArgumentException, and
            // a digit run beyond int range makes Integer.parseInt throw NumberFormatException.
            Integer beginNumber = parser.parseNumber();
            if (beginNumber == null) {
                throw new IllegalArgumentException("Expected number but got '" + input + "'");
            }
            Character beginItem = parser.parseItem();

            parser.skipSpaces();
            // The range word is checked after any letter suffix, so "11a-12" reads 11 with item
            // 'a' and then the range marker; matching ignores case, so "BIS" also works.
            if (parser.expect("-") || parser.expect("bis")) {
                Integer endNumber = parser.parseNumber();
                if (endNumber == null) {
                    throw new IllegalArgumentException("Expected number but got '" + input + "'");
                }
                Character endItem = parser.parseItem();
                // A range collapses to one entry only when both numbers match and the end has no
                // letter: "5-5" gives "5" and "5a-5" gives "5a", while "5-5a" stays "5 - 5a" and
                // "3-5" gives "3 - 5". Range rejects a reversed span such as "5-3" with
                // IllegalArgumentException.
                if (beginNumber.intValue() != endNumber.intValue() || endItem != null) {
                    result.add(new Range(new Itemized(beginNumber, beginItem), new Itemized(endNumber, endItem)).toString());
                    parser.skipSpaces();
                } else {
                    result.add(new Itemized(beginNumber, beginItem).toString());
                    parser.skipSpaces();
                }
            } else {
                result.add(new Itemized(beginNumber, beginItem).toString());
                parser.skipSpaces();
            }

            // Whitespace is already removed, so the separators are "," and "und".
        } while (parser.expect(",") || parser.expect("und"));

        if (result.isEmpty()) {
            return null;
        } else {
            return result;
        }
    }

    @Override
    public String toString() {
        // For articles {"3"} and sections {"1 - 4"} this builds "Artikel 3, § 1 - 4". Each part
        // except sentences adds a trailing ", ", and trim plus the final comma cut remove the
        // leftover. With no parts set, the result is "".
        StringBuilder builder = new StringBuilder();

        if (hasArticles()) {
            builder.append("Artikel " + unroll(articles) + ", ");
        }
        if (hasSections()) {
            builder.append("§ " + unroll(sections) + ", ");
        }
        if (hasBlock()) {
            builder.append("Absatz " + unroll(blocks) + ", ");
        }
        if (hasSentence()) {
            builder.append("Satz " + unroll(sentences));
        }

        String result = builder.toString().trim();
        if (result.endsWith(",")) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Appends ", " after each entry, then deletes the last two characters; anything that is not
     * Iterable gives "".
     */
    private String unroll(Object object) {
        StringBuilder builder = new StringBuilder();
        if (object instanceof Iterable<?>) {
            for (Object entity : ((Iterable<?>) object)) {
                builder.append(entity + ", ");
            }
            // An empty set, as JSON may hold, leaves nothing to delete.
            if (builder.length() > 0) {
                builder.delete(builder.length() - 2, builder.length());
            }
        }

        return builder.toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(articles, sections, blocks, sentences, document);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LegalReference) {
            LegalReference other = (LegalReference) obj;
            // Set equality compares contents only, so a parsed LinkedHashSet equals any Set with
            // the same entries in another order.
            return Objects.equals(articles, other.articles)
                    && Objects.equals(sections, other.sections)
                    && Objects.equals(blocks, other.blocks)
                    && Objects.equals(sentences, other.sentences)
                    && Objects.equals(document, other.document);
        } else {
            return false;
        }
    }

    public enum Passage {

        ARTICLE, SECTION, PARAGRAPH, ITEM, DOCUMENT;

        public static Passage resolve(String identifier) {
            // Lower-cases and trims the word before the lookup, so " Abs. " gives PARAGRAPH; inner
            // spaces stay, so "§ §" needs its own case. Any word not listed, including a blank
            // one, resolves to DOCUMENT, and a null identifier throws NullPointerException.
            identifier = identifier.toLowerCase().trim();
            switch (identifier) {
                case "art.":
                case "artikel":
                case "artikels":
                case "kap.":
                case "kapitel":
                case "kapitels": return ARTICLE;
                case "§§":
                case "§ §":
                case "§":
                case "paragraph":
                case "paragraf":
                case "paragraphen":
                case "paragraphes":
                case "paragrafen":
                case "paragrafes":
                case "par.":
                case "sektion": return SECTION;
                case "abs.":
                case "absatz":
                case "absätze":
                case "abschn.":
                case "abschnitt":
                case "abschnitte": return PARAGRAPH;
                case "satz":
                case "sätze":
                case "lit.": return ITEM;
                default: return DOCUMENT;
            }
        }
    }

    /**
     * One cited number with an optional single-letter suffix; toString joins them, so 12 and 'a'
     * give "12a".
     */
    private static class Itemized {

        private final int value;
        private final Character item;

        public Itemized(int value, Character item) {
            this.value = value;
            this.item = item;
        }

        /**
         * Returns the letter's char code for ordering; unboxing a null item throws
         * NullPointerException, so callers check hasItem first, as Range does.
         */
        public int getItem() {
            return item.charValue();
        }

        public int getValue() {
            return value;
        }

        public boolean hasItem() {
            return item != null;
        }

        @Override
        public String toString() {
            return value + (
                hasItem() ?
                    item.toString() :
                    ""
            );
        }

        @Override
        public int hashCode() {
            return Objects.hash(value, item);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Itemized) {
                Itemized other = (Itemized) obj;
                return Objects.equals(value, other.value) &&
                        Objects.equals(item, other.item);
            } else {
                return false;
            }
        }

    }

    /**
     * Inclusive span between two Itemized bounds, printed as "11 - 14" or "5a - 5c".
     */
    private static class Range {

        private final Itemized begin;
        private final Itemized end;

        /**
         * @param begin Lower bound (inclusive)
         * @param end   Upper bound (inclusive)
         * @throws NullPointerException If begin or end is null
         * @throws IllegalArgumentException If:<br>
         *         <li>1) end is smaller than begin</li>
         *         <li>2) If begin and end values are equal, begin has an item and end has none or a smaller one</li>
         */
        public Range(Itemized begin, Itemized end) throws NullPointerException, IllegalArgumentException {
            this.begin = Objects.requireNonNull(begin);
            this.end = Objects.requireNonNull(end);
            if (this.begin.getValue() > this.end.getValue()) {
                throw new IllegalArgumentException("begin has to be smaller than or equal to end");
            } else if (this.begin.getValue() == this.end.getValue() && this.begin.hasItem()) {
                if (!this.end.hasItem()) {
                    throw new IllegalArgumentException("begin item has to be smaller than end item if begin and end value are equal");
                } else if (this.begin.getItem() > this.end.getItem()) {
                    throw new IllegalArgumentException("begin item has to be smaller than end item if begin and end value are equal");
                }
            }
        }

        @Override
        public String toString() {
            return begin.toString() + " - " + end.toString();
        }

        @Override
        public int hashCode() {
            return Objects.hash(begin, end);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Range) {
                Range other = (Range) obj;
                return Objects.equals(begin, other.begin)
                        && Objects.equals(end, other.end);
            } else {
                return false;
            }
        }

    }

    /**
     * Cursor over one whitespace-free input; each method either consumes what it matches or leaves
     * index where it was.
     */
    private class Parser {

        private final String input;
        private int index;

        public Parser(String input) {
            this.input = input;
            index = 0;
        }

        public void skipSpaces() {
            while (index < input.length() && Character.isWhitespace(input.charAt(index))) {
                index++;
            }
        }

        public Character parseItem() {
            Character item = null;
            int oldIndex = index;
            // A letter that starts "bis" or "und" is the range or list word, not a suffix.
            if (index < input.length() && Character.isAlphabetic(input.charAt(index)) && !expect("bis") && !expect("und")) { // e.g. §§ 11 bis 14
                // expect may have moved past "bis" or "und" while testing, so index is restored in
                // both branches before the letter is taken or declined.
                index = oldIndex;
                item = input.charAt(index++);
            } else {
                index = oldIndex;
            }
            return item;
        }

        public boolean expect(String expected) {
            // A token is taken only if at least one character follows it, so at the end of input
            // "-", "," or "und" never matches. Comparison goes character by character, ignores
            // case, and leaves index in place on a mismatch.
            if (index + expected.length() >= input.length()) {
                return false;
            }

            for (int j = 0; j < expected.length() && index + j < input.length(); j++) {
                if (Character.toLowerCase(input.charAt(index + j)) != Character.toLowerCase(expected.charAt(j))) {
                    skipSpaces();
                    return false;
                }
            }

            index += expected.length();
            return true;
        }

        public Integer parseNumber() {
            // Returns null without moving when no digit is at the cursor; otherwise it consumes
            // the full digit run, so "123a" yields 123 and leaves the cursor on 'a'.
            int start = index;
            if (index >= input.length()) {
                return null;
            }
            if (!Character.isDigit(input.charAt(index))) {
                return null;
            }

            while (index < input.length() && Character.isDigit(input.charAt(index))) {
                index++;
            }

            return Integer.parseInt(input.substring(start, index));
        }

    }

}
