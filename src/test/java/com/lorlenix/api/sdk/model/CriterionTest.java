/*
 * Checks Criterion and Category lookups: by id, by the lower-case name shown, and by category. It
 * also checks that a criterion's category id leads back to its Category and that DEADLINES has an
 * English name and is available in English. An unknown id makes tryFindById throw
 * NoSuchElementException rather than return null.
 */
package com.lorlenix.api.sdk.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlenix.api.sdk.client.LAiLanguage;

import java.util.NoSuchElementException;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CriterionTest {

    @Test
    void looksUpCriteriaAndCategories() {
        assertEquals(Criterion.DEADLINES, Criterion.tryFindById(Criterion.DEADLINES.getId()));
        assertEquals(Criterion.FORCE_MAJEURE, Criterion.tryFindByName("höhere gewalt (engl. force majeure)"));
        assertTrue(Criterion.getAllByCategory(Category.FRAME).contains(Criterion.DEADLINES));
        assertTrue(Criterion.getAllByCategory(Category.FRAME).stream().allMatch(c -> c.getCategoryId().equals(Category.FRAME.getId())));
        assertEquals(Category.SECURITY, Category.tryFindById(Criterion.DATA_DELETION_AND_RETURN.getCategoryId()));
        assertTrue(Criterion.DEADLINES.isAvailableInLanguage(LAiLanguage.english));
        assertEquals("Deadlines", Criterion.DEADLINES.getName(LAiLanguage.english));

        assertThrows(NoSuchElementException.class, () -> Criterion.tryFindById(UUID.randomUUID()));
    }
}
