package com.lorlenix.api.sdk.model.metadata;

import java.util.Objects;

/**
 * Keys of smart search metadata, each bound to the class of its metadata objects.
 */
public enum SmartSearchMetadataKey {

	/**
	 * Each key names the class its metadata values are stored as.
	 */
	AMOUNTS_OF_MONEY(AmountOfMoney.class),
	DATES(SparseDate.class),
	LEGAL_REFERENCES(LegalReference.class),
	NAMED_ENTITIES(NamedEntity.class),
	PERIODS_OF_TIME(PeriodOfTime.class),
	INCOTERMS(InCoTerm.class),
	PHONE_NUMBERS(PhoneNumber.class),
	EMAILS(Email.class),
	WEB_LINKS(WebLink.class);

	private final Class<?> metadataClass;

	SmartSearchMetadataKey(Class<?> metadataClass) {
		// Every key must have a class; a null class fails when the enum is initialised.
		this.metadataClass = Objects.requireNonNull(metadataClass, "metadataClass is null");
	}

	public Class<?> getMetadataClass() {
		return metadataClass;
	}
}
