/*
 * Settings keys, each carrying a default value and the set of values it allows; both current keys
 * are boolean and default to false.
 */
package com.lorlenix.api.sdk.model;

import java.util.Objects;
import java.util.Set;

public enum SettingsKey
{
    IGNORE_UNCHECKED_CHECKBOXES(         false, Set.of(true, false)),
    RETURN_NORMALIZED_TEXT(              false, Set.of(true, false));

    private final Object  defaultValue;
    private final Set<?>  options;

    /**
     * Set.copyOf rejects null elements; the asserts, checked only when assertions are enabled,
     * require a non-empty option set that contains the default.
     */
    SettingsKey(Object defaultValue, Set<?> options) throws NullPointerException, AssertionError
    {
        this.defaultValue  = defaultValue;
        this.options       = Set.copyOf(Objects.requireNonNull(options, "options is null"));
        assert (!this.options.isEmpty());
        assert (this.options.contains(this.defaultValue));
    }

    // API functions
    public Set<?> options()   { return Set.copyOf(options); }
    public Object getDefault() { return defaultValue; }
}
