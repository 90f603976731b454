/*
 * Holds a non-null link string and parses it into a URL only when asked, so a link that cannot be
 * parsed can still be created and serialized; equality, hashing and toString use the raw string.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Represents a web link.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class WebLink {
    @JsonProperty("link")
    private final String link;

    @JsonCreator
    @PersistenceConstructor
    public WebLink(@JsonProperty("link") String link) throws NullPointerException {
        // Rejecting null here lets equals, hashCode and toString use the field without null
        // checks.
        this.link = Objects.requireNonNull(link, "link is null");
    }

    public String getLink() {
        return link;
    }

    public boolean isValid() {
        // Any Throwable from parsing counts as invalid, and the parsed URL is discarded.
        try {
            new URL(link);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public URL getUrl() throws MalformedURLException {

        // Parses again on each call rather than caching.
        return new URL(link);
    }

    @Override
    public String toString() {
        return link;
    }

    @Override
    public int hashCode() {
        return Objects.hash(link);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof  WebLink) {
            WebLink other = (WebLink) object;

            return link.equals(other.link);
        }

        return false;
    }
}
