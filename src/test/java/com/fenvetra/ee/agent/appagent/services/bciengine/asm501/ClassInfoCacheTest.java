/*
 * Checks that the class info cache builds the same metadata from a loaded class as from that
 * class's raw bytes, and that both lookups give back one cached object when the loader and
 * internal name agree. The nested class gives a known shape to compare against: an Object
 * superclass, one interface and one method taking a String and returning an int.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClassInfoCacheTest
{
    public static class Described implements Serializable
    {
        public int size(String s)
        {
            return s.length();
        }
    }

    /** a configuration that answers only what the cache asks */
    private static final BciConfig config = (BciConfig) Proxy.newProxyInstance(ClassInfoCacheTest.class.getClassLoader(),
        new Class<?>[] { BciConfig.class }, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);

    @Test
    void metadataFromLoadedClassAndFromItsBytesIsCachedPerLoader() throws Exception
    {
        ClassInfoCache cache = ClassInfoCache.getInstance(config);
        // Internal names use slashes instead of dots, so the nested class's binary name keeps its
        // '$' and only the package dots change; this is the form the metadata reports and the key
        // that fromBytes is given.
        String name = Described.class.getName().replace('.', '/');

        ClassMetaData fromClass = cache.fromClass(Described.class);
        assertEquals(name, fromClass.getInternalName());
        assertEquals("java/lang/Object", fromClass.getSuperName());
        assertArrayEquals(new String[] { "java/io/Serializable" }, fromClass.getInterfaces());
        // A method prints as its name plus its JVM descriptor: a String parameter becomes
        // Ljava/lang/String; and an int return becomes I.
        assertTrue(fromClass.getMethods().stream().anyMatch(m -> m.toString().equals("size(Ljava/lang/String;)I")));
        assertSame(Described.class.getClassLoader(), fromClass.getClassLoader());
        assertTrue(fromClass.isInstrumentable());

        byte[] bytes;
        // The resource name is resolved against the test class's package, and a nested class's
        // file is named Outer$Inner.class.
        try (InputStream in = Described.class.getResourceAsStream("ClassInfoCacheTest$Described.class"))
        {
            bytes = in.readAllBytes();
        }
        // assertSame rather than assertEquals proves that the second lookup returns the object the
        // first one stored.
        assertSame(fromClass, cache.fromBytes(name, bytes, Described.class.getClassLoader()), "cached under loader and name");
        cache.run();
    }
}
