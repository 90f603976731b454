/*
 * Defines the criterion metadata kinds, each tied to the class of its metadata values, and the
 * Jackson deserializer that turns a JSON string into one of them. The deserializer first matches
 * the text against the constant names ignoring case, then tries singular spellings, and otherwise
 * throws. Spring Boot picks up the deserializer through @JsonComponent, and @JsonDeserialize binds
 * it to the enum wherever Jackson reads this type.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Objects;

import org.springframework.boot.jackson.JsonComponent;

@JsonComponent
@JsonDeserialize(using = CriterionMetadataKey.CriterionMetadataKeyDeserializer.class)
public enum CriterionMetadataKey {
	AMOUNTS_OF_MONEY(AmountOfMoney.class), DATES(SparseDate.class), LEGAL_REFERENCES(LegalReference.class), NAMED_ENTITIES(
			NamedEntity.class), PERIODS_OF_TIME(PeriodOfTime.class), INCOTERMS(InCoTerm.class), JURISDICTIONS(
					Jurisdiction.class);

	/**
	 * Class of the metadata values stored under this key; it is fixed per constant and never null,
	 * because the constructor rejects null.
	 */
	private final Class<?> metadataClass;

	private CriterionMetadataKey(Class<?> metadataClass) {
		this.metadataClass = Objects.requireNonNull(metadataClass, "metadataClass is null");
	}

	public Class<?> getMetadataClass() {
		return metadataClass;
	}

	@JsonComponent
	public static class CriterionMetadataKeyDeserializer extends StdDeserializer<CriterionMetadataKey> {

		private static final long serialVersionUID = 6881652258674603918L;

		public CriterionMetadataKeyDeserializer() {
			super(CriterionMetadataKey.class);
		}

		protected CriterionMetadataKeyDeserializer(Class<?> vc) {
			super(vc);
		}

		protected CriterionMetadataKeyDeserializer(JavaType valueType) {
			super(valueType);
		}

		protected CriterionMetadataKeyDeserializer(StdDeserializer<?> src) {
			super(src);
		}

		@Override
		public CriterionMetadataKey deserialize(JsonParser p, DeserializationContext ctxt)
				throws IOException, JsonProcessingException {
			String name = p.getValueAsString();
			for (CriterionMetadataKey t : CriterionMetadataKey.values()) {
				// The match ignores case, so "dates" and "Dates" both resolve to DATES here.
				if (t.name().equalsIgnoreCase(name)) {
					return t;
				}
			}
			// fall back to singular spellings
			switch (name.toUpperCase()) {
			// Reached only when no constant name matched. For "date" the loop fails against DATES,
			// then the upper-cased "DATE" selects DATES here.
			case "AMOUNT_OF_MONEY":
				return AMOUNTS_OF_MONEY;
			case "DATE":
				return DATES;
			case "LEGAL_REFERENCE":
				return LEGAL_REFERENCES;
			case "NAMED_ENTITY":
				return NAMED_ENTITIES;
			case "PERIOD_OF_TIME":
				return PERIODS_OF_TIME;
			case "INCOTERM":
				return INCOTERMS;
			case "JURISDICTION":
				return JURISDICTIONS;
			}

			// Unknown text leaves deserialize as an IllegalArgumentException, not as a Jackson
			// parsing exception.
			throw new IllegalArgumentException("No enum value for '" + name + "' found");
		}

	}
}
