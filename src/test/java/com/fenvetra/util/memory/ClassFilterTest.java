package com.fenvetra.util.memory;

import com.fenvetra.ee.util.logging.AgentLoggerImpl;
import com.fenvetra.ee.util.string.StringSplitter;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClassFilterTest
{
    @Test
    void acceptsAlwaysAllowedTypesAndTheirSubtypes()
    {
        ClassFilter filter = new ClassFilter(new AgentLoggerImpl("test"));
        assertTrue(filter.isAllowed(String.class));
        assertTrue(filter.isAllowed(HashMap.class));
        assertTrue(filter.isAllowed(IllegalStateException.class));
        assertTrue(filter.isAllowed(String.class));
    }

    @Test
    void excludedNamesFormOnePatternOfAlternatives()
    {
        Pattern regex = StringSplitter.toPattern(Arrays.asList("sun\\..*", "java.lang.Thread"), false);
        assertTrue(regex.matcher("sun.misc.Unsafe").matches());
        assertTrue(regex.matcher("java.lang.Thread").matches());
        assertFalse(regex.matcher("java.lang.ThreadGroup").matches());
        assertFalse(regex.matcher("").matches());

        Pattern literal = StringSplitter.toPattern(Arrays.asList("a.b$C"), true);
        assertTrue(literal.matcher("a.b$C").matches());
        assertFalse(literal.matcher("axb$C").matches());
    }
}
