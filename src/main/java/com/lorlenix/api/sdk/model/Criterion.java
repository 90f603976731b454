/*
 * Defines a fixed catalogue of contract-review criteria as public static constants of one class,
 * each with a UUID, a category id, per-language names and descriptions, an availability flag,
 * supported languages, filter types and metadata keys. When the class initializes, reflection
 * collects every public static final Criterion field, and the ones marked available form the array
 * that values() and all lookups search. The private constructor is used by the constants, by
 * Jackson deserialization and by Spring Data mapping. It turns nulls into empty or false values,
 * makes the sets unmodifiable and adds any metadata key a filter needs. Lookups scan that array
 * linearly by id, German name or category.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.client.LAiLanguage;
import com.lorlenix.api.sdk.model.metadata.CriterionFilterType;
import com.lorlenix.api.sdk.model.metadata.CriterionMetadataKey;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.annotation.PersistenceConstructor;

import static com.lorlenix.api.sdk.client.LAiLanguage.english;
import static com.lorlenix.api.sdk.client.LAiLanguage.german;
import static com.lorlenix.api.sdk.model.metadata.CriterionMetadataKey.AMOUNTS_OF_MONEY;
import static com.lorlenix.api.sdk.model.metadata.CriterionMetadataKey.DATES;
import static com.lorlenix.api.sdk.model.metadata.CriterionMetadataKey.INCOTERMS;
import static com.lorlenix.api.sdk.model.metadata.CriterionMetadataKey.JURISDICTIONS;
import static com.lorlenix.api.sdk.model.metadata.CriterionMetadataKey.PERIODS_OF_TIME;
import static java.util.UUID.fromString;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class Criterion {

    /**
     * Constructor arguments in order: UUID, category id taken from Category, name per language,
     * description per language, available flag, languages the criterion supports, filter types,
     * and metadata keys. This criterion declares no filters, so the constructor adds no keys.
     */
    public final static Criterion DATA_DELETION_AND_RETURN = new Criterion(
            fromString("4c2f63ef-b037-09e1-290f-11e088a1d5b9"),
            Category.SECURITY.getId(),
            Map.of(german, "Datenlöschung und Datenrückgabe", english, "Data Deletion and Data Return"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );

    public final static Criterion DATA_TRANSFER_TO_OTHERWISE_AUTHORIZED_THIRD_PARTIES = new Criterion(
            fromString("474518fe-ceee-435b-b819-6103e30fadfb"),
            Category.SECURITY.getId(),
            Map.of(english, "Data Transfer to Otherwise Authorized Third Parties",
                    german, "Datenweitergabe an anderweitig berechtigte Dritte"),
            Map.of(german, "", english, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion DATA_TRANSFER_TO_PARTNER_COMPANY = new Criterion(
            fromString("0c477ef7-4915-455b-a855-b7cf1e657377"),
            Category.SECURITY.getId(),
            Map.of(english, "Data transfer to affiliated companies",
                    german, "Datenweitergabe an verbundene Unternehmen"),
            Map.of(german, "", english, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion DATA_TRANSFER_FOR_AGGREED_PURPOSE = new Criterion(
            fromString("9fc32a8d-062e-482b-84ac-e160853c1e21"),
            Category.SECURITY.getId(),
            Map.of(german, "Zweckgebundene Datenweitergabe und Datenverwendung",
                    english, "Purpose-related Data Transfer and Data Use"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    /**
     * Pairs each filter type with a metadata key of the same name. The constructor also adds
     * whatever key each filter's asCriterionMetadataKey() returns, and warns when that key is
     * missing from the last set.
     */
    public final static Criterion DEADLINES = new Criterion(
            fromString("e8968246-c285-44e0-93e0-b9240be7d806"),
            Category.FRAME.getId(),
            Map.of(english, "Deadlines",
                    german, "Fristen"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.DATES, CriterionFilterType.PERIODS_OF_TIME),
            Set.of(PERIODS_OF_TIME, DATES)
    );
    /**
     * Same filter and key pair as DEADLINES; the constructor's warning stays silent only while
     * every filter's required key is already listed here.
     */
    public final static Criterion PERIOD_OF_NOTICE = new Criterion(
            fromString("7edcbca1-c4f6-f94a-1d2b-055ff266bcda"),
            Category.FRAME.getId(),
            Map.of(english, "Notice Periods",
                    german, "Kündigungsfristen"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.DATES, CriterionFilterType.PERIODS_OF_TIME),
            Set.of(PERIODS_OF_TIME, DATES)
    );
    public final static Criterion REVOCATION_INFORMATION = new Criterion(
            fromString("4ba03cf0-a721-4388-b0b1-db79551a60be"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Withdrawal Information",
                    german, "Widerrufsinformationen"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion DELIVERY_TERMS = new Criterion(
            fromString("8bc1fcc8-5989-475b-ac3b-71c43d4a11fc"),
            Category.FRAME.getId(),
            Map.of(english, "Terms of Delivery",
                    german, "Lieferbedingungen"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.INCOTERMS),
            Set.of(INCOTERMS)
    );
    public final static Criterion EXCLUSION_OF_IPR_AND_UN_SALES_LAW = new Criterion(
            fromString("cdbdfc1b-7f5e-4333-9138-db78fb4515a2"),
            Category.FRAME.getId(),
            Map.of(english, "Exclusion of Private International Law & CISG",
                    german, "Ausschluss von IPR & UN-Kaufrecht"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    /**
     * This and the other money-related constants (CONTRACTUAL_CLAIMS_BREACH_OF_CONTRACT,
     * LIABILITY_LIMITED_IN_AMOUNT, RENTAL_COLLATERAL, COMPENSATION) carry only the
     * AMOUNTS_OF_MONEY filter and key.
     */
    public final static Criterion FINES = new Criterion(
            fromString("87ac6079-8c3d-987e-8fb1-882bcd821e8b"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Fines", german, "Geldstrafen"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.AMOUNTS_OF_MONEY),
            Set.of(AMOUNTS_OF_MONEY)
    );
    public final static Criterion FORCE_MAJEURE = new Criterion(
            fromString("b10f85f5-450d-4113-9cac-b7c2a1c66b20"),
            Category.FRAME.getId(),
            Map.of(english, "Force Majeure",
                    german, "Höhere Gewalt (engl. Force Majeure)"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion DEFINITION_OF_INFORMATION = new Criterion(
            fromString("2c686934-2484-4afc-963d-fbb685cffddd"),
            Category.SECURITY.getId(),
            Map.of(english, "Definition of Information Requiring Confidenciality",
                    german, "Definition geheimhaltungsbedürftiger Informationen"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion CHANGE_OF_CONTROL = new Criterion(
            fromString("b5b7cb08-52ff-25d3-9240-57368d4e8075"),
            Category.FRAME.getId(),
            Map.of(english, "Change of Control", german, "Kontrollwechsel (engl. Change of Control)"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.DATES, CriterionFilterType.PERIODS_OF_TIME),
            Set.of(PERIODS_OF_TIME, DATES)

    );
    public final static Criterion TERMS = new Criterion(
            fromString("ad7d859c-2926-412f-a57c-8cd2eb054116"),
            Category.FRAME.getId(),
            Map.of(english, "Terms", german, "Laufzeiten"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.DATES, CriterionFilterType.PERIODS_OF_TIME),
            Set.of(PERIODS_OF_TIME, DATES)
    );
    public final static Criterion LOOPHOLES = new Criterion(
            fromString("8ba67c81-9863-ab40-645b-208bea6e306d"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Gap Provisions / Severability Clause",
                    german, "Lückenregelungen / Salvatorische Klausel"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion ORDINARIY_JURISDICTION = new Criterion(
            fromString("7f6228b2-7cdb-9c8f-993b-7e5cdf447def"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Ordinary Jurisdiction",
                    german, "Ordentliche Gerichtsbarkeit"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion PREAMBLE = new Criterion(
            fromString("df949ac7-2ed2-40e1-af0a-3917399c5716"),
            Category.FRAME.getId(),
            Map.of(english, "Preamble and Contractual Objectives", german,
                    "Präambel und Ziele des Vertragsschlusses"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion ARBITRATION = new Criterion(
            fromString("f234292c-6a41-3dfc-7afb-6e7b57173be6"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Arbitral Jurisdiction",
                    german, "Schiedsgerichtsbarkeit"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion CONTRACT_CANCELLATION = new Criterion(
            fromString("758c5886-ad01-4a50-ba4f-43d897b8c697"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Cancellation of Contract (in any way)",
                    german, "Vertragsauflösung Allgemein (inkl. Kündigung)"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.DATES, CriterionFilterType.PERIODS_OF_TIME),
            Set.of(PERIODS_OF_TIME, DATES)
    );
    public final static Criterion CONTRACT_TERMINATION = new Criterion(
            fromString("7e961850-18f5-4cf1-a384-3d831402c46e"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Termination of Contract",
                    german, "Kündigungsklauseln"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.DATES, CriterionFilterType.PERIODS_OF_TIME),
            Set.of(PERIODS_OF_TIME, DATES)
    );
    public final static Criterion CONTRACT_CANCELLATION_POSSIBLE = new Criterion(
            fromString("58191f9f-1394-442e-b84e-6cfca4f9786a"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Termination of Contract is possible",
                    german, "Kündigung ist möglich"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.DATES, CriterionFilterType.PERIODS_OF_TIME),
            Set.of(PERIODS_OF_TIME, DATES)
    );
    public final static Criterion CONTRACTUAL_CLAIMS_BREACH_OF_CONTRACT = new Criterion(
            fromString("0fa7962a-ec21-4562-b2df-832d694ba057"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Contractual Penalties", german, "Vertragsstrafen"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.AMOUNTS_OF_MONEY),
            Set.of(AMOUNTS_OF_MONEY)
    );
    public final static Criterion DATA_TRANSFER_TO_THIRD_PARTIES = new Criterion(
            fromString("973ccd77-2248-4e0b-b8d5-1e159cc66052"),
            Category.SECURITY.getId(),
            Map.of(english, "Data Transfer to Third Parties", german, "Datenweitergabe an Dritte"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion JURISDICTION_TYPE = new Criterion(
            fromString("610aab53-47fb-41b4-94c0-3eee692fd330"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Jurisdiction", german, "Gerichtsbarkeit"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    /**
     * One of the two constants, with JURISDICTION_REGULATIONS, that carry the JURISDICTIONS filter
     * and key; JURISDICTION_TYPE carries none.
     */
    public final static Criterion PLACE_OF_JURISDICTION = new Criterion(
            fromString("6166eadd-d5d2-475c-90a5-e37d48c4b3e5"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Place of Jurisdiction", german, "Gerichtsstand"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.JURISDICTIONS),
            Set.of(JURISDICTIONS)
    );
    public final static Criterion SIMPLE_RETENTION_OF_TITLE = new Criterion(
            fromString("ad2cd734-acd9-4db4-9c65-e33d23e98e16"),
            Category.SECURITY.getId(),
            Map.of(english, "Simple Retention of title", german, "Einfacher Eigentumsvorbehalt"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion RETENTION_OF_TITLE_FOR_DELIVERY_ITEMS = new Criterion(
            fromString("a5a31343-43f8-4ad0-b94f-62a88378c716"),
            Category.SECURITY.getId(),
            Map.of(english, "Retention of Title for Delivery Objects", german, "Eigentumsvorbehalt bei Liefergegenständen"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion LIMITATION_OF_LIABILITY = new Criterion(
            fromString("08ed8709-8562-41cd-9aff-86b8dfc2be39"),
            Category.SECURITY.getId(),
            Map.of(english, "Limitations of Liability (General)", german, "Haftungsbeschränkungen (Allgemein)"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion LIABILITY_LIMITED_IN_AMOUNT = new Criterion(
            fromString("1022346c-7fe2-435c-9c6f-3cda93cf422c"),
            Category.SECURITY.getId(),
            Map.of(english, "Liability limited in amount", german, "Haftung der Höhe nach beschränkt"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.AMOUNTS_OF_MONEY),
            Set.of(AMOUNTS_OF_MONEY)
    );
    public final static Criterion RETENTION_OF_TITLE = new Criterion(
            fromString("e3eb7579-78b7-4522-a07c-be3c7705fbab"),
            Category.SECURITY.getId(),
            Map.of(english, "Retention of Title of any kind", german, "Eigentumsvorbehalte jeglicher Art"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion CONFIDENTIALITY_OBLIGATIONS_OF_ANY_KIND = new Criterion(
            fromString("9761a6e3-d891-70de-42be-c9d0197ed06d"),
            Category.SECURITY.getId(),
            Map.of(english, "Confidentiality Obligations of any Kind", german, "Geheimhaltungsverpflichtungen jeglicher Art"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion FORM_REQUIREMENT = new Criterion(
            fromString("aaadcc3b-bb36-4e54-a77d-a00ba9427673"),
            Category.FRAME.getId(),
            Map.of(english, "Formal Requirement (e.g. written form)", german, "Formerfordernis (z.B. Schriftform)"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );
    public final static Criterion JURISDICTION_REGULATIONS = new Criterion(
            fromString("d7d94a68-16c9-9bb6-f3bf-7960f97e7804"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Choice of Law & Place of Jurisdiction", german,
                    "Rechtswahl, Gerichtsstand & Gerichtsbarkeit"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.JURISDICTIONS),
             Set.of(JURISDICTIONS)
    );
    public final static Criterion AUTOMATIC_CONTRACT_EXTENSION = new Criterion(
            fromString("08d90459-80a6-4223-a6bf-b0dca2894367"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Automatic Contract Extension/Renewal", german, "Automatische Vertragsverlängerung"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.PERIODS_OF_TIME, CriterionFilterType.DATES),
            Set.of(PERIODS_OF_TIME, DATES)
    );
    /**
     * Carries only DATES, while the other date-related constants pair DATES with PERIODS_OF_TIME.
     */
    public final static Criterion TRANSFER_DATE = new Criterion(
            fromString("f213a203-66d0-4ef8-aee8-b7aaa01c2b3e"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Transfer Date", german, "Übergabedatum"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.DATES),
            Set.of(DATES)
    );
    /**
     * Set.of ignores argument order, so listing DATES before PERIODS_OF_TIME gives the same set as
     * the reverse order used elsewhere.
     */
    public final static Criterion FIXED_TERMS = new Criterion(
            fromString("ae4ee4a5-4446-45b8-963b-fbf534fab60c"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Fixed Terms", german, "Festlaufzeiten"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.DATES, CriterionFilterType.PERIODS_OF_TIME),
            Set.of(DATES, PERIODS_OF_TIME)
    );
    public final static Criterion RENTAL_COLLATERAL = new Criterion(
            fromString("4a6512b0-2a49-4302-b489-46ecdc3ca8af"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Rental Collateral", german, "Mietsicherheit"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.AMOUNTS_OF_MONEY),
            Set.of(AMOUNTS_OF_MONEY)
    );
    public final static Criterion EXTENSION_OPTION = new Criterion(
            fromString("4cfb435b-a477-4171-9c28-5bc3f6472f77"),
            Category.FRAME.getId(),
            Map.of(english, "Extension Option", german, "Verlängerungsoption"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.DATES, CriterionFilterType.PERIODS_OF_TIME),
            Set.of(DATES, PERIODS_OF_TIME)
    );
    public final static Criterion COMPENSATION = new Criterion(
            fromString("d96748d4-90bd-43c6-9867-f39c28823557"),
            Category.CANCELLATION_AND_LIABILITY.getId(),
            Map.of(english, "Damages / Compensation", german, "Schadensersatz"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(CriterionFilterType.AMOUNTS_OF_MONEY),
            Set.of(AMOUNTS_OF_MONEY)
    );
    /**
     * Another public static final constant added to this list is picked up by extractCriteria()
     * automatically. It appears in values() only if its available flag is true and its language
     * set is non-empty.
     */
    public final static Criterion EXCLUSIVITY = new Criterion(
            fromString("b0f9c6a4-2fad-4a22-8905-509e04776b7a"),
            Category.SECURITY.getId(),
            Map.of(english, "Exclusivity", german, "Exklusivität"),
            Map.of(english, "", german, ""),
            true,
            Set.of(german, english),
            Set.of(),
            Set.of()
    );

    /**
     * Must stay below all constants: static initializers run in textual order, so declaring this
     * earlier would make field.get(null) read null for constants not yet built.
     */
    private final static Criterion[] ALL_VALUES = extractCriteria();
    /**
     * Every constant above passes true and both languages, so this array currently holds the same
     * criteria as ALL_VALUES.
     */
    private final static Criterion[] PUBLIC_VALUES = filterPublic(ALL_VALUES);

    /**
     * Keeps the criteria whose isAvailable() is true, in input order; an empty input gives an
     * empty array.
     */
    private static Criterion[] filterPublic(final Criterion[] criteria) {
        final var result = new ArrayList<Criterion>();
        for (final var criterion : criteria) {
            if (criterion.isAvailable()) {
                result.add(criterion);
            }
        }
        return result.toArray(new Criterion[result.size()]);
    }

    /**
     * Returns a copy so callers cannot reorder or overwrite the shared array. The order comes from
     * Class.getFields(), which the platform does not guarantee to match declaration order. Each
     * call allocates a new array, and every lookup below calls it once.
     */
    public static Criterion[] values() {
        return PUBLIC_VALUES.clone();
    }

    /**
     * Reflects over public fields, including inherited ones, keeping those that are public, static
     * and final and whose declared type has the simple name Criterion. The type check compares
     * simple names, not Class objects.
     */
    private static Criterion[] extractCriteria() {
        final var criteria = new ArrayList<Criterion>();
        // The masked modifiers equal this value only when all three bits are set, meaning the
        // field is public, static and final at once.
        final int mods = Modifier.STATIC | Modifier.FINAL | Modifier.PUBLIC;
        for (final var field : Criterion.class.getFields()) {
            if ((field.getModifiers() & mods) == mods
                    && field.getType().getSimpleName().equals(Criterion.class.getSimpleName())) {
                try {
                    // Static fields need no instance, so get takes null. A failure is rethrown
                    // unchecked, which during static initialization surfaces as an
                    // ExceptionInInitializerError for the class.
                    criteria.add((Criterion) field.get(null));
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return criteria.toArray(new Criterion[criteria.size()]);
    }

    /**
     * Returns an unmodifiable set, so it cannot be used to change this criterion's filters.
     */
    public Set<CriterionFilterType> getAvailableFilters() {
        return Set.copyOf(this.availableFilters);
    }

    /**
     * Scans only the available criteria from values() and compares UUIDs with equals, so an id
     * belonging to an unavailable criterion is reported as not found. A null id fails with
     * NullPointerException before the scan.
     */
    public static Criterion tryFindById(UUID criterionId) throws NullPointerException, NoSuchElementException {
        Objects.requireNonNull(criterionId, "criterionId parameter is null");
        for (final var criterion : Criterion.values()) {
            if (criterion.getId().equals(criterionId)) {
                return criterion;
            }
        }
        throw new NoSuchElementException("No criterion with id '" + criterionId + "' found");
    }

    /**
     * Matches only the German name returned by getName(), ignoring case. "fristen" finds
     * DEADLINES, while the English "Deadlines" finds nothing and ends in NoSuchElementException.
     * The first match in values() order wins.
     */
    public static Criterion tryFindByName(String name) throws NullPointerException, NoSuchElementException {
        Objects.requireNonNull(name, "name parameter is null");
        for (final var criterion : Criterion.values()) {
            if (criterion.getName().equalsIgnoreCase(name)) {
                return criterion;
            }
        }
        throw new NoSuchElementException("No criterion with name '" + name + "' found.");
    }

    /**
     * Unlike tryFindById, an unknown id gives null instead of an exception. A null id still throws
     * NullPointerException, because only NoSuchElementException is caught.
     */
    public static Criterion findById(UUID criterionId) {
        try {
            return tryFindById(Objects.requireNonNull(criterionId));
        } catch (final NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Identity used by tryFindById and findById.
     */
    @JsonProperty("id")
    private final UUID id;
    /**
     * Id of the owning Category, compared by getAllByCategory against Category.getId().
     */
    @JsonProperty("categoryId")
    private final UUID categoryId;
    /**
     * Name per language. getName() reads the German entry and getName(LAiLanguage) reads any
     * entry; a language without an entry yields null.
     */
    @JsonProperty("name")
    private final Map<LAiLanguage, String> name;
    /**
     * Description per language; the no-argument getter reads the English entry.
     */
    @JsonProperty("description")
    private final Map<LAiLanguage, String> description;
    /**
     * True only when the constructor received true and a non-empty language set; decides
     * membership in values().
     */
    @JsonProperty("available")
    private final boolean available;
    /**
     * Unmodifiable copy of the supported languages, empty when none were given.
     */
    @JsonProperty("criterionLanguages")
    private final Set<LAiLanguage> criterionLanguages;
    /**
     * Unmodifiable filter set; the metadata key each filter requires is always present in
     * availableMetadataKeys.
     */
    @JsonProperty("availableFilters")
    private final Set<CriterionFilterType> availableFilters;
    /**
     * Unmodifiable union of the given keys and the keys the filters require.
     */
    @JsonProperty("availableMetadataKeys")
    private final Set<CriterionMetadataKey> availableMetadataKeys;

    @JsonCreator
    @PersistenceConstructor
    private Criterion(
            @JsonProperty("id") UUID id,
            @JsonProperty("categoryId") UUID categoryId,
            @JsonProperty("name") Map<LAiLanguage, String> name,
            @JsonProperty("description") Map<LAiLanguage, String> description,
            @JsonProperty("available") Boolean available,
            @JsonProperty("criterionLanguages") Set<LAiLanguage> criterionLanguages,
            @JsonProperty("availableFilters") Set<CriterionFilterType> availableFilters,
            @JsonProperty("availableMetadataKeys") Set<CriterionMetadataKey> availableMetadataKeys
    ) {
        this.id = Objects.requireNonNull(id, "id field is null");
        this.categoryId = Objects.requireNonNull(categoryId, "categoryId field is null");
        this.name = Objects.requireNonNull(name, "name field is null");
        this.description = Objects.requireNonNull(description, "description field is null");
        // A null or false flag, or a null or empty language set, makes the criterion unavailable.
        // For example, available=true with criterionLanguages=[] gives false, and the criterion is
        // left out of values().
        this.available = (available != null && available)
                && criterionLanguages != null
                && !criterionLanguages.isEmpty();
        // Set.copyOf yields an unmodifiable set and throws NullPointerException if the input holds
        // a null element; availableFilters follows the same rule.
        this.criterionLanguages = criterionLanguages == null ? Set.of() : Set.copyOf(criterionLanguages);
        this.availableFilters = availableFilters == null ? Set.of() : Set.copyOf(availableFilters);
        // Mutable working set, so filter keys can be added before it is frozen at the end.
        final var keys = new HashSet<CriterionMetadataKey>();
        if (availableMetadataKeys != null) {
            for (final var type : availableMetadataKeys) {
                keys.add(type);
            }
        }
        // every filter needs its metadata key; missing ones are added and reported
        for (final var type : this.availableFilters) {
            // Set.add returns true only when the key was absent, so a warning fires only for a
            // filter whose key was not declared. The message calls getName(), which works because
            // name was assigned earlier in this constructor. Example: filters {DATES} with no
            // metadata keys ends with one key and one warning.
            if (keys.add(type.asCriterionMetadataKey())) {
                LAiSdk.warning(
                        type.getClass().getSimpleName()
                                + " requires '"
                                + type.asCriterionMetadataKey()
                                + "' but it is not specified within '"
                                + this.getName()
                                + "'"
                );
            }
        }
        // Freezing here keeps the key set unmodifiable for the life of the object.
        this.availableMetadataKeys = Set.copyOf(keys);
    }

    /**
     * Private, so availability is visible outside only through membership in values().
     */
    private boolean isAvailable() {
        return this.available;
    }

    /**
     * Returns all available criteria that belong to the given {@link Category}.
     *
     * @param category A {@link Category}.
     * @return Returns all existing {@link Criterion}s of this category. If the category has no criteria an empty
     * set is returned.
     * @throws NullPointerException If {@code category} is {@code null}.
     */
    public static Set<Criterion> getAllByCategory(Category category) throws NullPointerException {
        // Compares each criterion's categoryId with category.getId(). The LinkedHashSet keeps
        // values() order and deduplicates by identity, since Criterion does not override equals or
        // hashCode. Each call returns a new mutable set, and the NullPointerException message says
        // categoryId although the parameter is the category.
        Objects.requireNonNull(category, "categoryId is null");
        final var criteria = new LinkedHashSet<Criterion>();
        for (final var criterion : Criterion.values()) {
            if (criterion.getCategoryId().equals(category.getId())) {
                criteria.add(criterion);
            }
        }
        return criteria;
    }

    /**
     * The language set always comes from Set.of or Set.copyOf, whose contains(null) throws
     * NullPointerException, so a null language throws instead of returning false.
     */
    public boolean isAvailableInLanguage(LAiLanguage language) {
        return this.criterionLanguages.contains(language);
    }

    public UUID getId() {
        return this.id;
    }

    public UUID getCategoryId() {
        return this.categoryId;
    }

    /**
     * The no-argument form always returns the German name, and tryFindByName relies on it.
     */
    public String getName() {
        return this.name.get(german);
    }

    /**
     * Returns null for a language that has no entry in the map.
     */
    public String getName(LAiLanguage language) {
        return this.name.get(language);
    }

    /**
     * Returns the English description, unlike getName(), which uses German.
     */
    public String getDescription() {
        return this.description.get(english);
    }

    public String getDescription(LAiLanguage language) {
        return this.description.get(language);
    }

    @Override
    public String toString() {
        // Prints the whole name map, so every language entry appears, in the map's own iteration
        // order.
        return "Criterion(id: '" + this.id + "', name: '" + name + "')";
    }

}
