/*
 * Checks how ArgumentParser reads flag lists: flag names match regardless of case, a flag followed
 * directly by another flag has no value, required lookups throw when a value is missing, and
 * malformed input is rejected.
 */
package com.ixredor.common.args;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ArgumentParserTest {

    @Test
    void flagsWithValuesAndMissingRequiredArgument() throws Exception {
        ArgumentParser parser = new ArgumentParser().parse(new String[] {"-Dir", "/tmp/x", "-max", "25", "-force"});

        assertEquals("/tmp/x", parser.get("dir", true));
        assertEquals(25, parser.getInt("MAX", true));
        // -force is the last argument and has no value, so an optional lookup returns null, while
        // a required one throws MissingArgumentException with a message ending in the flag name.
        assertNull(parser.get("force", false));
        assertEquals("dflt", parser.get("absent", false, "dflt"));
        MissingArgumentException e = assertThrows(MissingArgumentException.class, () -> parser.get("force", true));
        assertTrue(e.getMessage().endsWith("force"));
    }

    @Test
    void valueWithoutFlagAndTooFewArgumentsAreRejected() {
        // The trailing 2 is a value with no flag in front of it.
        assertThrows(ArgumentException.class, () -> new ArgumentParser().parse(new String[] {"-a", "1", "2"}));
        assertThrows(ArgumentException.class, () -> new ArgumentParser().parse(new String[] {"-a", "1"}, 2));
        // A value that is not a number parses, and is only refused when it is read with getInt.
        assertThrows(ArgumentException.class, () -> new ArgumentParser().parse(new String[] {"-n", "x"}).getInt("n", true));
    }
}
