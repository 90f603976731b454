package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlenix.api.sdk.model.metadata.AmountOfMoney;
import com.lorlenix.api.sdk.model.metadata.ContractType;
import com.lorlenix.api.sdk.model.metadata.Email;
import com.lorlenix.api.sdk.model.metadata.InCoTerm;
import com.lorlenix.api.sdk.model.metadata.Jurisdiction;
import com.lorlenix.api.sdk.model.metadata.LegalReference;
import com.lorlenix.api.sdk.model.metadata.MetadataEntity;
import com.lorlenix.api.sdk.model.metadata.NamedEntity;
import com.lorlenix.api.sdk.model.metadata.PeriodOfTime;
import com.lorlenix.api.sdk.model.metadata.PhoneNumber;
import com.lorlenix.api.sdk.model.metadata.SparseDate;
import com.lorlenix.api.sdk.model.metadata.WebLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * A metadata category with a name, a description and a collection of metadata entities.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE,
				getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class LAiMetadata<T> implements Iterable<MetadataEntity<T>> {

	/** The name of metadata category. */
	@JsonProperty("name")
	private final String name;
	/** The description metadata category. */
	@JsonProperty("description")
	private final String description;
	/** The list of values of metadata. */
	@JsonProperty("values")
	private final Collection<MetadataEntity<T>> values;

	/**
	 * Creates new metadata category.<br>
	 * If given <code>values</code> collection is {@link Set} it will be converted
	 * to {@link LinkedHashSet} - otherwise converted to {@link ArrayList}. 
	 * @param name the name of metadata category.
	 * @param description the description of metadata category.
	 * @param values the list of metadata entities.
	 * @throws NullPointerException if any of the parameters is <code>null</code>.
	 */
	@JsonCreator
	@PersistenceConstructor
	public LAiMetadata(@JsonProperty("name") String name,
					@JsonProperty("description") String description,
					@JsonProperty("values") Collection<MetadataEntity<T>> values)
							throws NullPointerException {
		this.name = Objects.requireNonNull(name, "name parameter is null");
		this.description = Objects.requireNonNull(description, "description parameter is null");
		Objects.requireNonNull(values, "value parameter is null");
		
		// Set inputs become a LinkedHashSet, so duplicates stay collapsed and first-seen order is
		// kept. Any other collection becomes an ArrayList, which keeps duplicates. Either way the
		// caller's collection is copied, so later changes to it do not reach this object. Which
		// kind is stored matters to removeDuplicates and to the size check in equals.
		this.values = (values instanceof Set) ? new LinkedHashSet<>(values) : new ArrayList<>(values);
	}
	
	/**
	 * The values always land in an ArrayList here, even when the source held a LinkedHashSet. A
	 * copy of set-backed metadata is therefore list-backed and no longer skips duplicates. A null
	 * copy fails with NullPointerException on the first field access.
	 */
	public LAiMetadata(LAiMetadata<T> copy) {
		this.name = copy.name;
		this.description = copy.description;
		this.values = new ArrayList<>(copy.values);
	}

	/**
	 * @return the name of metadata category.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the description of metadata category.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @return the list of metadata values.
	 */
	public Collection<MetadataEntity<T>> getValues() {
		// A fresh ArrayList is returned, so callers can change it freely without touching this
		// metadata.
		return new ArrayList<>(this.values);
	}
	
	/**
	 * 
	 * @return <code>true</code> if this metadata has values and they are not empty - otherwise <code>false</code>.
	 */
	public boolean hasValues() {
		// Both constructors leave values non-null, so this gives the same answer as !isEmpty().
		return values != null && !values.isEmpty();
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link SparseDate}s.
	 * @return a list of {@link SparseDate}.
	 * @throws IllegalStateException if this metadata entities are not {@link SparseDate}s.
	 */
	public Collection<MetadataEntity<SparseDate>> asSparseDates() throws IllegalStateException {
		// convertValue serializes the values and reads them back as the requested type. This works
		// whatever concrete classes the entities currently hold, as long as their JSON shape fits
		// SparseDate. The result is a new collection, not a view of values. An empty values
		// collection converts to an empty result.
		final ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<SparseDate>>>(){});
		}
		catch(IllegalArgumentException e) {
			// Jackson reports a failed conversion as IllegalArgumentException. It is turned into
			// IllegalStateException here, and only this fixed message is kept.
			throw new IllegalStateException("Metadata is not a list of " +
							SparseDate.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link PeriodOfTime}s.
	 * @return a list of {@link PeriodOfTime}.
	 * @throws IllegalStateException if this metadata entities are not {@link PeriodOfTime}s.
	 */
	public Collection<MetadataEntity<PeriodOfTime>> asPeriodsOfTime() throws IllegalStateException {
		// Same round trip as asSparseDates, with PeriodOfTime as the target type.
		final ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<PeriodOfTime>>>(){});
		}
		catch(IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							PeriodOfTime.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link LegalReference}s.<br>
	 * Be aware that this method returns <b>{@link MetadataEntity}s</b> wrapping
	 * a list of {@link LegalReference}s.
	 * @return a list of {@link LegalReference}s.
	 * @throws IllegalStateException if this metadata entities are not {@link LegalReference}s.
	 * @see #toLegalReferences()
	 */
	public Collection<MetadataEntity<LegalReference>> asLegalReferences() throws IllegalStateException {
		// Same round trip as asSparseDates. Each result element still carries its MetadataEntity
		// wrapper.
		final ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<LegalReference>>>(){});
		}
		catch(IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							LegalReference.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link LegalReference}s.<br>
	 * Different to {@link #asLegalReferences()} this method strips away the additional {@link MetadataEntity} information.
	 * @return a list of {@link LegalReference}s.
	 * @throws IllegalStateException if this metadata entities are not {@link LegalReference}s.
	 * @see #asLegalReferences()
	 */
	public Collection<LegalReference> toLegalReferences() throws IllegalStateException {
		final ObjectMapper mapper = new ObjectMapper();
		try {
			// The conversion keeps the wrappers first, and the loop below unwraps each one. The
			// result has exactly one element per entity, in the same iteration order.
			Collection<MetadataEntity<LegalReference>> collection = mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<LegalReference>>>(){});
			Collection<LegalReference> result = new ArrayList<>(collection.size());
			for(MetadataEntity<LegalReference> mEntity : collection) {
				result.add(mEntity.getData());
			}
			return result;
		}
		catch(IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							LegalReference.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link AmountOfMoney}s.<br>
	 * Be aware that this method returns <b>{@link MetadataEntity}s</b> wrapping
	 * a list of {@link AmountOfMoney}s.
	 * @return a list of {@link AmountOfMoney}s.
	 * @throws IllegalStateException if this metadata entities are not {@link AmountOfMoney}s.
	 * @see #toAmountsOfMoney()
	 */
	public Collection<MetadataEntity<AmountOfMoney>> asAmountsOfMoney() throws IllegalStateException {
		// Same round trip as asSparseDates, with AmountOfMoney as the target type.
		final ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<AmountOfMoney>>>(){});
		}
		catch(IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							AmountOfMoney.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link AmountOfMoney}s.<br>
	 * Different to {@link #asAmountsOfMoney()} this method strips away the additional {@link MetadataEntity} information.
	 * @return a list of {@link AmountOfMoney}s.
	 * @throws IllegalStateException if this metadata entities are not {@link AmountOfMoney}s.
	 * @see #asAmountsOfMoney()
	 */
	public Collection<AmountOfMoney> toAmountsOfMoney() throws IllegalStateException {
		final ObjectMapper mapper = new ObjectMapper();
		try {
			// Converted with the wrappers kept, then unwrapped one by one through getData.
			Collection<MetadataEntity<AmountOfMoney>> collection = mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<AmountOfMoney>>>(){});
			Collection<AmountOfMoney> result = new ArrayList<>(collection.size());
			for(MetadataEntity<AmountOfMoney> mEntity : collection) {
				result.add(mEntity.getData());
			}
			return result;
		}
		catch(IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							AmountOfMoney.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link PhoneNumber}s.<br>
	 * Be aware that this method returns <b>{@link MetadataEntity}s</b> wrapping
	 * a list of {@link PhoneNumber}s.
	 * @return a list of {@link PhoneNumber}s.
	 * @throws IllegalStateException if this metadata entities are not {@link PhoneNumber}s.
	 * @see #toPhoneNumbers()
	 */
	public Collection<MetadataEntity<PhoneNumber>> asPhoneNumbers() throws IllegalStateException {
		// Same round trip as asSparseDates, with PhoneNumber as the target type.
		final ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<PhoneNumber>>>(){});
		}
		catch(IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							PhoneNumber.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link PhoneNumber}s.<br>
	 * Different to {@link #asPhoneNumbers()} this method strips away the additional {@link MetadataEntity} information.
	 * @return a list of {@link PhoneNumber}s.
	 * @throws IllegalStateException if this metadata entities are not {@link PhoneNumber}s.
	 * @see #asPhoneNumbers()
	 */
	public Collection<PhoneNumber> toPhoneNumbers() throws IllegalStateException {
		final ObjectMapper mapper = new ObjectMapper();
		try {
			// Converted with the wrappers kept, then unwrapped one by one through getData.
			Collection<MetadataEntity<PhoneNumber>> collection = mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<PhoneNumber>>>(){});
			Collection<PhoneNumber> result = new ArrayList<>(collection.size());
			for(MetadataEntity<PhoneNumber> mEntity : collection) {
				result.add(mEntity.getData());
			}
			return result;
		}
		catch(IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							PhoneNumber.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link Email}s.<br>
	 * Be aware that this method returns <b>{@link MetadataEntity}s</b> wrapping
	 * a list of {@link Email}s.
	 * @return a list of {@link Email}s.
	 * @throws IllegalStateException if this metadata entities are not {@link Email}s.
	 * @see #toEmails()
	 */
	public Collection<MetadataEntity<Email>> asEmails() throws IllegalStateException {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Same round trip as asSparseDates, with Email as the target type.
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<Email>>>(){});
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not an array of " +
							Email.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link Email}s.<br>
	 * Different to {@link #asEmails()} this method strips away the additional {@link MetadataEntity} information.
	 * @return a list of {@link Email}s.
	 * @throws IllegalStateException if this metadata entities are not {@link Email}s.
	 * @see #asEmails()
	 */
	public Collection<Email> toEmails() throws IllegalStateException {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Converted with the wrappers kept, then unwrapped one by one through getData.
			final Collection<MetadataEntity<Email>> collection = mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<Email>>>(){});
			final Collection<Email> result = new ArrayList<>(collection.size());
			for(final MetadataEntity<Email> mEntity : collection) {
				result.add(mEntity.getData());
			}
			return result;
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							Email.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link ContractType}s.<br>
	 * Be aware that this method returns <b>{@link MetadataEntity}s</b> wrapping
	 * a list of {@link ContractType}s.
	 * @return a list of {@link ContractType}s.
	 * @throws IllegalStateException if this metadata entities are not {@link ContractType}s.
	 * @see #toContractTypes()
	 */
	public Collection<MetadataEntity<ContractType>> asContractTypes() {
		// IllegalStateException is unchecked, so it is still thrown here without being declared.
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<ContractType>>>(){});
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not of expected type '" +
							ContractType.class.getSimpleName() + "'.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link ContractType}s.<br>
	 * Different to {@link #asContractTypes()} this method strips away the additional {@link MetadataEntity} information.
	 * @return a list of {@link ContractType}s.
	 * @throws IllegalStateException if this metadata entities are not {@link ContractType}s.
	 * @see #asContractTypes()
	 */
	public Collection<ContractType> toContractTypes() throws IllegalStateException {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Converted with the wrappers kept, then unwrapped one by one through getData.
			final Collection<MetadataEntity<ContractType>> collection = mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<ContractType>>>(){});
			final Collection<ContractType> result = new ArrayList<>(collection.size());
			for(final MetadataEntity<ContractType> mEntity : collection) {
				result.add(mEntity.getData());
			}
			return result;
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							ContractType.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link NamedEntity}s.<br>
	 * Be aware that this method returns <b>{@link MetadataEntity}s</b> wrapping
	 * a list of {@link NamedEntity}s.
	 * @return a list of {@link NamedEntity}s.
	 * @throws IllegalStateException if this metadata entities are not {@link NamedEntity}s.
	 * @see #toNamedEntities()
	 */
	public Collection<MetadataEntity<NamedEntity>> asNamedEntities() {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Same round trip as asSparseDates, with NamedEntity as the target type.
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<NamedEntity>>>(){});
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not of expected type '" +
							NamedEntity.class.getSimpleName() + "'.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link NamedEntity}s.<br>
	 * Different to {@link #asNamedEntities()} this method strips away the additional {@link MetadataEntity} information.
	 * @return a list of {@link NamedEntity}s.
	 * @throws IllegalStateException if this metadata entities are not {@link NamedEntity}s.
	 * @see #asNamedEntities()
	 */
	public Collection<NamedEntity> toNamedEntities() throws IllegalStateException {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Converted with the wrappers kept, then unwrapped one by one through getData.
			final Collection<MetadataEntity<NamedEntity>> collection = mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<NamedEntity>>>(){});
			final Collection<NamedEntity> result = new ArrayList<>(collection.size());
			for(final MetadataEntity<NamedEntity> mEntity : collection) {
				result.add(mEntity.getData());
			}
			return result;
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							NamedEntity.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link WebLink}s.<br>
	 * Be aware that this method returns <b>{@link MetadataEntity}s</b> wrapping
	 * a list of {@link WebLink}s.
	 * @return a list of {@link WebLink}s.
	 * @throws IllegalStateException if this metadata entities are not {@link WebLink}s.
	 * @see #toWebLinks()
	 */
	public Collection<MetadataEntity<WebLink>> asWebLinks() {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Same round trip as asSparseDates, with WebLink as the target type.
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<WebLink>>>(){});
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not of expected type '" +
							WebLink.class.getSimpleName() + "'.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link WebLink}s.<br>
	 * Different to {@link #asWebLinks()} this method strips away the additional {@link MetadataEntity} information.
	 * @return a list of {@link WebLink}s.
	 * @throws IllegalStateException if this metadata entities are not {@link WebLink}s.
	 * @see #asWebLinks()
	 */
	public Collection<WebLink> toWebLinks() throws IllegalStateException {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Converted with the wrappers kept, then unwrapped one by one through getData.
			final Collection<MetadataEntity<WebLink>> collection = mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<WebLink>>>(){});
			final Collection<WebLink> result = new ArrayList<>(collection.size());
			for(final MetadataEntity<WebLink> mEntity : collection) {
				result.add(mEntity.getData());
			}
			return result;
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							WebLink.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link InCoTerm}s.<br>
	 * Be aware that this method returns <b>{@link MetadataEntity}s</b> wrapping
	 * a list of {@link InCoTerm}s.
	 * @return a list of {@link InCoTerm}s.
	 * @throws IllegalStateException if this metadata entities are not {@link InCoTerm}s.
	 * @see #toInCoTerms()
	 */
	public Collection<MetadataEntity<InCoTerm>> asInCoTerms() {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Same round trip as asSparseDates, with InCoTerm as the target type.
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<InCoTerm>>>(){});
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not of expected type '" +
							InCoTerm.class.getSimpleName() + "'.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link InCoTerm}s.<br>
	 * Different to {@link #asInCoTerms()} this method strips away the additional {@link MetadataEntity} information.
	 * @return a list of {@link InCoTerm}s.
	 * @throws IllegalStateException if this metadata entities are not {@link InCoTerm}s.
	 * @see #asInCoTerms()
	 */
	public Collection<InCoTerm> toInCoTerms() throws IllegalStateException {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Converted with the wrappers kept, then unwrapped one by one through getData.
			final Collection<MetadataEntity<InCoTerm>> collection = mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<InCoTerm>>>(){});
			final Collection<InCoTerm> result = new ArrayList<>(collection.size());
			for(final MetadataEntity<InCoTerm> mEntity : collection) {
				result.add(mEntity.getData());
			}
			return result;
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							InCoTerm.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link Jurisdiction}s.<br>
	 * Be aware that this method returns <b>{@link MetadataEntity}s</b> wrapping
	 * a list of {@link Jurisdiction}s.
	 * @return a list of {@link Jurisdiction}s.
	 * @throws IllegalStateException if this metadata entities are not {@link Jurisdiction}s.
	 * @see #toJurisdictions()
	 */
	public Collection<MetadataEntity<Jurisdiction>> asJurisdictions() {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Same round trip as asSparseDates, with Jurisdiction as the target type.
			return mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<Jurisdiction>>>(){});
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not of expected type '" +
							Jurisdiction.class.getSimpleName() + "'.");
		}
	}
	
	/**
	 * Convenience method to wrangle this metadata to a list of {@link Jurisdiction}s.<br>
	 * Different to {@link #asJurisdictions()} this method strips away the additional {@link MetadataEntity} information.
	 * @return a list of {@link Jurisdiction}s.
	 * @throws IllegalStateException if this metadata entities are not {@link Jurisdiction}s.
	 * @see #asJurisdictions()
	 */
	public Collection<Jurisdiction> toJurisdictions() throws IllegalStateException {
		final ObjectMapper mapper = new ObjectMapper();
		
		try {
			// Converted with the wrappers kept, then unwrapped one by one through getData.
			final Collection<MetadataEntity<Jurisdiction>> collection = mapper.convertValue(
					values, new TypeReference<Collection<MetadataEntity<Jurisdiction>>>(){});
			final Collection<Jurisdiction> result = new ArrayList<>(collection.size());
			for(final MetadataEntity<Jurisdiction> mEntity : collection) {
				result.add(mEntity.getData());
			}
			return result;
		}
		catch(final IllegalArgumentException e) {
			throw new IllegalStateException("Metadata is not a list of " +
							Jurisdiction.class.getSimpleName() + " entities.");
		}
	}
	
	/**
	 * @return <code>true</code> if this metadata contains no values - otherwise <code>false</code>.
	 */
	public boolean isEmpty() {
		return this.values.isEmpty();
	}
	
	/**
	 * If this metadata contains multiple entities which are exactly the same,<br> 
	 * then these duplicates will be removed - only one entity will be kept.
	 */
	public void removeDuplicates() {
		// A generic array cannot be created directly, so a raw MetadataEntity array is cast, hence
		// the unchecked warning. Working on an array snapshot lets values be cleared and refilled
		// afterwards.
		@SuppressWarnings("unchecked")
		final
		MetadataEntity<T>[] array = this.values.toArray(new MetadataEntity[this.values.size()]);
		
		// Pairwise comparison with equals, costing O(n²). A later duplicate is nulled out, so the
		// first occurrence survives and relative order is kept. For example, [a, b, a, c, b]
		// becomes [a, b, c].
		for(int i=0; i<array.length; i++) {
			final MetadataEntity<T> iEntity = array[i];
			// Null slots are skipped here and dropped during the rebuild below. Null entries that
			// were already in values are removed too.
			if(iEntity == null) {
				continue;
			}
			
			for(int j=i+1; j<array.length; j++) {
				final MetadataEntity<T> jEntity = array[j];
				if(jEntity == null) {
					continue;
				}

				if(Objects.equals(iEntity, jEntity)) {
					array[j] = null;
				}
			}
		}
		
		// Clearing and re-adding keeps the same collection instance, whether it is an ArrayList or
		// a LinkedHashSet.
		this.values.clear();
		for(final MetadataEntity<T> entity : array) {
			if(entity != null) {
				this.values.add(entity);
			}
		}
	}
	
	@Override
	public boolean equals(final Object object) {
		if(object instanceof LAiMetadata) {
			final LAiMetadata<?> other = (LAiMetadata<?>) object;
			
			if(!Objects.equals(this.name, other.name)) {
				return false;
			}
			
			// Entities are compared as sets, so order and repeats are ignored. For example, a list
			// [a, a, b] equals a list [a, b]. The description is not compared.
			final Set<MetadataEntity<T>> aValues = new HashSet<>(this.values);
			@SuppressWarnings({"rawtypes", "unchecked"})
			final Set<MetadataEntity<?>> bValues = new HashSet<>((Collection)other.values);
			// Sizes must also match only when both sides are Sets. If either side is a list,
			// duplicate counts do not matter.
			return Objects.equals(aValues, bValues)
					&& (this.values.size() == other.values.size()
						|| !(this.values instanceof Set)
						|| !(other.values instanceof Set));
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		// Like equals: the name and the values as a set.
		return Objects.hash(this.name, new HashSet<>(this.values));
	}
	
	@Override
	public String toString() {
		return "<"+getClass().getSimpleName()+" name='" + name + "'>\n"
				+ "\t<values>\n"
					+ "\t\t"+values.toString()+"\n"
					+ "\t</values>\n"
					+ "</"+getClass().getSimpleName()+">";
	}

	@Override
	public Iterator<MetadataEntity<T>> iterator() {
		// This returns the live iterator of the internal collection, unlike getValues. Calling
		// remove() through it changes this metadata.
		return this.values.iterator();
	}
}
