/*
 * Represents one filter rule on metadata: a filter type, a comparison operator and a value, where
 * the type fixes the class the value must be an instance of. The constructor enforces that link.
 * The custom deserializer reads type and operator first, so it knows which class to bind the value
 * to. appliesTo unwraps MetadataEntity data and hands the candidate to the operator, which turns
 * Comparable.compareTo into a boolean and reports any failure as IllegalStateException.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.lorlenix.api.sdk.model.metadata.CriterionFilterType;
import com.lorlenix.api.sdk.model.metadata.InCoTerm;
import com.lorlenix.api.sdk.model.metadata.InCoTerms;
import com.lorlenix.api.sdk.model.metadata.MetadataEntity;

import java.io.IOException;
import java.util.Objects;

import org.springframework.boot.jackson.JsonComponent;
import org.springframework.data.annotation.PersistenceConstructor;

/**
 * A filter on metadata.
 * <p>
 * A <code>CriterionFilter</code> consists of a {@link CriterionFilterType}, the
 * used {@link CriterionFilterOperator}, and the value to compare with.
 * <p>
 * The value is an instance of the class given by
 * {@link CriterionFilterType#getMetadataClass()}.
 */
@JsonComponent
@JsonDeserialize(using = CriterionFilter.CriterionFilterDeserializer.class)
public class CriterionFilter<T> {
	
	@JsonProperty("type")
	private final CriterionFilterType type;

	@JsonProperty("operator")
	private final CriterionFilterOperator operator;

	/**
	 * Is of subclass of type specified in {@link CriterionFilterType}
	 * ({@link CriterionFilterType#getMetadataClass()}).
	 */
	@JsonProperty("value")
	private final T value;
	
	@JsonCreator
	@PersistenceConstructor
	public CriterionFilter( //
	        @JsonProperty("type") CriterionFilterType type, //
	        @JsonProperty("operator") CriterionFilterOperator operator, //
	        @JsonProperty("value") T value //
	) {
		this.type = Objects.requireNonNull(type, "type is null");
		this.operator = Objects.requireNonNull(operator, "operator is null");
		
		// type is checked first because getMetadataClass needs it. isInstance returns false for
		// null, so a null value stops here with an IllegalArgumentException whose message names
		// 'null', not with a NullPointerException.
		if (!this.type.getMetadataClass().isInstance(value))
			throw new IllegalArgumentException("Type has to be subclass of " + this.type.getMetadataClass().getSimpleName()
					+ " but it is instance of '" + (value == null ? "null" : value.getClass().getSimpleName()) + "'");

		this.value = Objects.requireNonNull(value, "value is null");
	}
	
	public CriterionFilterType getType() {
		return type;
	}
	
	public CriterionFilterOperator getOperator() {
		return operator;
	}
	
	public T getValue() {
		return value;
	}

	/**
	 * Checks if this filter applies to the given value. If the value is a
	 * {@link MetadataEntity}, its {@link MetadataEntity#getData() data} is
	 * compared instead.
	 * 
	 * @param objValue the value to be checked
	 * @return the result of the {@link CriterionFilterOperator operator}'s
	 *         comparison with the filter value
	 * @throws IllegalStateException if the values are not comparable.
	 */
	public boolean appliesTo(Object objValue) {
		// The candidate is the receiver of compareTo, so LT reads as candidate < filter value;
		// with candidate 3 and filter value 5, compareTo is negative and LT gives true.
		if (objValue instanceof MetadataEntity) {
			MetadataEntity<?> mEntity = (MetadataEntity<?>) objValue;
			return operator.compare(mEntity.getData(), value);
		} else {
			return operator.compare(objValue, value);
		}
	}
	
	@Override
	public int hashCode() {
		// Uses the same three fields that equals compares, which keeps hash and equality
		// consistent.
		return Objects.hash(type, operator, value);
	}
	
	@Override
	public boolean equals(Object object) {
		if(object instanceof CriterionFilter) {
			CriterionFilter<?> other = (CriterionFilter<?>) object;
			return Objects.equals(type, other.type)
					&& Objects.equals(operator, other.operator)
					&& Objects.equals(value, other.value);
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "CriterionFilter[" + type + ", " + operator + ", " + value + "]";
	}
	
	/**
	 * The operators used to filter with.
	 */
	public enum CriterionFilterOperator {
		
		/** Lower than; '<' */
		LT,
		
		/** Lower than or equal as; '<=' */
		LEQ,
		
		/** Equal to; '==' */
		EQ,
		
		/** Greater than or equal to; '>=' */
		GEQ,
		
		/** Greater than; '>'  */
		GT,
		
		/** Not equal to; '!=' */
		NEQ;


		/**
		 * Requires o1 to be Comparable. An InCoTerm on either side is first wrapped into
		 * InCoTerms, so both sides are compared as InCoTerms. Any failure inside is caught and
		 * rethrown as IllegalStateException naming both values and their classes, whether it is
		 * the Comparable check or an exception thrown by compareTo.
		 */
		@SuppressWarnings("unchecked")
		public boolean compare(Object o1, Object o2) throws IllegalStateException {
			try {
				if(!(o1 instanceof Comparable)) {
					throw new IllegalArgumentException("Compare method only works on Comparable objects.");
				}
				if (o1 instanceof InCoTerm) {
				    o1 = new InCoTerms((InCoTerm) o1);
				}
				if (o2 instanceof InCoTerm) {
				    o2 = new InCoTerms((InCoTerm) o2);
				}
				// The unchecked cast assumes o1's compareTo accepts o2; when the classes do not
				// fit, the resulting ClassCastException is caught below.
				return comparison(((Comparable<Object>) o1).compareTo(o2));
			} catch(Throwable t) {
				throw new IllegalStateException("Object '" + o1 + "' (Class: " + (o1 != null ? o1.getClass().getSimpleName() : "null") + ") is not comparable to '"
						+ o2 + "' (Class: " + (o2 != null ? o2.getClass().getSimpleName() : "null") + ").");
			}
		}
		
		/**
		 * Maps the sign of a compareTo result to this operator; for example, cmp = 0 is true for
		 * EQ, GEQ and LEQ and false for LT, GT and NEQ.
		 */
		private boolean comparison(int cmp) {
			switch(this) {
				case EQ:
					return cmp == 0;
				case GEQ:
					return cmp >= 0;
				case GT:
					return cmp > 0;
				case LEQ:
					return cmp <= 0;
				case LT:
					return cmp < 0;
				case NEQ:
					return cmp != 0;
				default:
					throw new IllegalStateException(getClass().getSimpleName() + " '" + this + "' not supported.");
			}
		}
		
	}
	
	/**
	 * Needed because the value's Java class depends on the sibling type field, which plain binding
	 * of the generic T cannot know.
	 */
	@SuppressWarnings("rawtypes")
	@JsonComponent
	public static class CriterionFilterDeserializer extends StdDeserializer<CriterionFilter<?>> {
		
		private static final long serialVersionUID = -6740293714300526677L;

		public CriterionFilterDeserializer() {
			super(CriterionFilter.class);
		}
		
		protected CriterionFilterDeserializer(Class<?> vc) {
			super(vc);
		}
		
		protected CriterionFilterDeserializer(StdDeserializer<?> src) {
			super(src);
		}
		
		protected CriterionFilterDeserializer(JavaType valueType) {
			super(valueType);
		}
		
		@Override
		public CriterionFilter<?> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			// Reads the whole object into a tree first, so type can be read before value whatever
			// order the JSON fields come in.
			JsonNode node = p.getCodec().readTree(p);

			// A new mapper with lenient deserialization settings is built on every call.
			ObjectMapper mapper = new ObjectMapper() //
					.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) //
					.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false) //
					.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, false) //
					.configure(DeserializationFeature.FAIL_ON_NULL_CREATOR_PROPERTIES, false) //
					.configure(DeserializationFeature.FAIL_ON_MISSING_EXTERNAL_TYPE_ID_PROPERTY, false) //
					.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false) //
					.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false) //
					.configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, false) //
					.configure(DeserializationFeature.FAIL_ON_READING_DUP_TREE_KEY, false) //
					.configure(DeserializationFeature.FAIL_ON_TRAILING_TOKENS, false) //
					.configure(DeserializationFeature.FAIL_ON_UNRESOLVED_OBJECT_IDS, false) //
					.configure(SerializationFeature.INDENT_OUTPUT, true) //
					.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false) //
					.configure(SerializationFeature.FAIL_ON_UNWRAPPED_TYPE_IDENTIFIERS, false) //
					.configure(SerializationFeature.FAIL_ON_SELF_REFERENCES, false);
			
			// Both enums are resolved by constant name with valueOf, so an unknown name throws
			// IllegalArgumentException, and a missing field makes node.get return null, which ends
			// in a NullPointerException.
			CriterionFilterType type = CriterionFilterType.valueOf(node.get("type").asText());
			CriterionFilterOperator operator = CriterionFilterOperator.valueOf(node.get("operator").asText());
			// The value node is written back to JSON text and read again as the type's metadata
			// class; the constructor then checks that the result is an instance of that class.
			return new CriterionFilter<Object>(type, operator, mapper.readValue(node.get("value").toString(), type.getMetadataClass()));
		}
	}
}
