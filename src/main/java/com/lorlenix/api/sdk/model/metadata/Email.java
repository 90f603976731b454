/*
 * Represents an email address as a local name and a domain. It is built either from the two parts,
 * as Jackson and Spring Data do, or by splitting a full address string. Equality ignores case in
 * the domain only, and hashCode lower-cases the domain to stay consistent with that.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;
import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

public class Email implements Comparable<Email> {

	@JsonProperty("name")
	private final String name;

	@JsonProperty("domain")
	private final String domain;

	@JsonCreator
	@PersistenceConstructor
	public Email(@JsonProperty("name") String name, @JsonProperty("domain") String domain) {
		this.name = Objects.requireNonNull(name);
		this.domain = Objects.requireNonNull(domain);

	}

	public Email(String email) throws IllegalArgumentException {

		// Splits at the first '@', so "a@b@c" gives name "a" and domain "b@c"; empty parts, as in
		// "@x", are accepted.
		int index = email.indexOf('@');
		if(index < 0) {
			throw new IllegalArgumentException("Expected E-Mail Address with @ symbol.");

		} else {
			this.name = email.substring(0, index);
			this.domain = email.substring(index + 1, email.length());

		}

	}

	public String getName() {
		return name;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public int hashCode() {
		// domain is compared case-insensitively in equals
		return Objects.hash(name, domain.toLowerCase(Locale.ROOT));
	}

	@Override
	public boolean equals(Object object) {

		if(object instanceof Email) {
			Email other = (Email) object;
			return ((Objects.equals(this.name, other.name)) && (this.domain.equalsIgnoreCase(other.domain)));

		} else if (object instanceof String) {
			// A String is compared with the full address exactly, including case in the domain.
			return this.toString().equals(object);

		}

		return false;

	}

	@Override
	public String toString() {
		return this.name + "@" + this.domain;
	}

	@Override
	public int compareTo(Email email) {
		// Orders by the full address text with case included, so addresses that equals treats as
		// equal can still compare as non-zero.
		return this.toString().compareTo(email.toString());
	}

}
