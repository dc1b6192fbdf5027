/*
 * Packs one 32-bit integer in the message byte order and reads it back as a FRAC value: the top
 * bit gives the sign, the bits from 26 up the scale and the low bits the mantissa.
 */
package com.ixredor.core.api.ingest.protocol.message.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class FieldValueTest {

    @Test
    void fracTakesMantissaScaleAndSignFromItsBits() {
        assertEquals(101.25, frac(2 << 26 | 10125), 0);
        assertEquals(-101.375, frac(0x80000000 | 10 << 26 | 811), 0);
        // With a zero scale field the mantissa comes back unchanged, here 2^25 + 1 = 33554433, so
        // bit 25 still belongs to the mantissa.
        assertEquals((1 << 25) + 1, frac(1 << 25 | 1), 0);
    }

    private static double frac(int bits) {
        byte[] data = ByteBuffer.allocate(4).order(Item2.BYTE_ORDER).putInt(bits).array();
        return new FieldValue(data, ByteBuffer.allocate(4), FieldType.FRAC).readFraction();
    }
}
