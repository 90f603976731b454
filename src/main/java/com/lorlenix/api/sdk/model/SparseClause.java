package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.model.ocr.geom.BoundingBox;
import com.lorlenix.api.sdk.model.ocr.geom.GData;
import com.lorlenix.api.sdk.model.ocr.geom.PageSpan;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * A classified part of a text, given by its text span, optional geometric data
 * and a confidence of its classification.
 */
@JsonAutoDetect(
  fieldVisibility   = JsonAutoDetect.Visibility.ANY,
  getterVisibility  = JsonAutoDetect.Visibility.NONE,
  isGetterVisibility= JsonAutoDetect.Visibility.NONE,
  setterVisibility  = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SparseClause
{
  /**
   * Tolerance used by equals, so confidences closer than 1E-5 count as equal.
   */
  private static final float EPSILON= 1E-5f;  // used for comparison of confidences

  @JsonProperty("span")private final TextSpan       span;
  @JsonProperty("geom")private final GData          geom;
  @JsonProperty("confidence")private final float          confidence;
  @JsonProperty("classification")private final Classification classification;

  @JsonCreator@PersistenceConstructor
  SparseClause(@JsonProperty("span")        final TextSpan       span,
               @JsonProperty("geom")           final GData          geom,
               @JsonProperty("classification") final Classification classification,
               @JsonProperty("confidence")     final float          confidence) throws NullPointerException
  {
    this.span          = Objects.requireNonNull(span,          "span parameter is null");
    this.classification= Objects.requireNonNull(classification,"classification parameter is null");
    // The sign is dropped, so a stored confidence is never negative. For example, -0.7 is stored
    // as 0.7.
    this.confidence    = Math.abs(confidence);// We prevent illegal states during construction
    // When geom is null, the geometric accessors below return null and hasGeometricData returns
    // false.
    this.geom          = geom;           // can be null
  }

  /* We also allow providing a confidence that is less than zero, then we derive the classification */
  public SparseClause(final TextSpan span,
                final GData    geom,
                final float    confidence)
  {
    // The sign encodes the classification. 0.3 is RELEVANT, and -0.3 is IRRELEVANT with confidence
    // 0.3. Both 0.0 and -0.0 compare >= 0 and give RELEVANT. NaN fails the test and gives
    // IRRELEVANT.
    this(span,
      geom,
      (confidence>=0)?Classification.RELEVANT:Classification.IRRELEVANT,
      Math.abs(confidence)
    );
  }

  /**
   * Constructor for deep copies
   * @param copy object which is copied
   */
  SparseClause(final SparseClause copy)
  {
    // Span and geometric data are copied, and the enum classification is shared. A null geom stays
    // null.
    this.span          = new TextSpan(copy.span);
    this.classification= copy.classification;
    this.confidence    = copy.confidence;
    this.geom          = (copy.geom==null)?null:new GData(copy.geom);
  }


  // ==API-Functions===============================================

  public TextSpan getTextSpan()
  {
    return span;
  }

  public float getConfidence()
  {
    return confidence;
  }


  public GData getGeometricData()
  {
    return geom;
  }

  public BoundingBox getBoundingBox()
  {
    return geom==null?null:geom.getBoundingBox();
  }

  public  PageSpan getPageSpan()
  {
      return geom==null?null:geom.getPages();
  }

  public boolean hasGeometricData()
  {
      return geom!=null;
  }

  public boolean hasBoundingBox()
  {
      return geom!=null;
  }

  public boolean isRelevant()   {return classification==Classification.RELEVANT;}
  public boolean isIrrelevant() {return classification==Classification.IRRELEVANT;}
  public Classification getClassification() {return classification;}

  // object property functions
  @Override public int hashCode()
  {
    // Geometric data is left out, as in equals, and so is the confidence, which equals compares
    // with a tolerance.
    return Objects.hash(this.span, this.classification);
  }

  @Override public boolean equals(Object object)
  {
    if (object instanceof SparseClause clause)
    {
      // Spans and classifications must match exactly, while confidences only need to be within
      // EPSILON. Geometric data is not part of equality.
      return (this.span .equals(clause.span) &&
              Math.abs(this.confidence-clause.confidence)<EPSILON &&
              this.classification.equals(clause.classification));
    }
    return false;
  }

  @Override
  public String toString()
  {
      return getClass().getSimpleName() + "(class: " + classification + ", confidence: " + confidence + ", span: " + span +  ")";
  }


} /* end class SparseClause */
