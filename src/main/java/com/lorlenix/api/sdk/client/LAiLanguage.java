/*
 * Maps each supported language to a display name, two- and three-letter codes and a Java locale,
 * and finds a constant from text or a locale; both lookups scan the constants in declaration order
 * and return null if nothing matches.
 */
package com.lorlenix.api.sdk.client;

import java.util.Locale;
import java.util.Objects;

public enum LAiLanguage {
    german("German", "DE", "DEU", Locale.GERMAN),
    english("English", "EN", "ENG", Locale.ENGLISH);

    private final String name;
    private final String iso639_1;
    private final String iso639_2;
    private final Locale locale;

    LAiLanguage(String name, String iso639_1, String iso639_2, Locale locale) throws NullPointerException
    {
        this.name = Objects.requireNonNull(name, "Language name is null");
        this.iso639_1 = Objects.requireNonNull(iso639_1, "ISO 639-1 Language Code is null");
        this.iso639_2 = Objects.requireNonNull(iso639_2, "ISO 639-2 Language Code is null");
        this.locale = Objects.requireNonNull(locale, "locale parameter is null");
    }
    public String getISO639_1()
    {
        return iso639_1;
    }
    public String getISO639_2()
    {
        return iso639_2;
    }
    public Locale getLocale()
    {
        return locale;
    }
    /**
     * Matches case-insensitively against Enum.name() rather than the name field, so "german", "de"
     * and "DEU" all give german; a null argument matches nothing and returns null.
     */
    public static LAiLanguage resolve(String language)
    {
        for(LAiLanguage lang : values())
        {
            if (lang.name().equalsIgnoreCase(language)
                    || lang.iso639_1.equalsIgnoreCase(language)
                    || lang.iso639_2.equalsIgnoreCase(language))
                return lang;
        }
        return null;
    }
    public String getName()
    {
        return name;
    }

    /**
     * Locale equality is exact, so Locale.GERMANY (de_DE) does not match Locale.GERMAN and returns
     * null.
     */
    public static LAiLanguage findByLocale(Locale locale)
    {
        for(LAiLanguage lang : values())
        {
            if(lang.getLocale().equals(locale))
                return lang;
        }
        return null;
    }
}
