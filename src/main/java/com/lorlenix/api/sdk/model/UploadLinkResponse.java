/*
 * Immutable pair of an upload URL and an S3 link, built by Jackson or Spring Data through the same
 * constructor.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

public class UploadLinkResponse {
    @JsonProperty("uploadUrl") private final String uploadUrl;
    @JsonProperty("s3Link") private final String s3Link;

    @PersistenceConstructor
    @JsonCreator
    public UploadLinkResponse(
        @JsonProperty("uploadUrl") final String uploadUrl,
        @JsonProperty("s3Link") final String s3Link
    ) {
        // Both values are required, so a null from either JSON or persistence fails construction
        // with a NullPointerException naming the field.
        this.uploadUrl = Objects.requireNonNull(uploadUrl, "uploadUrl is null");
        this.s3Link = Objects.requireNonNull(s3Link, "s3Link is null");
    }

    public String getUploadUrl() { return this.uploadUrl; }

    public String getS3Link() { return this.s3Link; }
}
