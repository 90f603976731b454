/*
 * Holds the metadata extracted from a document, keyed by DocumentMetadataKey, as a Map that hands
 * every standard operation to a private LinkedHashMap, so iteration follows insertion order. Typed
 * getters look up one key and convert its LAiMetadata value with the matching as* method. They
 * turn a missing entry into a client-side LAiError and an IllegalStateException from the
 * conversion into an internal one. The contains* methods let callers test for an entry before
 * calling a getter, and deduplicate produces a separate instance with duplicates removed from each
 * value.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.lorlenix.api.sdk.model.LAiError;
import com.lorlenix.api.sdk.model.LAiMetadata;
import com.lorlenix.api.sdk.model.LAiSdk;
import com.lorlenix.api.sdk.model.LAiStage;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DocumentMetadata implements Map<DocumentMetadataKey, LAiMetadata<?>> {

	private final Map<DocumentMetadataKey, LAiMetadata<?>> map;

	public DocumentMetadata(Map<DocumentMetadataKey, LAiMetadata<?>> map) {
		// Copies the entries, so later changes to the argument map do not reach this object; the
		// LAiMetadata values themselves are shared, not copied.
		this.map = new LinkedHashMap<>(Objects.requireNonNull(map, "map is null"));
	}

	public DocumentMetadata(DocumentMetadata copy) {
		// Reads the other instance's private map directly and copies it the same shallow way,
		// keeping its order.
		this.map = new LinkedHashMap<>(Objects.requireNonNull(copy, "copy parameter is null").map);
	}

	public DocumentMetadata() {
		this.map = new LinkedHashMap<>();
	}

	public Collection<MetadataEntity<SparseDate>> getDates() throws LAiError {
		try {
			// map.get yields null when DATES is absent or mapped to null, and calling
			// asSparseDates on that null throws the NullPointerException caught below. Any
			// NullPointerException raised inside the conversion lands there too.
			return map.get(DocumentMetadataKey.DATES).asSparseDates();

		} catch (NullPointerException e) {
			// Reported as a client-side problem with the missing-metadata-option code.
			throw new LAiError("Missing ApiOption",
					"No dates where extracted by the AI. Did you forget to add metadata to your ApiOptions?",
					LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);

		} catch (IllegalStateException e) {
			// The conversion's own message is passed through, and the error is attributed to the
			// LORLENIX_AI stage with the illegal-state code.
			throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);

		}

	}

	public Collection<MetadataEntity<AmountOfMoney>> getAmountsOfMoney() throws LAiError {
		try {
			// Same lookup, conversion and error mapping as getDates, applied to the
			// AMOUNTS_OF_MONEY entry.
			return map.get(DocumentMetadataKey.AMOUNTS_OF_MONEY).asAmountsOfMoney();

		} catch (NullPointerException e) {
			throw new LAiError("Missing ApiOption",
					"No amounts of money where extracted by the AI. "
							+ "Did you forget to add metadata to your ApiOptions?",
					LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);

		} catch (IllegalStateException e) {
			throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);

		}

	}

	public Collection<MetadataEntity<ContractType>> getContractTypes() throws LAiError {
		try {
			// The key here is the singular CONTRACT_TYPE constant, even though the getter returns
			// a collection.
			return map.get(DocumentMetadataKey.CONTRACT_TYPE).asContractTypes();

		} catch (NullPointerException e) {
			throw new LAiError("Missing ApiOption",
					"No contract types where extracted by the AI. " + "Did you forget to add metadata to your ApiOptions?",
					LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);

		} catch (IllegalStateException e) {
			throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);

		}

	}

	public Collection<MetadataEntity<Email>> getEmails() throws LAiError {
		try {
			return map.get(DocumentMetadataKey.EMAILS).asEmails();

		} catch (NullPointerException e) {
			throw new LAiError("Missing ApiOption",
					"No emails where extracted by the AI. " + "Did you forget to add metadata to your ApiOptions?",
					LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);

		} catch (IllegalStateException e) {
			throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);

		}

	}

	public Collection<MetadataEntity<PhoneNumber>> getPhoneNumbers() throws LAiError {
		try {
			return map.get(DocumentMetadataKey.PHONE_NUMBERS).asPhoneNumbers();

		} catch (NullPointerException e) {
			throw new LAiError("Missing ApiOption",
					"No phone numbers where extracted by the AI. "
							+ "Did you forget to add metadata to your ApiOptions?",
					LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);

		} catch (IllegalStateException e) {
			throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);

		}

	}

	public Collection<MetadataEntity<NamedEntity>> getNamedEntities() throws LAiError {
		try {
			return map.get(DocumentMetadataKey.NAMED_ENTITIES).asNamedEntities();

		} catch (NullPointerException e) {
			throw new LAiError("Missing ApiOption",
					"No named entities where extracted by the AI. "
							+ "Did you forget to add metadata to your ApiOptions?",
					LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);

		} catch (IllegalStateException e) {
			throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);

		}

	}

	public Collection<MetadataEntity<WebLink>> getWebLinks() throws LAiError {
		try {
			return map.get(DocumentMetadataKey.WEB_LINKS).asWebLinks();

		} catch (NullPointerException e) {
			throw new LAiError("Missing ApiOption",
					"No web links/URLs where extracted by the AI. "
							+ "Did you forget to add metadata to your ApiOptions?",
					LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);

		} catch (IllegalStateException e) {
			throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);

		}

	}

	public boolean containsContractTypes() {
		// Tests the value, not the key, so an entry mapped to null counts as absent here while
		// containsKey reports it as present.
		return map.get(DocumentMetadataKey.CONTRACT_TYPE) != null;
	}

	public boolean containsEmails() {
		return map.get(DocumentMetadataKey.EMAILS) != null;
	}

	public boolean containsAmountsOfMoney() {
		return map.get(DocumentMetadataKey.AMOUNTS_OF_MONEY) != null;
	}

	public boolean containsPhoneNumbers() {
		return map.get(DocumentMetadataKey.PHONE_NUMBERS) != null;
	}

	public boolean containsDates() {
		return map.get(DocumentMetadataKey.DATES) != null;
	}

	public boolean containsNamedEntities() {
		return map.get(DocumentMetadataKey.NAMED_ENTITIES) != null;
	}

	public boolean containsWebLinks() {
		return map.get(DocumentMetadataKey.WEB_LINKS) != null;
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	@Override
	public LAiMetadata<?> get(Object key) {
		// Any object may be passed; a key that is not a DocumentMetadataKey finds nothing and
		// returns null.
		return map.get(key);
	}

	@Override
	public LAiMetadata<?> put(DocumentMetadataKey key, LAiMetadata<?> value) {
		return map.put(key, value);
	}

	@Override
	public LAiMetadata<?> remove(Object key) {
		return map.remove(key);
	}

	@Override
	public void putAll(Map<? extends DocumentMetadataKey, ? extends LAiMetadata<?>> m) {
		map.putAll(m);
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Set<DocumentMetadataKey> keySet() {
		// Like values and entrySet, returns the inner map's live view, so removing through it
		// removes from this object as well.
		return map.keySet();
	}

	@Override
	public Collection<LAiMetadata<?>> values() {
		return map.values();
	}

	@Override
	public Set<java.util.Map.Entry<DocumentMetadataKey, LAiMetadata<?>>> entrySet() {
		return map.entrySet();
	}

	@Override
	public boolean equals(Object object) {
		// Compares the inner map with the argument by Map rules. Two DocumentMetadata instances
		// with equal entries are therefore equal, and so is a plain Map holding those entries.
		return map.equals(object);
	}

	@Override
	public int hashCode() {
		// Matches equals, since both rest on the inner map's entries.
		return map.hashCode();
	}

	public static DocumentMetadata deduplicate(DocumentMetadata metadata) {
		// The result starts empty and receives entries in the input's iteration order.
		DocumentMetadata result = new DocumentMetadata();
		for (java.util.Map.Entry<DocumentMetadataKey, LAiMetadata<?>> entry : metadata.entrySet()) {
			// removeDuplicates runs on a copy built by LAiMetadata's copy constructor, never on
			// the value stored in the input.
			LAiMetadata<?> copy = new LAiMetadata<>(entry.getValue());
			copy.removeDuplicates();
			result.put(entry.getKey(), copy);
		}

		return result;
	}
}
