package com.lorlenix.api.sdk.model;

/**
 * Represents a set of Lorlenix API endpoints
 * <ul>
 * <li>{@link ApiEndpoint#STABLE} represents the set of
 * stable endpoints provided by the Lorlenix API</li>
 * <li>{@link ApiEndpoint#NIGHTLY} represents the set of
 * unstable nightly endpoints</li>
 * </ul>
 *
 */
public enum ApiEndpoint {

  /**
   * The constants take no constructor arguments and hold no data of their own.
   */
  STABLE(), NIGHTLY();

}
