/*
 * Holds raw regular expression text, used verbatim as the node's bare text. A null string is
 * rejected with NullPointerException at construction.
 */
package com.lorlenix.api.sdk.utils.oreg;

import java.util.Objects;

public class OregPattern extends Oreg {

   private final String string;

   OregPattern(String string) {
      super(null);
      this.string = Objects.requireNonNull(string);
   }

   OregPattern(String name, String string) {
      super(name);
      this.string = Objects.requireNonNull(string);
   }

   @Override
   String toRegEx() {
      return string;
   }

}
