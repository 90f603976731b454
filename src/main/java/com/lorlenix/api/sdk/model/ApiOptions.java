package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The ApiOptions class provides access to ApiOptions via the {@link ApiOptions#isEnabled}
 * and {@link ApiOptions#isDisabled} methods. {@link ApiOptions#enable},
 * {@link ApiOptions#disable} and {@link ApiOptions#set} methods modify the existing
 * collection of ApiOptions.
 *
 */
@JsonAutoDetect(
    fieldVisibility = Visibility.ANY,
    getterVisibility = Visibility.NONE,
    isGetterVisibility = Visibility.NONE,
    setterVisibility = Visibility.NONE)
public class ApiOptions {
  /**
   * This is a mutable, unsynchronized HashSet. equals and hashCode follow its contents, so an
   * instance changed after being stored as a hash key or set element can no longer be found.
   */
  private final Set<ApiOption> enabledOptions;

  /**
   * The ApiOptions builder allows to create ApiOptions in deviation of the default
   * Options. The builder starts from the default configuration.
   *
   * <pre>
   * ApiOptions custom = ApiOptions.builder().disableAll().build()
   * </pre>
   *
   */
  public static class ApiOptionsBuilder {
    /**
     * build hands out copies, so this instance stays private to the builder and later builder
     * calls never alter built options.
     */
    private final ApiOptions options;

    public ApiOptionsBuilder() {
      super();
      this.options = new ApiOptions();
    }

    /**
     * @return A copy of the current state of this builder containing the
     *         {@link ApiOptions options} created by this builder
     */
    public ApiOptions build() {
      return new ApiOptions(this.options);
    }

    /**
     * Add the given {@link ApiOption option} to this builder
     *
     * @param option
     *        The option to add to this builder
     * @see Set#add(Object)
     */
    public ApiOptionsBuilder enable(ApiOption option) throws NullPointerException {
      this.options.enable(option);
      return this;
    }

    /**
     * Remove the given {@link ApiOption option} from this builder
     *
     * @param option
     *        The option to remove from this builder
     * @see Set#remove(Object)
     */
    public ApiOptionsBuilder disable(ApiOption option) throws NullPointerException {
      this.options.disable(option);
      return this;
    }

    /**
     * Will either add or remove the given option to/from this builder according to the
     * given value.
     *
     * @param option
     *        The option to set
     * @param value
     *        true, the given option is added to this builder, otherwise it is removed
     *        from this builder
     */
    public ApiOptionsBuilder set(ApiOption option, boolean value)
        throws NullPointerException {
      this.options.set(option, value);
      return this;
    }

    /**
     * Add all instances of {@link ApiOption} to this builder
     *
     * @see Set#add(Object)
     * @see ApiOption#values()
     */
    public ApiOptionsBuilder enableAll() {
      this.options.enableAll();
      return this;
    }

    /**
     * Remove all instances of {@link ApiOption} from this builder
     *
     * @see Set#remove(Object)
     * @see ApiOption#values()
     */
    public ApiOptionsBuilder disableAll() {
      this.options.disableAll();
      return this;
    }

  }

  /**
   * Creates an ApiOptions object in which exactly the given options are enabled
   *
   * @param enabledOptions
   *        A collection of options to enable
   * @throws NullPointerException
   *         Iff the parameter {@code enabledOptions} is null
   */
  @JsonCreator
  public ApiOptions(@JsonProperty("enabledOptions") Collection<ApiOption> enabledOptions) throws NullPointerException {
    // Copies into a new HashSet, so the caller's collection is not shared and repeated options
    // collapse to one entry.
    this.enabledOptions =
        new HashSet<ApiOption>(Objects.requireNonNull(enabledOptions, "enabledOptions parameter is null"));
  }

  /**
   * Creates an ApiOptions object in the default configuration
   *
   */
  public ApiOptions() {
    // Enables exactly the options whose isEnabledByDefault is true. The builder also starts from
    // this state.
    this.enabledOptions = new HashSet<ApiOption>();
    for (ApiOption option : ApiOption.values()) {
      if (option.isEnabledByDefault()) {
        this.enabledOptions.add(option);
      }
    }
  }

  /**
   * Create a configuration in which exactly the given options are enabled.
   *
   * @param enabledOptions
   *        A non-null sequence of options that will be enabled
   * @throws NullPointerException
   *         Iff the parameter {@code enabledOptions} is null
   */
  public ApiOptions(ApiOption... enabledOptions) throws NullPointerException {
    // Set.of throws IllegalArgumentException on a repeated option and NullPointerException on a
    // null one, so new ApiOptions(X, X) fails. A call with no arguments picks the default
    // constructor, not this one; pass an empty array to get no options.
    this(Set.of(Objects.requireNonNull(enabledOptions, "enabledOptions parameter is null")));
  }

  /**
   * Create custom ApiOptions
   *
   * @param copy
   *        The ApiOptions object to copy
   */
  public ApiOptions(ApiOptions copy) throws NullPointerException {
    // The field is a Set, so this resolves to the Collection constructor and the copy gets its own
    // HashSet.
    this(Objects.requireNonNull(copy, "copy parameter is null").enabledOptions);
  }

  /**
   * Create an ApiOptions Builder
   *
   * @return An ApiOptionsBuilder with default configuration
   */
  public static ApiOptionsBuilder builder() {
    return new ApiOptionsBuilder();
  }

  /**
   * Check whether the given ApiOption is enabled
   *
   * @param option
   *        The ApiOption in question
   * @return true, iff the given ApiOption is enabled
   */
  public boolean isEnabled(ApiOption option) throws NullPointerException {
    return this.enabledOptions
        .contains(Objects.requireNonNull(option, "option is null"));
  }

  /**
   * Check whether the ApiOption is disabled
   *
   * @param option
   *        The ApiOption in question
   * @return true, iff the given ApiOption is not enabled
   */
  public boolean isDisabled(ApiOption option) throws NullPointerException {
    return !this.enabledOptions
        .contains(Objects.requireNonNull(option, "option is null"));
  }

  /**
   * Enables the given ApiOption
   *
   * @param option
   *        The ApiOption to enable
   * @return false, iff the given ApiOption was previously enabled
   */
  public boolean enable(ApiOption option) throws NullPointerException {
    return this.enabledOptions.add(Objects.requireNonNull(option, "option is null"));
  }

  /**
   * Disable the given ApiOption
   *
   * @param option
   *        The ApiOption to disable
   * @return false, iff the given ApiOption was previously disabled
   */
  public boolean disable(ApiOption option) throws NullPointerException {
    return this.enabledOptions
        .remove(Objects.requireNonNull(option, "option is null"));
  }

  /**
   * If the given {@code enabled} parameter is true, the given ApiOption is
   * {@link #enable(ApiOption) enabled} otherwise it will be {@link #disable(ApiOption)
   * disabled} This method treats the ApiOption enum as a Set, thus an ApiOption can
   * either be enabled or disabled.
   *
   * @param option
   *        The ApiOption to {@link #enable(ApiOption) enable} or
   *        {@link #disable(ApiOption) disable}
   * @param enabled
   *        {@link #enable(ApiOption) enables} the given ApiOption if {@code enabled} is
   *        true, {@link #disable(ApiOption) disables} the given ApiOption if
   *        {@code enabled} is false
   * @return iff the state of this ApiOptions switches after invoking this change
   */
  public boolean set(ApiOption option, boolean enabled) throws NullPointerException {
    Objects.requireNonNull(option, "option is null");
    if (enabled) {
      // Set.add and Set.remove both return true exactly when membership changed.
      return this.enabledOptions.add(option);
    } else {
      return this.enabledOptions.remove(option);
    }
  }

  /**
   * Enable all instances of {@link ApiOption} @return true, iff the apiOption set sizes
   * mismatch
   */
  public boolean enableAll() {
    boolean changed = false;
    for (ApiOption option : ApiOption.values()) {
      // |= is used rather than || so the loop does not stop at the first change and every option
      // gets enabled. The result is true if at least one option was newly enabled.
      changed |= this.enable(option);
    }
    return changed;
  }

  /**
   * Disable all instances of {@link ApiOption}
   *
   * @return true, iff the apiOption set sizes mismatch
   */
  public boolean disableAll() {
    boolean changed = false;
    for (ApiOption option : ApiOption.values()) {
      // As in enableAll, every option is removed. The result is true if any option was enabled
      // before.
      changed |= this.disable(option);
    }
    return changed;
  }

  @Override
  public int hashCode() {
    // Objects.hash with one argument is 31 plus the set's hashCode. Equal sets hash equally, so
    // this agrees with equals.
    return Objects.hash(this.enabledOptions);
  }

  @Override
  public boolean equals(Object object) {
    // The pattern match also accepts subclasses. Anything else, including null, is unequal.
    if (object instanceof final ApiOptions other) {
      return setEquals(this.enabledOptions, other.enabledOptions);
    }
    return false;
  }

  private boolean setEquals(Set<?> first, Set<?> second) {
    // Sets hold no duplicates, so equal sizes plus every element of first found in second means
    // the sets are equal.
    if (first.size() == second.size()) {
      for (Object object : first) {
        if (!second.contains(object)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

}
