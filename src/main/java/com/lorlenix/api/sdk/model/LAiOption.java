package com.lorlenix.api.sdk.model;

/**
 * An analysis option of a criterion. {@link LAiOptions#LAiOptions()} enables the options that are
 * enabled by default. Jackson reads and writes the constants by name.
 */
public enum LAiOption {
	/**
	 * Extracts the metadata of the clauses found for the criterion.
	 */
	METADATA(false);

	private final boolean enabledByDefault;

	LAiOption(boolean enabledByDefault) {
		this.enabledByDefault = enabledByDefault;
	}

	public boolean isEnabledByDefault() {
		return enabledByDefault;
	}
}
