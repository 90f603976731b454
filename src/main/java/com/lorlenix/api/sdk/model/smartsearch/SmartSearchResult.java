/*
 * Holds the text span of one smart-search match.
 */
package com.lorlenix.api.sdk.model.smartsearch;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.model.TextSpan;

import java.util.Objects;

/**
 * One match of a {@link SmartSearchTask}: where its pattern matched in the document text.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE,
				getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class SmartSearchResult {

	@JsonProperty("textSpan")
	private final TextSpan textSpan;

	@JsonCreator
	public SmartSearchResult(@JsonProperty("textSpan") TextSpan textSpan) throws NullPointerException {
		// A null span is refused here, so JSON whose textSpan is missing or null fails to read
		// instead of giving a result without a span.
		this.textSpan = Objects.requireNonNull(textSpan, "textSpan is null");
	}

	public TextSpan getTextSpan() {
		return textSpan;
	}
}
