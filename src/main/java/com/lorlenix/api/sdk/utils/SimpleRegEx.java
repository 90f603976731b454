/*
 * Keeps a table of named regular expressions, keyed as "<name>", and expands those names inside
 * other patterns before compiling them. Definitions come from a JSON object through
 * loadDefinitions, or one at a time through defineCommand. Each definition is expanded against the
 * entries already present and stored compiled, so later definitions can use earlier ones. compile,
 * findMatches and alternatives expand text the same way through cascade, which replaces each
 * "<name>" with the stored pattern text as wrapped by Oreg.ensureGroup. findByCommand matches
 * input directly against a stored pattern.
 */
package com.lorlenix.api.sdk.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlenix.api.sdk.utils.oreg.Oreg;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SimpleRegEx {

   /**
    * Keys always carry the angle brackets added by toCommandName. Values hold text that was
    * already expanded when it was stored.
    */
   private final Map<String, Pattern> definitions;

   public SimpleRegEx() {
      definitions = new HashMap<>();
   }

   public SimpleRegEx(SimpleRegEx copy) {
      // The copy shares the Pattern objects, so it compares equal to the source until either side
      // gains a definition.
      definitions = new HashMap<>(copy.definitions);
   }

   public SimpleRegEx(InputStream jsonInput) throws IOException, PatternSyntaxException {
      definitions = new HashMap<>();
      loadDefinitions(jsonInput);
   }

   public void loadDefinitions(InputStream is) throws IOException, PatternSyntaxException {
      ObjectMapper mapper = new ObjectMapper();
      PatternSyntaxException lastError = null;
      // LinkedHashMap keeps the JSON order, so an entry can refer to any entry above it. A bad
      // pattern does not stop the loop: the remaining entries are still loaded, and only the last
      // syntax error is thrown afterwards.
      for (Map.Entry<String, String> entry : ((LinkedHashMap<String, String>)mapper
            .readValue(is, LinkedHashMap.class)).entrySet()) {
         try {
            definitions.put(toCommandName(entry.getKey()), Pattern.compile(cascade(entry.getValue())));
         } 
         catch (PatternSyntaxException e) {
            lastError = e;
         }
      }
      if (lastError != null) {
         throw lastError;
      }
   }

   public void defineCommand(String command, String exPattern) throws IllegalArgumentException {
      // Names are normalized first, so "digit" and "<digit>" count as the same command, and
      // redefining either one throws.
      if (!definitions.containsKey(toCommandName(command))) {
         definitions.put(toCommandName(command), Pattern.compile(cascade(exPattern)));
      } 
      else {
         throw new IllegalArgumentException("Command '" + command + "' already defined");
      }
   }

   public Matcher findMatches(String pattern, String input) {
      return compile(pattern).matcher(input);
   }

   public Matcher findByCommand(String command, String input) throws NoSuchElementException {
      Pattern pattern = definitions.get(toCommandName(command));
      if (pattern == null) {
         throw new NoSuchElementException("Command " + toCommandName(command) + " not found!");
      }
      return pattern.matcher(input);
   }

   /**
    * Replaces every occurrence of each known "<name>" with that definition's text, kept as one
    * unit by ensureGroup, and repeats the whole pass until nothing changes. For example, with
    * "<digit>" stored as "\d", the text "<digit>+" becomes "(?:\d)+". A stored "[0-9]" would go in
    * unwrapped, giving "[0-9]+".
    */
   private String cascade(String exPattern) throws PatternSyntaxException {
      boolean changed = true;
      while (changed) {
         changed = false;
         for (Map.Entry<String, Pattern> def : definitions.entrySet()) {
            String newPattern = exPattern.replace(def.getKey(),
                  Oreg.ensureGroup(def.getValue().pattern()).toString());
            if (!exPattern.equals(newPattern)) {
               exPattern = newPattern;
               changed = true;
            }
         }
      }
      return exPattern;
   }

   public Pattern compile(String exRegEx) throws PatternSyntaxException {
      return Pattern.compile(cascade(exRegEx));
   }

   public Pattern compile(Oreg exRegEx) throws PatternSyntaxException {
      return Pattern.compile(cascade(exRegEx.toString()));
   }

   @Override
   public int hashCode() {
      return Objects.hash(definitions);
   }

   @Override
   public boolean equals(Object object) {
      // Pattern keeps Object identity equality, so two instances loaded separately from the same
      // JSON are not equal. Equal maps need the same Pattern objects, as after the copy
      // constructor.
      if (object instanceof SimpleRegEx) {
         SimpleRegEx other = ((SimpleRegEx)object);
         return Objects.equals(definitions, other.definitions);
      }
      return false;
   }

   public String alternatives(String... alternatives) {
      StringBuilder pattern = new StringBuilder();
      // No arguments throws ArrayIndexOutOfBoundsException here. Each alternative is compiled only
      // to raise PatternSyntaxException early. "a", "b" gives "((?:a)|(?:b))".
      String alt = cascade(alternatives[0]);
      Pattern.compile(alt);
      pattern.append("(?:" + alt + ")");
      for (int i = 1; i < alternatives.length; ++i) {
         alt = cascade(alternatives[i]);
         Pattern.compile(alt);
         pattern.append("|(?:" + alt + ")");
      }
      // The outer parentheses make the whole choice one capturing group.
      return "(" + pattern.toString() + ")";
   }

   public String getCommandPattern(String command) {
      // Returns the stored text, already expanded, or null when the name is unknown.
      Pattern pattern = definitions.get(toCommandName(command));
      if (pattern != null) {
         return pattern.pattern();
      }
      return null;
   }

   /**
    * Wraps a name in angle brackets unless it already starts with "<" and ends with ">". So
    * "digit" and "<digit>" map to the same key, while "<digit" becomes "<<digit>".
    */
   private static String toCommandName(String command) {
      if (command.startsWith("<") && command.endsWith(">")) {
         return command;
      } 
      else {
         return "<" + command + ">";
      }
   }
}
