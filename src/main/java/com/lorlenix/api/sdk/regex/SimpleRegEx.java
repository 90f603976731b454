package com.lorlenix.api.sdk.regex;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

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

/**
 * The class that holds the definitions that may be used for different purposes.
 *
 */
public class SimpleRegEx {

    /**
     * Commands keyed by their reference text; defineCommand stores them as "<name>". Their
     * patterns are stored already expanded, and cascade substitutes them into other patterns.
     */
    private final Map<String, Pattern> definitions;
    /**
     * Matchers by plain name. cascade never substitutes them.
     */
    private final Map<String, Pattern> matches;
    private static SimpleRegEx INSTANCE;

    /**
     * Creates a fresh instance on every call and leaves the shared one from getInstance()
     * untouched.
     */
    public static SimpleRegEx getInstance(final InputStream is) throws JsonParseException, JsonMappingException, IOException {
        final SimpleRegEx result = new SimpleRegEx();
        result.loadDefinitions(is);
        return result;
    }

    /**
     * Lazily creates one shared instance with no definitions.
     */
    public static SimpleRegEx getInstance() throws IOException {
        if (INSTANCE == null) {
            INSTANCE = new SimpleRegEx();
        }
        return INSTANCE;
    }

    public SimpleRegEx() {
        definitions = new HashMap<>();
        matches = new HashMap<>();
    }

    public SimpleRegEx(final SimpleRegEx copy) {
        // Copies the maps, so later definitions on either object do not reach the other.
        this.definitions = new HashMap<>(copy.definitions);
        this.matches = new HashMap<>(copy.matches);
    }

    @SuppressWarnings("unchecked")
    public void loadDefinitions(final InputStream is) throws JsonParseException, JsonMappingException, IOException {
        ObjectMapper mapper = new ObjectMapper();
        // LinkedHashMap keeps the JSON order, so an entry can reference only entries loaded before
        // it. Keys are stored verbatim, so findByCommand finds them only if they include the angle
        // brackets.
        LinkedHashMap<String, String> commandsMap = mapper.readValue(
                is,
                LinkedHashMap.class);
        for (Map.Entry<String, String> command : commandsMap.entrySet()) {
            // Expanded at load time, so a later definition does not change this pattern.
            definitions.put(command.getKey(), Pattern.compile(cascade(command.getValue())));
        }
    }

    /**
     * Adds a definition to the provider.
     *
     * @param command The name of the definition
     * @param exPattern The extended regular expression for the definition
     * @throws IllegalArgumentException
     */
    public void defineCommand(final String command, final String exPattern) throws IllegalArgumentException {
        // A repeated name throws instead of replacing the earlier pattern.
        if (!definitions.containsKey("<" + command + ">")) {
            definitions.put("<" + command + ">", Pattern.compile(cascade(exPattern)));
        } else {
            throw new IllegalArgumentException("Command '" + command + "' already defined");
        }
    }

    /**
     * Adds a match definition to the provider.
     *
     * @param matcherName The name of the match definition
     * @param exPattern The extended regular expression for the match definition
     * @throws IllegalArgumentException
     */
    public void defineMatcher(final String matcherName, final String exPattern) throws IllegalArgumentException {
        if (matches.containsKey(matcherName)) {
            throw new IllegalArgumentException("Match '" + matcherName + "' already defined");
        }
        matches.put(matcherName, Pattern.compile(cascade(exPattern)));
    }

    /**
     * Tries to apply the regular expression for a definition on a string of
     * characters.
     *
     * @param matcherName The name of the definition
     * @param input The character sequence to be matched
     * @return A {@link Matcher} instance that may be queried to a match result
     * information
     */
    public Matcher find(final String matcherName, final String input) {
        // An unknown name leaves pattern null, and the next line throws NullPointerException,
        // unlike findByCommand.
        final Pattern pattern = matches.get(matcherName);
        return pattern.matcher(input);
    }

    public Matcher findByCommand(final String command, final String input) throws NoSuchElementException {
        final Pattern pattern = definitions.get("<" + command + ">");
        if (pattern == null) {
            throw new NoSuchElementException(
                    "Command <" + command + "> not found!");
        }
        return pattern.matcher(input);

    }

    public boolean exists(final String matcherName, final String input) {
        final Pattern pattern = matches.get(matcherName);
        final Matcher matcher = pattern.matcher(input);
        matcher.useTransparentBounds(true);
        // find looks for the pattern anywhere in the input, not only across its whole length.
        return matcher.find();
    }

    /**
     * Applies every match definition to the character sequence given as
     * {@code text}.
     *
     * @param text The character sequence to be matched
     * @return The matchers of all match definitions, keyed by their names
     */
    public Map<String, Matcher> findAll(final String text) {
        final Map<String, Matcher> results = new HashMap<>();
        for (final String key : matches.keySet()) {
            // The matchers are fresh; the caller still has to call find or matches on each one.
            results.put(key, find(key, text));
        }
        return results;
    }

    /**
     * Replaces every key text with its pattern, grouped as one unit, until a full pass changes
     * nothing, so references inside substituted text are resolved too. Keys are visited in
     * HashMap order. A pattern that still contains some key's text keeps the loop running.
     */
    private String cascade(String exPattern) throws PatternSyntaxException {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Map.Entry<String, Pattern> def : definitions.entrySet()) {
                final String newPattern = exPattern.replace(
                        def.getKey(), Oreg.ensureGroup(def.getValue().pattern()));
                if (!exPattern.equals(newPattern)) {
                    exPattern = newPattern;
                    changed = true;
                }
            }
        }
        return exPattern;
    }

    public Pattern compile(final String exRegEx)
            throws PatternSyntaxException {
        return Pattern.compile(cascade(exRegEx));
    }

    public Pattern compile(final Oreg exRegEx) throws PatternSyntaxException {
        return Pattern.compile(cascade(exRegEx.toString()));
    }

    @Override
    public int hashCode() {
        // Uses only definitions. Objects equal under equals also have equal definitions, so their
        // hash codes agree.
        return Objects.hash(definitions);
    }

    @Override
    public boolean equals(final Object object) {
        if (object instanceof SimpleRegEx) {
            final SimpleRegEx other = (SimpleRegEx) object;
            return Objects.equals(this.definitions, other.definitions) && Objects.equals(this.matches, other.matches);
        } else {
            return false;
        }
    }

    /**
     * Expands and compiles each alternative so that PatternSyntaxException is raised early, then
     * joins them as non-capturing groups. "x" and "y" give "((?:x)|(?:y))". An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public String alternatives(String... alternatives) {
        StringBuilder pattern = new StringBuilder();
        String alt;
        
        alt = cascade(alternatives[0]);
        Pattern.compile(alt);
        pattern.append("(?:" + alt + ")");
        
        for(int i = 1; i < alternatives.length; i++ ) {
            alt = cascade(alternatives[i]);
            Pattern.compile(alt);
            pattern.append("|(?:" + alt + ")");
        }
        
        return "(" + pattern.toString() + ")";
    }

    public String getCommandPattern(String command) {
        // Returns the expanded pattern text, or null for an unknown command.
        Pattern pattern = definitions.get("<" + command + ">");
        if (pattern != null) {
            return pattern.pattern();
        } else {
            return null;
        }
    }

}
