/*
 * Holds a snapshot of document-level metadata keyed by ApiDocumentMetadataKey and converts entries
 * on demand into dates, prices, emails, keyword spans or phone numbers. Each getter looks up its
 * key and calls the matching ApiMetadata conversion. An absent entry and an IllegalStateException
 * both become ApiError, each tagged with a different stage. The has-methods report presence, so
 * callers can skip getters that would throw.
 */
package com.lorlenix.api.sdk.model;

import com.lorlenix.api.sdk.model.metadata.PhoneNumber;
import com.lorlenix.api.sdk.model.metadata.Price;
import com.lorlenix.api.sdk.model.metadata.SparseDate;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * The ApiDocumentMetadata class provides convenience functions to access document
 * metadata, i.e. email addresses or phone numbers.
 *
 */
public class ApiDocumentMetadata {

  private final Map<ApiDocumentMetadataKey, ApiMetadata<?>> map;

  ApiDocumentMetadata(Map<ApiDocumentMetadataKey, ApiMetadata<?>> map) {
    super();
    // Map.copyOf detaches this object from the caller's map and throws NullPointerException if any
    // key or value is null. Absent metadata must therefore be left out rather than mapped to null.
    this.map = Map.copyOf(Objects.requireNonNull(map, "map is null"));
  }

  public List<SparseDate> getSparseDates() throws ApiError {
    try {
      // An absent DATES entry makes get return null, and the resulting NullPointerException is
      // reported as a CLIENT_SIDE ApiError with ERROR_API_MISSING_METADATA_OPTION.
      return map.get(ApiDocumentMetadataKey.DATES).asSparseDates();
    } catch (NullPointerException e) {
      throw new ApiError(
          "Missing ApiOption",
          "No dates where extracted by the AI. "
              + "Did you forget to add metadata to your ApiOptions?",
          LAiSdk.ERROR_API_MISSING_METADATA_OPTION, ApiStage.CLIENT_SIDE);
    } catch (IllegalStateException e) {
      // Conversion failures signalled by IllegalStateException keep their message and are tagged
      // LORLENIX_AI.
      throw new ApiError(
          "Internal SDK Error",
          e.getMessage(),
          LAiSdk.ERROR_AI_ILLEGAL_STATE, ApiStage.LORLENIX_AI);
    }
  }

  public List<Price> getPrices() throws ApiError {
    try {
      // An absent AMOUNT_OF_MONEY entry maps to the client-side error, and an
      // IllegalStateException from the conversion keeps its message under LORLENIX_AI.
      return map.get(ApiDocumentMetadataKey.AMOUNT_OF_MONEY).asPrices();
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

  public List<String> getEmails() throws ApiError {
    try {
      // A NullPointerException thrown from within asEmails cannot be told apart here from a
      // missing EMAILS entry, and it yields the same missing-option error.
      return map.get(ApiDocumentMetadataKey.EMAILS).asEmails();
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

  public Map<UUID, TextSpan[]> getKeywords() throws ApiError {
    try {
      // Returns the map built by asKeywordMap, which holds an array of text spans for each UUID
      // key. Error mapping matches the other getters.
      return map.get(ApiDocumentMetadataKey.KEYWORDS).asKeywordMap();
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

  public List<PhoneNumber> getPhoneNumbers() throws ApiError {
    try {
      // Applies the same two-branch error mapping to the PHONE_NUMBERS entry.
      return map.get(ApiDocumentMetadataKey.PHONE_NUMBERS).asPhoneNumbers();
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
   * Each has-method is true exactly when its key is present, since the copied map cannot hold null
   * values.
   */
  public boolean hasEmails() {
    return map.get(ApiDocumentMetadataKey.EMAILS) != null;
  }

  public boolean hasPrices() {
    return map.get(ApiDocumentMetadataKey.AMOUNT_OF_MONEY) != null;
  }

  public boolean hasPhoneNumbers() {
    return map.get(ApiDocumentMetadataKey.PHONE_NUMBERS) != null;
  }

  public boolean hasSparseDates() {
    return map.get(ApiDocumentMetadataKey.DATES) != null;
  }

  public boolean hasKeywords() {
    return map.get(ApiDocumentMetadataKey.KEYWORDS) != null;
  }

}
