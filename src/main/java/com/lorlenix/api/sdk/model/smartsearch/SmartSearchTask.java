package com.lorlenix.api.sdk.model.smartsearch;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.UUID;

/**
 * A named search over the document text. The service reports each match of the pattern, a regular
 * expression as {@code utils.oreg.Oreg} or {@code utils.SimpleRegEx} build it, as a
 * {@link SmartSearchResult} under the task's id.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE,
				getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class SmartSearchTask {

	@JsonProperty("id")
	private final UUID id;
	@JsonProperty("name")
	private final String name;
	@JsonProperty("pattern")
	private final String pattern;

	@JsonCreator
	private SmartSearchTask(@JsonProperty("id") UUID id, @JsonProperty("name") String name,
			@JsonProperty("pattern") String pattern) throws NullPointerException {
		this.id = Objects.requireNonNull(id, "id is null");
		this.name = Objects.requireNonNull(name, "name is null");
		this.pattern = Objects.requireNonNull(pattern, "pattern is null");
	}

	/**
	 * Every new task gets its own random id.
	 */
	public SmartSearchTask(String name, String pattern) throws NullPointerException {
		this(UUID.randomUUID(), name, pattern);
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPattern() {
		return pattern;
	}
}
