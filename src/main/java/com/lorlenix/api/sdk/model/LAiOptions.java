package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Only the two fields form the JSON. Getters such as isEnabled are never picked up as properties.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE,
				getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class LAiOptions {
	
	@JsonProperty("enabledOptions")
	private final Set<LAiOption> enabledOptions;
	@JsonProperty("criterionFilters")
	private final Set<CriterionFilter<?>> criterionFilters;

	/**
	 * Creates new <code>LAiOptions</code>.
	 * @param enabledOptions
	 * @throws NullPointerException if <code>enabledOptions</code> parameter is <code>null</code>.
	 */
	@JsonCreator
	@PersistenceConstructor
	public LAiOptions(@JsonProperty("enabledOptions") final Collection<LAiOption> enabledOptions,
				@JsonProperty("criterionFilters") final Collection<CriterionFilter<?>> criterionFilters)
				throws NullPointerException {
		// Both inputs are copied into LinkedHashSets, which collapses duplicates and keeps
		// insertion order. The caller's collections are never shared.
		this.enabledOptions = new LinkedHashSet<>(Objects.requireNonNull(enabledOptions, "enabledOptions parameter is null"));
		this.criterionFilters = new LinkedHashSet<>(Objects.requireNonNull(criterionFilters, "criterionFilters parameter is null"));
	}

	/**
	 * This constructor is not the JSON creator. It starts with no criterion filters, and the empty
	 * Set.of() is copied into a mutable set by the main constructor.
	 */
	public LAiOptions(@JsonProperty("enabledOptions") final Collection<LAiOption> enabledOptions)
			throws NullPointerException {
		this(enabledOptions, Set.of());
	}

	/**
	 * Starts with exactly the options flagged enabledByDefault and no filters. The builder starts
	 * from this state.
	 */
	public LAiOptions() {
		this.enabledOptions = new LinkedHashSet<>();
		this.criterionFilters = new LinkedHashSet<>();
		
		for (final LAiOption option : LAiOption.values()) {
			if (option.isEnabledByDefault()) {
				this.enabledOptions.add(option);
			}
		}
	}
	
	public LAiOptions(final LAiOptions copy) throws NullPointerException {
		// The null check runs while the first argument is evaluated, so a null copy fails with
		// this message before copy.criterionFilters is read. Both sets are copied, but the filter
		// objects themselves are shared.
		this(Objects.requireNonNull(copy, "copy parameter is null").enabledOptions, copy.criterionFilters);
	}
	
	public LAiOptions(final LAiOption ... enabledOptions) throws NullPointerException {
		// Set.of throws NullPointerException for a null element and IllegalArgumentException when
		// the same option is passed twice, so the varargs must be distinct and non-null.
		this(Set.of(Objects.requireNonNull(enabledOptions, "enabledOptions parameter is null")), Set.of());
	}
	
	/**
	 * @return a new {@link ApiOptionsBuilder}.
	 */
	public static ApiOptionsBuilder builder() {
		return new ApiOptionsBuilder();
	}

	/**
	 * Returns true if the specified option is enabled - otherwise false.
	 * @param option
	 * @return true if the specified option is enabled - otherwise false.
	 * @throws NullPointerException if the specified option is <code>null</code>.
	 */
	public boolean isEnabled(final LAiOption option) throws NullPointerException {
		return this.enabledOptions.contains(Objects.requireNonNull(option, "option is null"));
	}
	
	/**
	 * Returns true if the specified option is disabled - otherwise false.
	 * @param option
	 * @return true if the specified option is disabled - otherwise false.
	 * @throws NullPointerException if the specified option is <code>null</code>.
	 */
	public boolean isDisabled(final LAiOption option) throws NullPointerException {
		return !this.enabledOptions.contains(Objects.requireNonNull(option, "option is null"));
	}

	/**
	 * Adds the specified option to this set of enabled options if it is not already present.
	 * (If this set already contains the option, the call leaves this set unchanged and returns false.)
	 * @param option
	 * @return true if this set did not already contain the specified element.
	 * @throws NullPointerException if the <code>option</code> is <code>null</code>.
	 */
	public boolean enable(final LAiOption option) throws NullPointerException {
		return this.enabledOptions.add(Objects.requireNonNull(option, "option is null"));
	}

	/**
	 * Removes the specified option from this set of enabled options if it is present.
	 * (If this set does not contain the option, the call leaves this set unchanged and returns false).
	 * @param option
	 * @return true if this set contained the specified element.
	 * @throws NullPointerException if the <code>option</code> is <code>null</code>.
	 */
	public boolean disable(final LAiOption option) throws NullPointerException {
		return this.enabledOptions.remove(Objects.requireNonNull(option, "option is null"));
	}
	
	/**
	 * Sets the specified option to the state corresponding to the specified value.<br>
	 * This is equivalent to call {@link #enable(LAiOption)} with <code>true</code>
	 * or otherwise {@link #disable(LAiOption)}.
	 * @return true if the set of enabled options has changed.
	 * @throws NullPointerException if <code>option</code> parameter is <code>null</code>.
	 */
	public boolean set(final LAiOption option, final boolean value) throws NullPointerException {
		Objects.requireNonNull(option, "option is null");
		// The explicit null check is needed because remove(null) on a LinkedHashSet just returns
		// false, and add(null) would store a null option.
		return (value) ? this.enabledOptions.add(option) : this.enabledOptions.remove(option);
	}
	
	/**
	 * Returns (a copy of) the criterion filters registered to this API options.
	 * @return a set that contains zero ore more {@link CriterionFilter}s.
	 */
	public Set<CriterionFilter<?>> getCriterionFilters() {
		// A copy is returned, so changes to it do not register or remove filters.
		return new LinkedHashSet<>(this.criterionFilters);
	}
	
	/**
	 * Enables all APi options.
	 * @see LAiOption
	 * @return true if at least one option was not already enabled ... otherwise false.
	 */
	public boolean enableAll() {
		// The non-short-circuit |= makes enable run for every option. With || the loop would stop
		// changing state after the first newly enabled option.
		boolean changed = false;
		for(final LAiOption option : LAiOption.values()) {
			changed |= enable(option);
		}
		return changed;
	}
	
	/**
	 * Disables all APi options.
	 * @see LAiOption
	 * @return true if any option has been removed ... otherwise false.
	 */
	public boolean disableAll() {
		// The non-short-circuit |= likewise makes every option get disabled.
		boolean changed = false;
		for(final LAiOption option : LAiOption.values()) {
			changed |= disable(option);
		}
		return changed;
	}
	
	/**
	 * Adds the given {@link CriterionFilter} to this <code>LAiOptions</code> and
	 * returns <code>true</code> if it was not already registered.
	 * @param filter
	 * @return <code>true</code> if this LAiOptions did not already contain the specified element.
	 */
	public boolean addFilter(final CriterionFilter<?> filter) {
		// No null check is done here, so a null filter can be registered.
		return this.criterionFilters.add(filter);
	}
	
	/**
	 * Removes the given {@link CriterionFilter} from this <code>LAiOptions</code> and
	 * returns <code>true</code> if it was registered.
	 * @param filter
	 * @return <code>true</code> if this LAiOptions did already contain the specified element.
	 */
	public boolean removeFilter(final CriterionFilter<?> filter) {
		return this.criterionFilters.remove(filter);
	}
	
	@Override
	public int hashCode() {
		// Only the enabled options take part, which keeps the hash consistent with equals, since
		// equals also ignores criterion filters.
		return Objects.hash(this.enabledOptions);
	}
	
	@Override
	public boolean equals(final Object object) {
		if(object instanceof LAiOptions) {
			final LAiOptions other = (LAiOptions) object;
			// Criterion filters are not compared. Two options with the same enabled set but
			// different filters are equal.
			return setEquals(this.enabledOptions, other.enabledOptions);
		}
		return false;
	}
	
	/**
	 * Same size plus containment of every element means equal contents regardless of iteration
	 * order.
	 */
	private boolean setEquals(final Set<?> first, final Set<?> second) {
		if(first.size() != second.size()) {
			return false;
		}
		
		for(Object element : first) {
			if(!second.contains(element)) {
				return false;
			}
		}
		
		return true;
	}
	
	public static class ApiOptionsBuilder {
		/**
		 * The builder starts from the default-enabled options. build() returns a copy, so later
		 * builder calls do not change objects already built, and the builder can be reused.
		 */
		private final LAiOptions options = new LAiOptions();
		
		/**
		 * Builds the <code>LAiOptions</code>-object.
		 * @return a new {@code LAiOptions} copied from the builder state.
		 */
		public LAiOptions build() {
			return new LAiOptions(this.options);
		}
		
		/**
		 * Adds the specified option to the set of enabled options if it is not already present.
		 * @param option
		 * @return <code>this</code>
		 * @throws NullPointerException if <code>option</code> parameter is <code>null</code>.
		 */
		public ApiOptionsBuilder enable(final LAiOption option) throws NullPointerException {
			this.options.enable(option);
			return this;
		}
		
		/**
		 * Removes the specified option from the set of enabled options if it is present.
		 * @param option
		 * @return <code>this</code>
		 * @throws NullPointerException if <code>option</code> parameter is <code>null</code>.
		 */
		public ApiOptionsBuilder disable(final LAiOption option) throws NullPointerException {
			this.options.disable(option);
			return this;
		}
		
		/**
		 * Adds the given {@link CriterionFilter} to the built <code>LAiOptions</code> if it is not already present.
		 * @param filter
		 * @return <code>this</code>
		 */
		public ApiOptionsBuilder filter(final CriterionFilter<?> filter) {
			this.options.addFilter(filter);
			return this;
		}
		
		/**
		 * Sets the specified option to the state corresponding to the specified value.<br>
		 * This is equivalent to call {@link ApiOptionsBuilder#enable(LAiOption)} with <code>true</code>
		 * or otherwise {@link ApiOptionsBuilder#disable(LAiOption)}.
		 * @return <code>this</code>
		 * @throws NullPointerException if <code>option</code> parameter is <code>null</code>.
		 */
		public ApiOptionsBuilder set(final LAiOption option, final boolean value) throws NullPointerException {
			this.options.set(option, value);
			return this;
		}
		
		/**
		 * Enables all APi options.
		 * @see LAiOption
		 * @return <code>this</code>
		 */
		public ApiOptionsBuilder enableAll() {
			this.options.enableAll();
			return this;
		}
		
		/**
		 * Disables all APi options.
		 * @see LAiOption
		 * @return <code>this</code>
		 */
		public ApiOptionsBuilder disableAll() {
			this.options.disableAll();
			return this;
		}
	}
}
