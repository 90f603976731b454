package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * A phone number split into international direct dialing code, country calling code and number.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class PhoneNumber implements Comparable<PhoneNumber> {
	/**
	 * Only fields are serialised, under the exact names "iDD", "cCC" and "number".
	 */
	@JsonProperty("iDD")
	private final String iDD;
	@JsonProperty("cCC")
	private final String cCC;
	@JsonProperty("number")
	private final String number;

	@JsonCreator
	@PersistenceConstructor
	public PhoneNumber(final @JsonProperty("iDD") String iDD, final @JsonProperty("cCC") String cCC,
			final @JsonProperty("number") String number) {
		// All three parts are required, so the null checks in the has methods never fail.
		this.iDD = Objects.requireNonNull(iDD, "iDD parameter is null");
		this.cCC = Objects.requireNonNull(cCC, "cCC parameter is null");
		this.number = Objects.requireNonNull(number, "number parameter is null");
	}

	public boolean hasInternationalDirectDialingCode() {
		// A lone "+" counts as no dialing code.
		return iDD != null && !iDD.isBlank() && !iDD.equals("+");
	}

	/**
	 * Same as {@link #hasInternationalDirectDialingCode()}.
	 * @return <code>true</code> if an iDD is present
	 */
	public boolean hasIDD() {
		return hasInternationalDirectDialingCode();
	}

	public String getInternationalDirectDialingCode() {
		return iDD;
	}

	/**
	 * Same as {@link #getInternationalDirectDialingCode()}.
	 * @return a direct dialing code or an empty string
	 */
	public String getIDD() {
		return getInternationalDirectDialingCode();
	}

	public boolean hasCountryCallingCode() {
		// "0" marks a number without country calling code.
		return cCC != null && !cCC.isBlank() && !cCC.equals("0");
	}

	/**
	 * Same as {@link #hasCountryCallingCode()}.
	 * @return <code>true</code> if a country calling code is present
	 */
	public boolean hasCCC() {
		return hasCountryCallingCode();
	}

	/**
	 * Gets the country calling code.
	 * @return a country calling code or "0" if none is set
	 */
	public String getCountryCallingCode() {
		// A blank code is reported as "0".
		if (cCC != null && !cCC.isBlank())
			return cCC;
		return "0";
	}

	/**
	 * Matches prefixes against the start of 'number'. No listed prefix is a prefix of another, so
	 * the enum order does not change the result. Returns null if nothing matches.
	 */
	public String findProvider() {
		for (final Provider prov : Provider.values())
			for (final String prefix : prov.numbers)
				if (number.startsWith(prefix))
					return prov.name;
		return null;
	}

	@Override
	public String toString() {
		// The national form, for a country code of "0" or a blank one, drops iDD, so numbers
		// differing only in iDD compare as equal here.
		if (getCountryCallingCode().equals("0"))
			return "0" + number;
		return iDD + cCC + ' ' + number;
	}

	@Override
	public int hashCode() {
		// hashCode, equals and compareTo all go through toString to stay consistent with each
		// other.
		return Objects.hash(toString());
	}

	@Override
	public boolean equals(final Object object) {
		if (object instanceof PhoneNumber)
			return toString().equals(object.toString());
		return false;
	}

	private enum Provider {
		DEUTSCHE_TELEKOM("Deutsche Telekom AG", "1511", "1512", "1514", "1515", "1516", "1517", "160", "170", "171", "175"),
		VODAFONE_GMBH("Vodafone GmbH", "1520", "1522", "1523", "1525", "162", "172", "173", "174"),
		E_PLUS_MOBILFUNK_GMBH("E-Plus Mobilfunk GmbH", "1570", "1573", "1575", "1577", "1578", "163", "177", "178"),
		TELEFONICA_UK_LTD("Telefónica UK Ltd. (O2)", "1590", "176", "179");

		private final String name;
		private final String[] numbers;

		Provider(final String name, final String... numbers) {
			this.name = name;
			// The varargs array is copied so the prefixes belong to this constant alone.
			this.numbers = numbers.clone();
		}
	}

	@Override
	public int compareTo(final PhoneNumber phoneNumber) {
		return this.toString().compareTo(phoneNumber.toString());
	}
}
