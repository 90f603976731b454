/*
 * Builds regular expression text from a tree of nodes. Each call such as then, or, optional or
 * repeatBetween wraps the current node in a new one and leaves the receiver unchanged. Subclasses
 * supply toRegEx, the bare text, and toString adds a named group "(?<name>...)" around it when the
 * node has a name. Parents render children through ensureGroup so that a quantifier or an
 * alternative applies to the whole child. ensureGroup uses isEnclosed and isQuoted to avoid adding
 * a group where the child is already one unit.
 */
package com.lorlenix.api.sdk.utils.oreg;

import java.util.regex.Pattern;

public abstract class Oreg {

   private final String name;

   Oreg(final String name) throws IllegalArgumentException {
      // Null means unnamed. Otherwise only ASCII letters and digits are accepted, a letter first,
      // since the name goes into "(?<name>...)".
      if (name != null && !name.matches("[a-zA-Z][a-zA-Z0-9]*")) {
         throw new IllegalArgumentException("Name has to start with a - z or A - Z and consist of character a - z, "
               + "A - Z or 0 - 9");
      }
      this.name = name;
   }

   public String getName() {
      return name;
   }
   
   /**
    * Each followedBy or then call nests a new two-part sequence, so a.then(b).then(c) is a
    * sequence inside a sequence. The text is the same as a flat sequence, because sequences add no
    * grouping.
    */
   public Oreg followedBy(Oreg entity) {
      return new OregSequence(this, entity);
   }

   public Oreg followedBy(String name, Oreg entity) {
      return new OregSequence(name, this, entity);
   }

   public Oreg followedBy(String entity) {
      // The string is taken as regex text, not as literal text; use quote for literal text.
      return new OregSequence(this, new OregPattern(entity));
   }

   public Oreg followedBy(String name, String entity) {
      return new OregSequence(name, this, new OregPattern(entity));
   }

   public Oreg then(Oreg entity) {
      return this.followedBy(entity);
   }

   public Oreg then(String name, Oreg entity) {
      return this.followedBy(name, entity);
   }

   public Oreg then(String entity) {
      return this.followedBy(entity);
   }

   public Oreg then(String name, String entity) {
      return this.followedBy(name, entity);
   }

   public Oreg space() {
      return this.followedBy("\\s");
   }

   /**
    * Appends "^" after this node, unlike begin, which starts a new expression with it.
    */
   public Oreg start() {
      return this.followedBy("^");
   }

   public static Oreg begin() {
      return of("^");
   }

   public Oreg eos() {
      return this.followedBy("$");
   }

   public Oreg or(Oreg entity) {
      return new OregDisjunction(this, entity);
   }
   
   public Oreg or(String name, Oreg entity) {
      return new OregDisjunction(name, this, entity); 
   }

   public Oreg or(String entity) {
      return new OregDisjunction(this, of(entity));
   }
   
   public Oreg or(String name, String entity) {
      return new OregDisjunction(name, this, of(entity)); 
   }

   /**
    * The count checks live in OregRepeat, which throws IllegalArgumentException for counts below
    * one.
    */
   public Oreg repeatExactly(String name, int nTimes) {
      return OregRepeat.nTimes(name, this, nTimes);
   }
   
   public Oreg repeatMoreThan(String name, int nTimes) {
      return OregRepeat.moreThan(name, this, nTimes);
   }

   public Oreg repeatUpTo(String name, int nTimes) {
      return OregRepeat.upTo(name, this, nTimes);
   }
   
   public Oreg repeatBetween(String name, int minTimes, int maxTimes) {
     return OregRepeat.between(name, this, minTimes, maxTimes);
  }

   public Oreg optional(String name) {
      return new OregOptional(name, this);
   }
   
   public Oreg optional() {
      return new OregOptional(null, this);
   }

   /**
    * The string and node versions of oneOf and alternatives build an OregDisjunction, which may
    * still render as a class. The char versions build an OregOneOf, which always renders one.
    */
   public static Oreg alternatives(String... alternatives) {
      return new OregDisjunction(alternatives);
   }

   public static Oreg namedAlternatives(String name, Oreg... alternatives) {
      return new OregDisjunction(name, alternatives);
   }

   public static Oreg alternatives(Oreg... alternatives) {
      return new OregDisjunction(alternatives);
   }

   public static Oreg oneOf(Oreg... alternatives) {
      return new OregDisjunction(alternatives);
   }

   public static Oreg oneOf(String... alternatives) {
      return new OregDisjunction(alternatives);
   }

   public static Oreg oneOf(char... alternatives) {
      return new OregOneOf(alternatives);
   }

   public static Oreg oneOf(String name, Oreg... alternatives) {
      return new OregDisjunction(name, alternatives);
   }

   public static Oreg namedOneOf(String name, String... alternatives) {
      return new OregDisjunction(name, alternatives);
   }

   public static Oreg oneOf(String name, char... alternatives) {
      return new OregOneOf(name, alternatives);
   }

   public static Oreg alternatives(char... alternatives) {
      return new OregOneOf(alternatives);
   }

   public static Oreg namedAlternatives(String name, String... alternatives) {
      return new OregDisjunction(name, alternatives);
   }

   public static Oreg namedAlternatives(String name, char... alternatives) {
      return new OregOneOf(name, alternatives);
   }

   public static Oreg sequence(String name, Oreg... sequence) {
      return new OregSequence(name, sequence);
   }
   
   public static Oreg sequence(Oreg... sequence) {
      return sequence(null, sequence);
   }

   public static Oreg namedSequence(String name, String... sequence) {
      return new OregSequence(name, sequence);
   }

   public static Oreg sequence(String... sequence) {
      return namedSequence(null, sequence);
   }

   public static Oreg of(String name, String pattern) {
      return new OregPattern(name, pattern);
   }

   public static Oreg of(String name, Oreg pattern) {
      // Only the inner node's bare text is used, so any name it had is dropped and replaced by
      // this one.
      return new OregPattern(name, pattern.toRegEx());
   }

   public static Oreg of(String pattern) {
      return new OregPattern(pattern);
   }

   public static Oreg quote(String quote) {
      // The text is matched literally through quoteString, so quote("1+1") gives "1\+1".
      return new OregPattern(quoteString(quote));
   }

   public static Oreg createSpace() {
      return createSpace(null);
   }

   public static Oreg createSpace(String name) {
      return new OregPattern(name, "\\s");
   }

   /**
    * Java regex accepts a backslash before any non-letter, so escaping a character that needs
    * none, such as '!', still matches that character itself.
    */
   private static boolean requiresEscaping(char c) {
      switch (c) {
         case '.':
         case '?':
         case '+':
         case '(':
         case ')':
         case '[':
         case ']':
         case '{':
         case '}':
         case '^':
         case '$':
         case '\\':
         case '|':
         case '!':
         case '-':
         case '*':
         case '<':
         case '>':
            return true;
         default:
            return false;
      }
   }

   /**
    * Quotes as Pattern.quote does, with \Q...\E, once more than four characters need escaping,
    * and otherwise puts a backslash before each one. For example, "a.b" gives "a\.b", while
    * "(a)[b]{c}" has six such characters and gives "\Q(a)[b]{c}\E".
    */
   private static final String quoteString(String q) {
      int toQuote = 0;
      for (int i = 0; i < q.length(); i++) {
         final char c = q.charAt(i);
         if (requiresEscaping(c)) {
            toQuote++;
         }
      }
      if (toQuote > 4) {
         return Pattern.quote(q);
      }

      // The capacity is exact: one added backslash per counted character.
      final StringBuilder builder = new StringBuilder(q.length() + toQuote);
      for (int i = 0; i < q.length(); i++) {
         final char c = q.charAt(i);
         if (requiresEscaping(c)) {
            builder.append('\\');
         }
         builder.append(c);
      }
      return builder.toString();
   }

   /**
    * Bare text without the node's own name; parents that need the name call toString instead.
    */
   abstract String toRegEx();

   @Override
   public String toString() {
      return name != null ? "(?<" + name + ">" + toRegEx() + ")" : toRegEx();
   }

   /**
    * Returns a new unnamed OregPattern, so callers take its text with toString. Text that is
    * already one unit is kept: "[ab]", "(a|b)" and "\Qa.b\E" pass unchanged. "ab" becomes
    * "(?:ab)", and "(a)(b)" becomes "(?:(a)(b))".
    */
   public static Oreg ensureGroup(String pattern) {
      if (!isEnclosed(pattern, '[', ']')
            && !isEnclosed(pattern, '(', ')')
            && !isQuoted(pattern)) {
         return of("(?:" + pattern + ")");
      } 
      else {
         return of(pattern);
      }
   }

   /**
    * Decides whether the first and last characters form one matching pair around the whole text.
    * The scan stops before the last character and returns false as soon as the depth falls back to
    * zero, which means an earlier closer ended the opening pair. For "(a)(b)" the depth reaches
    * zero at index 2. Escaped brackets and anything inside \Q...\E are not counted.
    */
   private static boolean isEnclosed(String pattern, char open, char close) {
      if (pattern.startsWith(String.valueOf(open)) && pattern.endsWith(String.valueOf(close))) {
         int opened = 0;
         boolean escaped = false;
         boolean quoted = false;
         for (int i = 0; i < pattern.length() - 1; ++i) {
            char c = pattern.charAt(i);
            // Outside a quote a backslash toggles, so "\\" is a literal backslash and the next
            // character is read normally. Inside a quote a backslash only prepares a possible \E.
            if (c == '\\') {
               if (quoted) {
                  escaped = true;
               } 
               else {
                  escaped = !escaped;   
               }
            }
            else if (escaped) {
               if (c == 'Q') {
                  quoted = true;
               }
               else  if (c == 'E') {
                  quoted = false;
               }
               escaped = false;
            }
            else if (!quoted) {
               if (c == open) {
                  ++opened;
               }
               else if (c == close) {
                  --opened;
                  if (opened == 0) {
                     return false;
                  }
               }
            }
         }
         return true;
      }
      return false;
   }

   /**
    * Scans between the opening \Q and the closing \E. An earlier \E that is not preceded by
    * another backslash ends the quote too soon, as in "\Qa\E|\Qb\E", so that text is not one unit.
    * The index i stops two characters before the end, so reading i + 1 stays in range.
    */
   private static boolean isQuoted(String pattern) {
      if (pattern.startsWith("\\Q") && pattern.endsWith("\\E")) {
         boolean escaped = false;
         for (int i = 2; i < pattern.length() - 2; ++i) {
            char c = pattern.charAt(i);
            if (c == '\\') {
               if (!escaped && pattern.charAt(i + 1) == 'E') {
                  return false;
               }
               escaped = !escaped;   
            }
            else {
               escaped = false;
            }
         }
         return true;
      }
      return false;
   }

   public void print() {
      // Prints the toString form, named groups included.
      System.out.println(this);
   }

}
