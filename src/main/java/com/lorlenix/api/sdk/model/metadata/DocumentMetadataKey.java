/*
 * Lists the kinds of metadata that can be extracted for a whole document and reads them from JSON
 * with a lenient deserializer. Text first matches a constant name ignoring case, then falls back
 * to upper-cased singular, plural and URL spellings, and anything else throws
 * IllegalArgumentException.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import org.springframework.boot.jackson.JsonComponent;

@JsonComponent
@JsonDeserialize(using = DocumentMetadataKey.DocumentMetadataKeyDeserializer.class)
public enum DocumentMetadataKey {
	/**
	 * These are plain constants; unlike the criterion keys, they carry no metadata class.
	 */
	PHONE_NUMBERS, EMAILS, DATES, AMOUNTS_OF_MONEY, CONTRACT_TYPE, NAMED_ENTITIES, WEB_LINKS, INCOTERMS;

	public static class DocumentMetadataKeyDeserializer extends StdDeserializer<DocumentMetadataKey> {

		private static final long serialVersionUID = 6881652258674603918L;

		public DocumentMetadataKeyDeserializer() {
			super(DocumentMetadataKey.class);
		}

		protected DocumentMetadataKeyDeserializer(Class<?> vc) {
			super(vc);
		}

		protected DocumentMetadataKeyDeserializer(JavaType valueType) {
			super(valueType);
		}

		protected DocumentMetadataKeyDeserializer(StdDeserializer<?> src) {
			super(src);
		}

		@Override
		public DocumentMetadataKey deserialize(JsonParser p, DeserializationContext ctxt)
				throws IOException, JsonProcessingException {
			String name = p.getValueAsString();
			for (DocumentMetadataKey t : DocumentMetadataKey.values()) {
				if (t.name().equalsIgnoreCase(name)) {
					return t;
				}
			}
			// fall back to alternative spellings
			switch (name.toUpperCase()) {
			case "PHONE_NUMBER":
				return PHONE_NUMBERS;
			case "EMAIL":
				return EMAILS;
			case "DATE":
				return DATES;
			case "AMOUNT_OF_MONEY":
				return AMOUNTS_OF_MONEY;
			// The constant itself is singular, so here the plural spelling is the alternative.
			case "CONTRACT_TYPES":
				return CONTRACT_TYPE;
			case "NAMED_ENTITY":
				return NAMED_ENTITIES;
			case "WEB_LINK":
			// Three extra spellings lead to WEB_LINKS; for example "url" upper-cases to "URL" and
			// lands here.
			case "URLS":
			case "URL":
				return WEB_LINKS;
			case "INCOTERM":
				return INCOTERMS;
			}

			// Thrown directly out of deserialize rather than as a Jackson parsing exception.
			throw new IllegalArgumentException("No enum value for '" + name + "' found");
		}

	}
}
