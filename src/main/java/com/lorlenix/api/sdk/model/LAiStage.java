package com.lorlenix.api.sdk.model;

/**
 * Represents the "stage" an {@linkplain LAiError} occurred in.
 *
 */
public enum LAiStage {
	/**
	 * Describes an error that occurred at the client side.
	 */
	CLIENT_SIDE,
	/**
	 * Describes an error that occurred in conversion stage.
	 */
	CONVERSION,
	/**
	 * Describes an error that occurred in the database.
	 */
	DATABASE,
	/**
	 * Describes an error that occurred in storage.
	 */
	STORAGE,
	/**
	 * Describes an error that occurred in queue handling.
	 */
	QUEUE,
	/**
	 * Describes an error that occurred in the Lorlenix AI.
	 */
	LORLENIX_AI,
	/**
	 * Describes an error that occurred in the API.
	 */
	API,
	/**
	 * Describes an error that occurred in an unknown stage.
	 */
	UNKNOWN,
	/**
	 * The lone semicolon after the trailing comma lets new constants be added above it without
	 * editing other lines.
	 */
	;
}
