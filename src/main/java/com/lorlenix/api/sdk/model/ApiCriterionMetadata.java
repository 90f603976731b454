/*
 * Wraps per-criterion metadata keyed by ApiCriterionMetadataKey and converts entries on demand
 * into dates, prices or legal references. Each getter reads its key, calls the matching
 * ApiMetadata conversion and translates failures into ApiError. The has-methods let callers check
 * presence first and so avoid that error.
 */
package com.lorlenix.api.sdk.model;

import com.lorlenix.api.sdk.model.metadata.LegalReference;
import com.lorlenix.api.sdk.model.metadata.Price;
import com.lorlenix.api.sdk.model.metadata.SparseDate;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The ApiCriterionMetadata class provides convenience functions to access metadata
 * belonging to criteria, i.e. dates, prices or legal references.
 *
 */
public class ApiCriterionMetadata {

  /**
   * Stored as passed rather than copied, so later changes to the caller's map show through here.
   */
  private final Map<ApiCriterionMetadataKey, ApiMetadata<?>> map;

  ApiCriterionMetadata(Map<ApiCriterionMetadataKey, ApiMetadata<?>> map) {
    super();
    this.map = Objects.requireNonNull(map, "map is null");
  }

  public List<SparseDate> getSparseDates() throws ApiError {
    try {
      // A missing key makes get return null, and the call then throws NullPointerException, which
      // is reported as a client-side missing-option ApiError. A NullPointerException raised inside
      // asSparseDates itself lands in the same branch.
      return map.get(ApiCriterionMetadataKey.DATES).asSparseDates();
    } catch (NullPointerException e) {
      throw new ApiError(
          "Missing ApiOption",
          "No dates where extracted by the AI. "
              + "Did you forget to add metadata to your ApiOptions?",
          LAiSdk.ERROR_API_MISSING_METADATA_OPTION, ApiStage.CLIENT_SIDE);
    } catch (IllegalStateException e) {
      // An IllegalStateException from the conversion keeps its message and is tagged LORLENIX_AI.
      throw new ApiError(
          "Internal SDK Error",
          e.getMessage(),
          LAiSdk.ERROR_AI_ILLEGAL_STATE, ApiStage.LORLENIX_AI);
    }
  }

  public List<Price> getPrices() throws ApiError {
    try {
      // Uses the same translation as getSparseDates. An absent entry becomes a CLIENT_SIDE
      // ApiError, and an IllegalStateException from asPrices becomes a LORLENIX_AI one that
      // carries its message.
      return map.get(ApiCriterionMetadataKey.AMOUNT_OF_MONEY).asPrices();
    } catch (NullPointerException e) {
      throw new ApiError(
          "Missing ApiOption",
          "No dates where extracted by the AI. "
              + "Did you forget to add metadata to your ApiOptions?",
          LAiSdk.ERROR_API_MISSING_METADATA_OPTION, ApiStage.CLIENT_SIDE);
    } catch (IllegalStateException e) {
      throw new ApiError(
          "Internal SDK Error",
          e.getMessage(),
          LAiSdk.ERROR_AI_ILLEGAL_STATE, ApiStage.LORLENIX_AI);
    }
  }

  public List<LegalReference> getLegalReferences() throws ApiError {
    try {
      // Applies the same absent-entry and IllegalStateException mapping to the LEGAL_REFERENCES
      // entry.
      return map.get(ApiCriterionMetadataKey.LEGAL_REFERENCES).asLegalReferences();
    } catch (NullPointerException e) {
      throw new ApiError(
          "Missing ApiOption",
          "No dates where extracted by the AI. "
              + "Did you forget to add metadata to your ApiOptions?",
          LAiSdk.ERROR_API_MISSING_METADATA_OPTION, ApiStage.CLIENT_SIDE);
    } catch (IllegalStateException e) {
      throw new ApiError(
          "Internal SDK Error",
          e.getMessage(),
          LAiSdk.ERROR_AI_ILLEGAL_STATE, ApiStage.LORLENIX_AI);
    }
  }

  /**
   * True when a DATES entry is present; false means getSparseDates would throw the missing-option
   * ApiError.
   */
  public boolean hasDates() {
    return map.get(ApiCriterionMetadataKey.DATES) != null;
  }

  public boolean hasPrices() {
    return map.get(ApiCriterionMetadataKey.AMOUNT_OF_MONEY) != null;
  }

  public boolean hasLegalReferences() {
    return map.get(ApiCriterionMetadataKey.LEGAL_REFERENCES) != null;
  }

}
