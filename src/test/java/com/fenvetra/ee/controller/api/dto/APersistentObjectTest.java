/*
 * Checks the persistent-object base behaviour through HttpErrorReturnCode. copy yields a distinct
 * object that is equal in value and hash but has independent fields. getIds and getObject work
 * over objects by id, and setting the id back to zero also zeroes the version.
 */
package com.fenvetra.ee.controller.api.dto;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

class APersistentObjectTest {

    @Test
    void copyIsAnEqualIndependentObject() {
        // The third constructor argument is the upper bound, as the getUpperBound check of 599
        // below shows.
        HttpErrorReturnCode code = new HttpErrorReturnCode("server", 500, 599);
        code.setId(7);
        code.setVersion(2);
        HttpErrorReturnCode copy = (HttpErrorReturnCode) code.copy();
        assertNotSame(code, copy);
        assertEquals(code, copy);
        assertEquals(code.hashCode(), copy.hashCode());
        // Changing the copy's upper bound to 503 leaves the original at 599, so the copy shares no
        // mutable state here.
        copy.setUpperBound(503);
        assertEquals(599, code.getUpperBound());
    }

    @Test
    void idsAndResetOfVersion() {
        HttpErrorReturnCode a = new HttpErrorReturnCode();
        a.setId(3);
        a.setVersion(4);
        HttpErrorReturnCode b = new HttpErrorReturnCode();
        b.setId(5);
        // Ids come back in argument order: a's 3, then b's 5.
        assertArrayEquals(new long[]{3, 5}, APersistentObject.getIds(a, b));
        assertEquals(b, APersistentObject.getObject(5, a, b));
        // Resetting the id to 0 also resets the version, which was 4, to 0.
        a.setId(0);
        assertEquals(0, a.getVersion());
    }
}
