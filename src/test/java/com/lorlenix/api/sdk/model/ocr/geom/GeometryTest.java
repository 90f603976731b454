/*
 * Tests the OCR geometry types: polygons, bounding boxes, and a document of positioned words that
 * reports the region and pages a text span covers. Values are built directly or read from JSON
 * with capitalised keys, then compared through equals and hashCode.
 */
package com.lorlenix.api.sdk.model.ocr.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlenix.api.sdk.model.TextSpan;

import org.junit.jupiter.api.Test;

class GeometryTest {

    @Test
    void polygonEqualityIgnoresVertexOrder() {
        Polygon triangle = new Polygon(new Vec2(0, 0), new Vec2(4, 0), new Vec2(4, 3));

        // The same vertices starting from another point must be equal and hash alike.
        assertEquals(triangle, new Polygon(new Vec2(4, 3), new Vec2(0, 0), new Vec2(4, 0)));
        assertEquals(triangle.hashCode(), new Polygon(new Vec2(4, 3), new Vec2(0, 0), new Vec2(4, 0)).hashCode());
        assertNotEquals(triangle, new Polygon(new Vec2(0, 0), new Vec2(4, 0), new Vec2(4, 3.5f)));
        // shift moves every vertex by the offset: (0,0), (4,0), (4,3) become (1,1), (5,1), (5,4).
        assertEquals(new Polygon(new Vec2(1, 1), new Vec2(5, 1), new Vec2(5, 4)), triangle.shift(1, 1));
    }

    @Test
    void boxContainmentAndIntersection() {
        BoundingBox box = new BoundingBox(0, 0, 10, 10);

        // Boxes take x, y, width and height, and a point on the right edge at x = 10 counts as
        // inside.
        assertTrue(box.contains(new Vec2(10, 5)));
        assertFalse(box.contains(new Vec2(10.5f, 5)));
        assertTrue(box.intersects(new BoundingBox(8, 8, 5, 5)));
        // A horizontal and a vertical bar cross without either holding a corner of the other, so
        // intersection cannot be a corner-containment test.
        assertTrue(new BoundingBox(0, 4, 10, 2).intersects(new BoundingBox(4, 0, 2, 10)));
        assertFalse(box.intersects(new BoundingBox(11, 0, 2, 2)));

        // boxes equal within the tolerance hash alike
        BoundingBox rounded = new BoundingBox(Math.nextUp(0.3f), 0, 10, 10);
        assertEquals(new BoundingBox(0.3f, 0, 10, 10), rounded);
        assertEquals(new BoundingBox(0.3f, 0, 10, 10).hashCode(), rounded.hashCode());
    }

    private static GTextSpan word(int page, String text, int begin, float x, float y) {
        // Each word gets a 0.2 by 0.1 box at its position and a span from begin to begin plus its
        // length.
        return new GTextSpan(page, text, new TextSpan(begin, begin + text.length()), new GGeometry(new BoundingBox(x, y, 0.2f, 0.1f), null));
    }

    @Test
    void documentSurroundsTheWordsOfASpan() {
        // "Frist endet heute": the span [6, 17) covers "endet" on page 1 and "heute" on page 2
        GDocument document = new GDocument(word(1, "Frist", 0, 0.1f, 0.1f), word(1, "endet", 6, 0.4f, 0.1f), null, word(2, "heute", 12, 0.1f, 0.5f));

        // Frist ends at 5, before the span, so it is left out. The union of endet (x 0.4 to 0.6)
        // and heute (y 0.5 to 0.6) runs from (0.1, 0.1) to (0.6, 0.6).
        GData data = document.surround(new TextSpan(6, 17));

        assertEquals(new BoundingBox(0.1f, 0.1f, 0.5f, 0.5f), data.getBoundingBox());
        assertEquals(1, data.getPages().getFirstPage());
        assertEquals(2, data.getPages().getLastPage());
        // A span past every word gives null, not an empty region.
        assertEquals(null, document.surround(new TextSpan(30, 40)));
    }

    @Test
    void polygonReadFromOcrJson() throws Exception {
        Polygon polygon = new ObjectMapper().readValue(
                "{\"Points\":[{\"X\":0.1,\"Y\":0.2},{\"X\":0.5,\"Y\":0.2},{\"X\":0.5,\"Y\":0.6}]}", Polygon.class);

        assertEquals(new Polygon(new Vec2(0.1f, 0.2f), new Vec2(0.5f, 0.2f), new Vec2(0.5f, 0.6f)), polygon);
        // The box spans the smallest to largest x and y: 0.1 to 0.5 and 0.2 to 0.6.
        assertEquals(new BoundingBox(0.1f, 0.2f, 0.4f, 0.4f), polygon.boundingBox());
    }
}
