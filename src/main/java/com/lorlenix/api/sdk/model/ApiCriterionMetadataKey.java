/*
 * Keys under which ApiCriterionMetadata stores and looks up per-criterion metadata entries.
 */
package com.lorlenix.api.sdk.model;

public enum ApiCriterionMetadataKey {
  DATES, AMOUNT_OF_MONEY, LEGAL_REFERENCES

}
