/*
 * Looks up field names by numeric id in the shared FieldDefinitions instance: id 6 gives
 * TF_FIELD_HEADLINE, and an undefined id such as 999 throws FieldDefException.
 */
package com.ixredor.fielddef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FieldDefinitionsTest {

    @Test
    void fieldNameOfAnIdFromTapidef() throws Exception {
        assertEquals("TF_FIELD_HEADLINE", FieldDefinitions.getInstance().getFieldName(6));
        assertThrows(FieldDefException.class, () -> FieldDefinitions.getInstance().getFieldName(999));
    }
}
