/*
 * Makes a node optional by grouping its text, name included, and appending "?". For example, "ab"
 * gives "(?:ab)?", while "[ab]" gives "[ab]?".
 */
package com.lorlenix.api.sdk.utils.oreg;

public class OregOptional extends Oreg {

   private final Oreg pattern;

   OregOptional(String name, Oreg pattern) {
      super(name);
      this.pattern = pattern;
   }

   @Override
   String toRegEx() {
      return ensureGroup(pattern.toString()) + "?";
   }

}
