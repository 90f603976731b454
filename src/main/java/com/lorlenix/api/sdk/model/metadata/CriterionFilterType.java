/*
 * Links each kind of metadata that can be used as a criterion filter to the class of its values
 * and to the CriterionMetadataKey it is stored under.
 */
package com.lorlenix.api.sdk.model.metadata;

import java.util.Objects;

public enum CriterionFilterType {

    DATES(SparseDate.class, CriterionMetadataKey.DATES),
    AMOUNTS_OF_MONEY(AmountOfMoney.class, CriterionMetadataKey.AMOUNTS_OF_MONEY),
    PERIODS_OF_TIME(PeriodOfTime.class, CriterionMetadataKey.PERIODS_OF_TIME),
    INCOTERMS(InCoTerms.class, CriterionMetadataKey.INCOTERMS),
    JURISDICTIONS(Jurisdictions.class, CriterionMetadataKey.JURISDICTIONS);


    private final Class<?> metadataClass;
    private final CriterionMetadataKey criterionMetadataKey;


    /**
     * Both arguments are required; a null one fails enum initialisation with NullPointerException.
     */
    CriterionFilterType(Class<?> metadataClass, CriterionMetadataKey criterionMetadataKey) {
        this.metadataClass = Objects.requireNonNull(metadataClass, "metadataClass is null");
        this.criterionMetadataKey = Objects.requireNonNull(criterionMetadataKey, "criterionMetadataKey is null");
    }


    public Class<?> getMetadataClass() {
        return this.metadataClass;
    }

    /**
     * Lets a filter type find its entry in a CriterionMetadata map.
     */
    public CriterionMetadataKey asCriterionMetadataKey() {
        return this.criterionMetadataKey;
    }

}
