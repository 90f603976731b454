/*
 * Keys under which ApiDocumentMetadata stores and looks up document-level metadata entries.
 */
package com.lorlenix.api.sdk.model;

public enum ApiDocumentMetadataKey {
  PHONE_NUMBERS, EMAILS, KEYWORDS, DATES, AMOUNT_OF_MONEY,
  CONTRACT_TYPE
}
