/*
 * Represents a choice between alternatives, supplied as nodes or as regex strings, which Oreg's
 * or, oneOf and alternatives factories create. Each constructor rejects a null or empty list. Each
 * constructor also decides once, from the alternatives' bare text, whether the choice can render
 * as a character class. toRegEx then uses that flag to pick the class form or a group of grouped
 * alternatives.
 */
package com.lorlenix.api.sdk.utils.oreg;

import java.util.ArrayList;
import java.util.List;

/**
 * Alternatives that are each one character, after escaping backslashes are dropped, and no raw
 * metacharacter such as "-", "^" or ".", render as a class like "[ab\.]". Anything else renders
 * like "((?:ab)|(?:c))".
 */
public class OregDisjunction extends Oreg {

   /**
    * Matches a backslash that is not followed by another one, so removing the matches strips
    * escapes. "\." leaves ".", and "\\" leaves one backslash.
    */
   private final static String ESCAPING_BACKSLASH = "\\\\(?!\\\\)";
   private final List<Oreg> alternatives;
   /**
    * Fixed at construction from each alternative's toRegEx text.
    */
   private final boolean simple;

   OregDisjunction(String name, Oreg... alternatives) throws IllegalArgumentException {
      super(name);
      if (alternatives == null || alternatives.length == 0) {
         throw new IllegalArgumentException("No alternatives given");
      }
      this.alternatives = new ArrayList<>(alternatives.length);
      boolean simple = true;
      for (Oreg alternative : alternatives) {
         this.alternatives.add(alternative);
         if (simple && !isSingleCharacter(alternative.toRegEx())) {
            simple = false;
         }
      }
      this.simple = simple;
   }

   OregDisjunction(Oreg... alternatives) throws IllegalArgumentException {
      super(null);
      if (alternatives == null || alternatives.length == 0) {
         throw new IllegalArgumentException("No alternatives given");
      }
      this.alternatives = new ArrayList<>(alternatives.length);
      boolean simple = true;
      for (Oreg alternative : alternatives) {
         this.alternatives.add(alternative);
         if (simple && !isSingleCharacter(alternative.toRegEx())) {
            simple = false;
         }
      }
      this.simple = simple;
   }

   OregDisjunction(String name, String... alternatives) throws IllegalArgumentException {
      super(name);
      if (alternatives == null || alternatives.length == 0) {
         throw new IllegalArgumentException("No alternatives given");
      }
      this.alternatives = new ArrayList<>(alternatives.length);
      boolean simple = true;
      for (String alternative : alternatives) {
         this.alternatives.add(new OregPattern(alternative));
         if (simple && !isSingleCharacter(alternative)) {
            simple = false;
         }
      }
      this.simple = simple;
   }

   OregDisjunction(String... alternatives) throws IllegalArgumentException {
      super(null);
      if (alternatives == null || alternatives.length == 0) {
         throw new IllegalArgumentException("No alternatives given");
      }
      this.alternatives = new ArrayList<>();
      boolean simple = true;
      for (String alternative : alternatives) {
         this.alternatives.add(new OregPattern(alternative));
         if (simple && !isSingleCharacter(alternative)) {
            simple = false;
         }
      }
      this.simple = simple;
   }

   /**
    * One character, escaped or not; a raw metacharacter would change its meaning in a class.
    */
   private static boolean isSingleCharacter(String alternative) {
      // The empty string leaves length 0 and fails before charAt is reached. "\d" reduces to "d"
      // and counts, so it goes into a class as "\d".
      return alternative.replaceAll(ESCAPING_BACKSLASH, "").length() == 1
            && (alternative.length() > 1 || ".^$-[]|?*+(){}\\".indexOf(alternative.charAt(0)) < 0);
   }

   @Override
   String toRegEx() {
      StringBuilder builder = new StringBuilder();
      if (simple) {
         // In the class form only each alternative's bare text is joined.
         for (Oreg entity : alternatives) {
            builder.append(entity.toRegEx());
         }
         return "[" + builder.toString() + "]";
      }
      for (Oreg entity : alternatives) {
         // Non-simple alternatives keep their names through toString, and each one is grouped. For
         // example, "a" named x and "bc" give "((?<x>a)|(?:bc))".
         builder.append(Oreg.ensureGroup(entity.toString()) + "|");
      }
      // Removes the trailing "|". The constructors guarantee at least one alternative, so there is
      // always one to remove.
      builder.deleteCharAt(builder.length() - 1);
      return "(" + builder.toString() + ")";
   }

}
