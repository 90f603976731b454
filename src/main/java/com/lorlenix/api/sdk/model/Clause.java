/*
 * Adds the clause text to SparseClause. The text either comes with the JSON or is cut out of the
 * full document text using the sparse clause's span. Equality and hash combine that text with the
 * inherited state, and makeSparse drops the text by copying into a plain SparseClause.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.model.ocr.geom.GData;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Clause extends SparseClause {
    
    @JsonProperty("clauseText")
    private final String clauseText;
    
    @JsonCreator
    @PersistenceConstructor
    private Clause(
            @JsonProperty("span") TextSpan span, //
            @JsonProperty("geom") GData geom, //
            @JsonProperty("classification") Classification classification, //
            @JsonProperty("confidence") float confidence, //
            @JsonProperty("clauseText") String clauseText //
    ) throws NullPointerException {
        super(span, geom, classification, confidence);
        this.clauseText = clauseText;
    }
    
    /**
     * Takes the span from clause and extracts the text from documentText, so the span must refer
     * to positions in that same document string.
     */
    Clause(String documentText, SparseClause clause) {
        super(clause);
        this.clauseText = clause.getTextSpan().substring(documentText);
    }
    
    Clause(Clause copy) throws NullPointerException {
        super(copy);
        this.clauseText = copy.getClauseText();
    }
    
    public String getClauseText() {
        return clauseText;
    }
    
    public SparseClause makeSparse() {
        return new SparseClause(this);
    }
    
    @Override
    public int hashCode() {
        // Mixes the parent hash into the text hash, so clauses that are equal in both text and
        // parent state always hash alike.
        return Objects.hash(clauseText, super.hashCode());
    }
    
    @Override
    public boolean equals(Object object) {
        if(object instanceof Clause) {
            Clause other = (Clause) object;
            // Accepts only a Clause, so a plain SparseClause never equals a Clause, even when
            // span, geometry and classification match.
            return Objects.equals(clauseText, other.clauseText) && super.equals(other);
        }
        return false;
    }
    
    @Override
    public String toString() {
        return getClauseText();
    }
}
