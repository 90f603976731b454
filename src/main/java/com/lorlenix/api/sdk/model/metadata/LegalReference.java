/*
 * Models a citation into a legal text: sets of article, section, block and sentence numbers, plus
 * an optional document name. These are parsed from free text or restored as stored by Jackson and
 * Spring Data. The public constructor sends each numeric string through parse. parse drives the
 * inner Parser to read entries made of a number with an optional letter, joined into ranges by "-"
 * or "bis" and separated by "," or "und". Each entry is kept as the normalized string of an
 * Itemized or a Range. toString prints the parts with German labels, compareTo orders by that
 * text, and Passage maps citation keywords to the part they name.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Jackson works through the fields alone, since getter, is-getter and setter detection are all
 * switched off.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LegalReference implements Comparable<LegalReference> {

    @JsonProperty("articles")
    private final Set<String> articles;
    @JsonProperty("sections")
    private final Set<String> sections;
    @JsonProperty("blocks")
    private final Set<String> blocks;
    @JsonProperty("sentences")
    private final Set<String> sentences;
    @JsonProperty("documents")
    private final String document;

    /**
     * Paragraphs fill blocks and items fill sentences. A null or whitespace-only string leaves
     * that part null, and malformed text throws IllegalArgumentException. Example: ("3", null, "1
     * - 2", null, " Doc ") stores articles [3], blocks ["1 - 2"] and document "Doc".
     */
    public LegalReference(String articles, String sections, String paragraphs, String items, String document) {
        this.articles = parse(articles);
        this.sections = parse(sections);
        this.blocks = parse(paragraphs);
        this.sentences = parse(items);
        this.document = parseDocuments(document);
    }

    /**
     * Stores the given sets and document as they are, with no parsing or trimming.
     */
    @JsonCreator
    @PersistenceConstructor
    private LegalReference(@JsonProperty("articles") Set<String> articles,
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

    private String parseDocuments(String document) {
        // A blank name counts as absent, so hasDocument stays false for it.
        if (document == null || document.isBlank())
            return null;
        return document.trim();
    }

    /**
     * Through the public constructor, each has method is true only when parse found an entry,
     * because parse returns null rather than an empty set.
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

    // Parses a list of numbers and ranges (e.g. "1a-3") into their normalized string forms.
    private Set<String> parse(String str) throws IllegalArgumentException {
        if (str == null) return null;
        // All whitespace is stripped first, so "1 bis 3" becomes "1bis3" and the skipSpaces calls
        // below find nothing to skip.
        str = str.replaceAll("\\s+", "");

        if (str.isBlank()) return null;
        final var parser = new Parser(str);
        final var result = new LinkedHashSet<String>();

        while (true) {
            parser.skipSpaces();
            // Every entry must start with digits, so text such as "a1" fails here.
            final Integer beginNumber = parser.parseNumber();
            if (beginNumber == null)
                throw new IllegalArgumentException("Expected number but got '" + str + "'");
            final var beginItem = parser.parseItem();
            parser.skipSpaces();

            // Both separators match case-insensitively, so "1BIS3" reads as the range 1 to 3.
            if (parser.expect("-") || parser.expect("bis")) {
                final Integer endNumber = parser.parseNumber();
                if (endNumber == null)
                    throw new IllegalArgumentException("Expected number but got '" + str + "'");
                final var endItem = parser.parseItem();

                // Equal numbers with no end letter collapse to the start: "5a-5" is stored as "5a"
                // and "5-5" as "5". Other pairs go to Range, which rejects reversed bounds such as
                // "3-1".
                if (beginNumber.intValue() == endNumber.intValue() && endItem == null)
                    result.add(new Itemized(beginNumber, beginItem).toString());
                else result.add(new Range(new Itemized(beginNumber, beginItem), new Itemized(endNumber, endItem)).toString());
            } else result.add(new Itemized(beginNumber, beginItem).toString());

            parser.skipSpaces();
            // Another entry is read only after "," or "und" (whitespace is already removed).
            // Otherwise parsing stops and the rest of the text is ignored.
            if (!parser.expect(",") && !parser.expect("und")) break;
        }

        if (result.isEmpty()) return null;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        if (hasArticles())
            builder.append("Artikel " + unroll(articles) + ", ");
        if (hasSections())
            builder.append("§ " + unroll(sections) + ", ");
        if (hasBlock())
            builder.append("Absatz " + unroll(blocks) + ", ");
        if (hasSentence())
            builder.append("Satz " + unroll(sentences));

        // trim removes the space after the last label's comma, leaving a trailing "," that is cut
        // next. Example: articles [3] and blocks ["1 - 2"] print "Artikel 3, Absatz 1 - 2". The
        // document is not printed.
        var result = builder.toString().trim();
        if (result.endsWith(","))
            return result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Joins the elements of any Iterable with ", "; a non-Iterable or an empty one yields "".
     */
    private String unroll(Object object) {
        StringBuilder builder = new StringBuilder();
        if (object instanceof Iterable<?>) {
            int count = 0;
            for (var entity : (Iterable<?>) object) {
                count += 1;
                builder.append(entity + ", ");
            }
            if (count != 0) builder.delete(builder.length() - 2, builder.length());
        }
        return builder.toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(articles, sections, blocks, sentences, document);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof LegalReference) {
            var other = (LegalReference) object;
            return Objects.equals(articles, other.articles) && Objects.equals(sections, other.sections) && Objects.equals(blocks, other.blocks) && Objects.equals(sentences, other.sentences) && Objects.equals(document, other.document);
        } else return false;
    }

    public enum Passage {
        ARTICLE, SECTION, PARAGRAPH, ITEM, DOCUMENT;

        /**
         * Matching happens after lower-casing and trimming, so "Art." gives ARTICLE and " ABS. "
         * gives PARAGRAPH. Any unlisted word, the empty one included, gives DOCUMENT, and a null
         * indicator throws NullPointerException.
         */
        public static Passage resolve(String indicator) {
            indicator = indicator.toLowerCase().trim();
            switch (indicator) {
                case "kapitels":
                case "kapitel":
                case "kap.":
                case "artikels":
                case "artikel":
                case "art.":
                    return ARTICLE;
                case "sektion":
                case "par.":
                case "paragraphen":
                case "paragraphes":
                case "paragrafen":
                case "paragrafes":
                case "paragraph":
                case "paragraf":
                case "§ §":
                case "§§":
                case "§":
                    return SECTION;
                case "abschnitt":
                case "abschnitte":
                case "abschn.":
                case "abs.":
                case "absatz":
                case "absätze":
                    return PARAGRAPH;
                case "satz":
                case "sätze":
                case "lit.":
                    return ITEM;
                default:
                    return DOCUMENT;
            }
        }
    }

    /**
     * Holds two Itemized bounds and rejects a start past the end. "3-1" fails on the numbers, and
     * "2b-2a" fails on the letters because the numbers are equal, while "2-2a" is accepted.
     */
    private static class Range {

        private final Itemized begin;
        private final Itemized end;

        public Range(Itemized begin, Itemized end) throws NullPointerException, IllegalArgumentException {
            this.begin = Objects.requireNonNull(begin);
            this.end = Objects.requireNonNull(end);

            if (this.begin.getValue() > this.end.getValue())
                throw new IllegalArgumentException("begin has to be smaller than or equal to end");

            if (this.begin.getValue() == this.end.getValue() && this.begin.hasItem()) {
                if (!this.end.hasItem())
                    throw new IllegalArgumentException("begin item has to be smaller than end item if begin and end value are equal");

                if (this.begin.getItem() > this.end.getItem())
                    throw new IllegalArgumentException("begin item has to be smaller than end item if begin and end value are equal");
            }
        }

        @Override
        public String toString() {
            // Example: bounds 1a and 3 print "1a - 3".
            return begin.toString() + " - " + end.toString();
        }

        @Override
        public int hashCode() {
            return Objects.hash(begin, end);
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof Range) {
                var other = (Range) object;
                return Objects.equals(begin, other.begin) && Objects.equals(end, other.end);
            } else return false;
        }
    }

    /**
     * A number with an optional single letter. getItem unboxes the letter, so call it only when
     * hasItem is true.
     */
    private static class Itemized {
        private final int value;
        private final Character item;

        public Itemized(int value, Character item) {
            this.value = value;
            this.item = item;
        }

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
            // Value 12 with letter 'a' prints "12a"; without a letter it prints "12".
            return value + (hasItem() ? item.toString() : "");
        }

        @Override
        public int hashCode() {
            return Objects.hash(value, item);
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof Itemized) {
                var other = (Itemized) object;
                return Objects.equals(value, other.value) && Objects.equals(item, other.item);
            } else return false;
        }
    }

    /**
     * Cursor over the whitespace-free text, where i is the next unread index. On a failed match,
     * parseNumber and expect leave i where it was.
     */
    private class Parser {

        private final String str;
        private int i;

        public Parser(String str) {
            this.str = str;
            this.i = 0;
        }

        public void skipSpaces() {
            while (i < str.length() && Character.isWhitespace(str.charAt(i))) i += 1;
        }

        public Character parseItem() {
            Character item = null;
            final var oldI = i;

            // A letter is taken as an item unless the text there starts with "bis" or "und".
            // Otherwise i is left unchanged and null is returned.
            if (i < str.length() && Character.isAlphabetic(str.charAt(i)) && !expect("bis") && !expect("und")) {
                i = oldI;
                item = str.charAt(i++);
            } else i = oldI;
            return item;
        }

        public boolean expect(String expected) {
            // A match needs at least one character left after it. So with "1-", the "-" at index 1
            // fails (1 + 1 >= 2), and a trailing separator such as "1," ends the list instead of
            // demanding another number.
            if (i + expected.length() >= str.length())
                return false;

            for (int j = 0; j < expected.length() && i + j < str.length(); j += 1) {
                // The comparison ignores case, so "Und" and "BIS" match as well.
                if (Character.toLowerCase(str.charAt(i + j)) != Character.toLowerCase(expected.charAt(j))) {
                    skipSpaces();
                    return false;
                }
            }

            i += expected.length();
            return true;
        }

        public Integer parseNumber() {
            final var start = i;
            // Returns null without moving i when no digit is at the cursor.
            if (i >= str.length()) return null;
            if (!Character.isDigit(str.charAt(i))) return null;

            while (i < str.length() && Character.isDigit(str.charAt(i))) i += 1;

            // A digit run beyond int range, such as "99999999999", makes parseInt throw
            // NumberFormatException, which is itself an IllegalArgumentException.
            return Integer.parseInt(str.substring(start, i));
        }
    }

    @Override
    public int compareTo(LegalReference legalReference) {
        // Orders by the printed text, so the document plays no part. For example, "Artikel 3"
        // sorts before "§ 1" because 'A' precedes '§'.
        return toString().compareTo(legalReference.toString());
    }
}
