/*
 * Applies a quantifier to a node. The static factories build the quantifier text once and store it
 * with the node. toRegEx groups the node's text, name included, through ensureGroup and appends
 * the quantifier, so between on "ab" with 2 and 5 gives "(?:ab){2,5}".
 */
package com.lorlenix.api.sdk.utils.oreg;

public class OregRepeat extends Oreg {
   
   private final Oreg pattern;
   /**
    * The quantifier suffix, such as "{3}", "{0,3}", "+", "{3,}" or "*".
    */
   private final String repetition;


   private OregRepeat(String name, Oreg pattern, String repetition) {
      super(name);
      this.pattern = pattern;
      this.repetition = repetition;
   }

   public static OregRepeat nTimes(Oreg pattern, int nTimes) {
      return nTimes(null, pattern, nTimes);
   }

   public static OregRepeat nTimes(String name, Oreg pattern, int nTimes) {
      // Counts of zero or less are refused, so nTimes(p, 0) throws instead of giving "{0}".
      if (nTimes <= 0) {
         throw new IllegalArgumentException("parameter must be greater than zero");
      }
      return new OregRepeat(name, pattern, "{" + nTimes + "}");
   }

   public static OregRepeat upTo(Oreg pattern, int nTimes) {
      return upTo(null, pattern, nTimes);
   }

   public static OregRepeat upTo(String name, Oreg pattern, int nTimes) {
      if (nTimes <= 0) {
         throw new IllegalArgumentException("parameter must be greater than zero");
      }
      return new OregRepeat(name, pattern, "{0," + nTimes + "}");
   }

   public static OregRepeat moreThan(Oreg pattern, int nTimes) {
      return moreThan(null, pattern, nTimes);
   }

   public static OregRepeat moreThan(String name, Oreg pattern, int nTimes) {
      if (nTimes <= 0) {
         throw new IllegalArgumentException("parameter must be greater than zero");
      }
      // A count of 1 uses "+". Any other count n gives "{n,}", which matches n or more times, so 3
      // gives "{3,}".
      return new OregRepeat(name,pattern, (nTimes == 1) ? "+" : "{" + nTimes + ",}");
   }

   /**
    * any takes no count and gives "*", which matches zero or more times.
    */
   public static OregRepeat any(String name, Oreg pattern) {
      return new OregRepeat(name, pattern, "*");
   }

   public static OregRepeat any(Oreg pattern) {
      return any(null, pattern);
   }
   
   public static OregRepeat between(String name, Oreg pattern, int minTimes, int maxTimes) {
      if (minTimes <= 0) {
         throw new IllegalArgumentException("minimum parameter must be greater than zero");
      }
      if (maxTimes <= 0) {
         throw new IllegalArgumentException("maximum parameter must be greater than zero");
      }
      if (minTimes > maxTimes) {
         throw new IllegalArgumentException(
               "minimum parameter must be less than (or equal to) maximum parameter");
      }

      // Equal bounds collapse to an exact count, so between(p, 2, 2) gives "{2}". The ',' and '}'
      // chars join as characters because the expression already started as a String.
      return new OregRepeat(name, pattern, (minTimes == maxTimes) 
            ? "{" + minTimes + "}" 
            : "{" + minTimes + ',' + maxTimes + '}');
   }
   
   public static OregRepeat between(Oreg pattern, int minTimes, int maxTimes) {
      return between(null, pattern, minTimes, maxTimes);
   }

   @Override
   String toRegEx() {
      return ensureGroup(pattern.toString()) + repetition;
   }

}
