/*
 * Renders a character class from single characters, which Oreg's char-based oneOf, alternatives
 * and namedAlternatives create. quoteRegex escapes each character where needed, and each is kept
 * as an OregPattern. toRegEx joins them inside brackets, so 'a', '-' and '.' give "[a\-\.]".
 */
package com.lorlenix.api.sdk.utils.oreg;

import java.util.ArrayList;
import java.util.List;

class OregOneOf extends Oreg {

   private final List<OregPattern> chars;

   OregOneOf(String name, char... chars) throws IllegalArgumentException {
      super(name);
      if (chars == null || chars.length == 0) {
         throw new IllegalArgumentException("No alternatives given");
      }
      this.chars = new ArrayList<>();
      for (char ch : chars) {
         this.chars.add(new OregPattern(quoteRegex(ch)));
      }
   }

   OregOneOf(char... chars) throws IllegalArgumentException {
      super(null);
      if (chars == null || chars.length == 0) {
         throw new IllegalArgumentException("No alternatives given");
      }
      this.chars = new ArrayList<>();
      for (char ch : chars) {
         this.chars.add(new OregPattern(quoteRegex(ch)));
      }
   }
   
   /**
    * Characters outside this list, such as '*' or '+', go in unchanged; inside a class they are
    * literal anyway.
    */
   private String quoteRegex(char c) {
      switch (c) {
         case '.':
         case '?':
         case '\\':
         case '(':
         case ')':
         case '[':
         case ']':
         case '{':
         case '}':
         case '^':
         case '$':
         case '|':
         case '!':
         case '-':
         case '<':
         case '>':
            return "\\" + String.valueOf(c);
         default:
            return String.valueOf(c);
      }
         
   }

   @Override
   String toRegEx() {
      StringBuilder builder = new StringBuilder();
      for (OregPattern alt : chars) {
         // Appending calls toString on each unnamed OregPattern, which returns its text as is.
         builder.append(alt);
      }
      return "[" + builder + "]";
   }

}
