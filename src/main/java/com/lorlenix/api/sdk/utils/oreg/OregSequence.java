/*
 * Joins nodes one after another, each rendered by toString so that its own named group is kept. No
 * grouping is added around parts, so a part with a top-level "|" keeps that reach:
 * of("a|b").then("c") renders "a|bc".
 */
package com.lorlenix.api.sdk.utils.oreg;

import java.util.ArrayList;
import java.util.List;

public class OregSequence extends Oreg {

   private final List<Oreg> entities;

   OregSequence(String name, String... entities) {
      super(name);
      this.entities = new ArrayList<>(entities.length);
      for (String entity : entities) {
         // Each string is regex text, wrapped as an unnamed OregPattern, not as literal text.
         this.entities.add(Oreg.of(entity));
      }
   }

   OregSequence(String name, Oreg... entities) {
      super(name);
      this.entities = new ArrayList<>(entities.length);
      for (Oreg entity : entities) {
         this.entities.add(entity);
      }
   }

   OregSequence(Oreg... entities) {
      super(null);
      this.entities = new ArrayList<>();
      for (Oreg entity : entities) {
         this.entities.add(entity);
      }
   }

   @Override
   String toRegEx() {
      StringBuilder builder = new StringBuilder();
      for (Oreg entity : entities) {
         builder.append(entity.toString());
      }
      return builder.toString();
   }

}
