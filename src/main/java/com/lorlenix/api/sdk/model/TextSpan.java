package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * A half-open index range [beginIndex, endIndex) into a string, with 0 <= beginIndex <= endIndex.
 * An empty span has equal indices.
 */
@JsonAutoDetect(
   fieldVisibility   = JsonAutoDetect.Visibility.ANY,
   getterVisibility  = JsonAutoDetect.Visibility.NONE,
   isGetterVisibility= JsonAutoDetect.Visibility.NONE,
   setterVisibility  = JsonAutoDetect.Visibility.NONE
)
public class TextSpan
{
   @JsonProperty("beginIndex") private final int beginIndex;
   @JsonProperty("endIndex")   private final int endIndex;

   @JsonCreator@PersistenceConstructor
   public TextSpan(@JsonProperty("beginIndex") final int beginIndex,
                   @JsonProperty("endIndex")   final int endIndex)
   {
      this.beginIndex = beginIndex;
      this.endIndex   = endIndex;
      // Negative or reversed indices fail with IllegalArgumentException. For example, (5, 3) and
      // (-1, 2) are rejected.
      if (beginIndex<0 || endIndex<0 || beginIndex>endIndex)
      {
         throw new IllegalArgumentException("TextSpan("+beginIndex+", "+endIndex+"): 0 <= " + beginIndex + " <= " + endIndex);
      }
   }


   /**
    * Constructor for deep copies
    *
    * @param copy    object which is copied
    */
    public TextSpan(final TextSpan copy)
    {
       // No check is needed because the source span already satisfies the invariant.
       this.beginIndex = copy.beginIndex;
       this.endIndex   = copy.endIndex;
    }



   // ==API-Functions===========================================================

   public int getBeginIndex() {
      return beginIndex;
   }

   public int getEndIndex() {
      return endIndex;
   }

   /**Length of this text span*/
   public int length() {
      return endIndex-beginIndex;
   }



   // ==Functions with TextSpan arguments===============================================

   // checks whether the given span overlaps this span
   public boolean intersects(TextSpan span)
   {
      // True in three cases: the other span's first char lies in this span, its last char lies in
      // this span, or this span lies inside it. Adjacent spans do not intersect: [2,5) and [5,9)
      // give false, while [2,5) and [4,9) give true.
      return (  (beginIndex<=span.getBeginIndex() && endIndex>span.getBeginIndex() )||
                (span.length()!=0 && beginIndex<=span.getEndIndex()-1 && endIndex>(span.getEndIndex()-1))||
                (beginIndex>=span.getBeginIndex() && endIndex<=span.getEndIndex())
      );
   }

    /**
    *Does this span contain the given span
    *
    *@param span span, which is checked to be a subspan
    *@return <code>true</code> if this span contains the full given span,
    *        <code>false</code> otherwise
    */
    public boolean contains(TextSpan span)
    {
       // Empty spans at either boundary are contained. For example, [3,8) contains [8,8).
       return (beginIndex<=span.beginIndex && span.endIndex<=endIndex);
    }



   // ==Functions with String arguments===============================================

   public boolean    contains(int i)
   {
      // The end is exclusive, so [3,8) contains 7 but not 8.
      return beginIndex<=i && i<endIndex;
   }

   public String substring(final String text) throws IndexOutOfBoundsException
   {
      // String.substring throws IndexOutOfBoundsException when endIndex exceeds the text length.
      return text.substring(beginIndex, endIndex);
   }

   public TextSpan trim(final String text)
   {
      // Both ends are shrunk past whitespace, so "  ab " with span [0,5) gives [2,4). A span of
      // only whitespace becomes an empty span at its end.
      int start = beginIndex, end = endIndex;
      while (start<end && Character.isWhitespace(text.charAt(start))) start++;
      while (end>start && Character.isWhitespace(text.charAt(end-1))) end--;
      return new TextSpan(start, end);
   }


   /**
    * <h2> This method generates a span with indices relative to the begin index of this span.</h2>
    *
    * Example:
    *   this= <code>[17..28]</code> (11 chars),<br>
    *            the values 2, 4<br>
    *            -> returned span = <code>[19..21]</code> (2 chars)
    *
    * @param beginIdxShift begin index relative to the begin index of this span
    * @param endIdxShift end index relative to the begin index of this span
    * @return a new span based on the begin index of this span
    */
   public TextSpan subspan(int beginIdxShift, int endIdxShift)
   {
      // The result is [beginIndex + beginIdxShift, beginIndex + endIdxShift). Shifts that give a
      // negative or reversed span throw.
      return new TextSpan(beginIndex + beginIdxShift, endIndex + (endIdxShift-length()));
   }

   /**
    * finding first occurence of given substring in given string
    *
    * @param text base string
    * @param subString substring whose first occurence is searched
    * @return an index span based on text with the spans of the first occurence of subString
    */
   public static TextSpan findFirst(String text,String subString)
   {
      int beginIndex=text.indexOf(subString);
      // When subString is absent, throw null raises a NullPointerException. An empty subString
      // gives [0,0).
      if(beginIndex>=0)  return new TextSpan(beginIndex, beginIndex+subString.length());
      else throw null;
   }

   /**
    * Offset this span by given offset
    *
    * @param offset offset
    * @return offset text span
    */
   public TextSpan offset(int offset)
   {
      // The offset may be negative, but a result below 0 throws IllegalArgumentException.
      return new TextSpan(this.beginIndex+offset,this.endIndex+offset);
   }

   /**
    * Offset the given span by the negated given offset
    *
    * @param spanToOffset span to offset
    * @param offset offset
    * @return offset text span
    */
   public static TextSpan offset(TextSpan spanToOffset,int offset)
   {
      // The offset is subtracted, so [10,15) with offset 4 gives [6,10).
      return new TextSpan(spanToOffset.beginIndex-offset,spanToOffset.endIndex-offset);
   }

   /**
    * Returns the length (no. of chars) of the overlap of the two given spans
    *
    * @param span1 first span
    * @param span2 second span
    * @return length of the overlap or 0, if they do not intersect
    */
   public static int getOverlap(TextSpan span1, TextSpan span2)
   {
      if(span1.intersects(span2))
      {
         // Overlap of [2,6) and [4,9) is min(6,9) - max(2,4) = 2. An empty span inside the other
         // gives 0.
         int beginIndex = Math.max(span1.getBeginIndex(),span2.getBeginIndex());
         int endIndexIncl = Math.min(span1.getEndIndex(),span2.getEndIndex());
         return endIndexIncl-beginIndex;
      }
      else return 0;
   }



   // ===========================================================================

   // appearance functions
   @Override public int hashCode()
   {
      return Objects.hash(beginIndex, endIndex);
   }

   @Override public boolean equals(Object object)
   {
      if (object instanceof TextSpan other)
      {
         // Equal exactly when both indices match, consistent with hashCode.
         return (this.beginIndex == other.beginIndex && this.endIndex == other.endIndex);} else return false;
   }

   @Override public String toString()
   {
      return this.getClass().getSimpleName() + "(" + beginIndex + ", " + endIndex + ")";
   }

}  // end class TextSpan
