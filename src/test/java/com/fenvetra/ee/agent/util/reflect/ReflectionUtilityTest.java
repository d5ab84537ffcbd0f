/*
 * Exercises the reflection helpers against a small fixture hierarchy: Node extends Base, holds a
 * child Node and an Item array, and carries a runtime Tag annotation. The tests walk dotted paths
 * through fields, array indexes and method calls. They also read and set fields up the supertype
 * chain, find and invoke methods, inspect annotations and ancestors, and resolve a field path to
 * the object that holds the field. The static boot service provider is saved before all tests and
 * put back after them, so other test classes see it unchanged. Some tests rely on failed lookups
 * staying cached within the same run, so the order of calls inside those methods matters.
 */
package com.fenvetra.ee.agent.util.reflect;

import com.fenvetra.ee.agent.appagent.kernel.AgentKernel;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReflectionUtilityTest
{
    /**
     * RUNTIME retention is required for hasDeclaredAnnotation and getAnnotationAttribute to see
     * Tag by reflection; with the default CLASS retention the annotation would not be visible at
     * run time.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Tag
    {
        String value();
    }

    static class Base
    {
        /**
         * Private field declared only in the superclass: the supertype-walking lookups must find
         * it from a Node, and getFieldValueOf(Node.class, ...) must miss it.
         */
        private String name = "base";

        public String greet()
        {
            return "hi " + name;
        }

        /**
         * The parameter is Object, so findMethod asked for a String parameter can only succeed by
         * matching a supertype signature.
         */
        public String accept(Object o)
        {
            return "accepted " + o;
        }
    }

    /**
     * Tag is placed on Node but not on Base, so hasAnnotationNamed is true for Node and false for
     * Base.
     */
    @Tag("node")
    static class Node extends Base
    {
        Node child;
        Item[] items;

        Node(Node child, Item... items)
        {
            this.child = child;
            this.items = items;
        }
    }

    static class Item
    {
        /**
         * Package-private rather than public, so getPublicFieldValue fails on this field while
         * getFieldValue reads it.
         */
        int size;

        Item(int size)
        {
            this.size = size;
        }

        /**
         * Returns float, which is why the path test compares against 6.0f rather than an int.
         */
        public float scale(float factor)
        {
            return size * factor;
        }
    }

    /**
     * Provider that was installed before this class ran; restore() puts it back.
     */
    private static BootServiceProvider previous;

    @BeforeAll
    static void provider()
    {
        // failed lookups are reported to the boot service provider
        previous = JavaAgentBootExtension.getInstance().getBootServiceProvider();
        JavaAgentBootExtension.getInstance().setBootServiceProvider(new AgentKernel("."));
    }

    @AfterAll
    static void restore()
    {
        JavaAgentBootExtension.getInstance().setBootServiceProvider(previous);
    }

    @Test
    void pathWalksFieldsArrayElementsAndMethods() throws Exception
    {
        // The root Node has an empty items array from the varargs. Its child holds Items of size 1
        // and 3.
        Node root = new Node(new Node(null, new Item(1), new Item(3)));

        // Trace: child gives the inner Node, items gives Item[]{1,3}, [1] gives Item(3), and
        // scale(/2) calls scale with factor 2, so 3 * 2 = 6.0f.
        assertEquals(6.0f, ReflectionUtility.getValue(root, "child.items.[1].scale(/2)"));
        // Spaces around the dot are ignored. greet is found on Base through the Node and returns
        // "hi " plus Base's name field.
        assertEquals("hi base", ReflectionUtility.getValue(root, "child . greet"));
        // an empty step is the object itself
        assertSame(root.child, ReflectionUtility.getValue(root, "child.."));
    }

    @Test
    void brokenPathIsReportedInTheOptions() throws Exception
    {
        ReflectionOptions options = new ReflectionOptions();
        // The root's child is null, so greet has no receiver: the call returns null instead of
        // throwing, and the options end up disabled.
        assertNull(ReflectionUtility.getValueWithReporter(new Node(null), "child.greet", options));
        assertFalse(options.getEnabled());

        options = new ReflectionOptions();
        // A name that matches neither a field nor a method of Node.
        assertNull(ReflectionUtility.getValueWithReporter(new Node(null), "nothing", options));
        assertFalse(options.getEnabled());

        // an array index that is no number
        options = new ReflectionOptions();
        assertNull(ReflectionUtility.getValueWithReporter(new Node(null, new Item(1)), "items.[x]", options));
        assertFalse(options.getEnabled());
    }

    @Test
    void fieldsAreReadAndSetUpTheSupertypesAndMissingOnesFailFast() throws Exception
    {
        Node node = new Node(null);
        // name is private and lives in Base; the true flag lets setFieldValue reach it through a
        // Node instance.
        ReflectionUtility.setFieldValue(node, "name", "set", true);
        assertEquals("set", ReflectionUtility.getFieldValueWithFlag(node, "name", true));
        // ReflectionUtils reads the same field through Base.class and sees the value set through
        // the Node.
        assertEquals("set", ReflectionUtils.getFieldValueOf(Base.class, node, "name"));

        ReflectionException first = assertThrows(ReflectionException.class,
                () -> FieldAccessor.getFieldValueFrom(Node.class, node, "absent", true));
        // The first failure is not quiet, meaning it is reported; the cached repeat below comes
        // back quiet.
        assertFalse(first.isQuiet());
        // the failed lookup is cached: the next one fails at once
        ReflectionException second = assertThrows(ReflectionException.class,
                () -> FieldAccessor.getFieldValueFrom(Node.class, node, "absent", true));
        assertTrue(second.isQuiet());
    }

    @Test
    void aFailedDeclaredOrPublicLookupLeavesTheWiderLookupOfTheSameName() throws Exception
    {
        Node node = new Node(null);
        // "name" is Base's, "size" is not public
        assertThrows(ReflectionException.class, () -> ReflectionUtility.getFieldValueOf(Node.class, node, "name"));
        // The earlier narrow failure does not block this wider lookup of the same name, which
        // still finds Base's value "base".
        assertEquals("base", ReflectionUtility.getFieldValueWithFlag(node, "name", true));
        // The public-only lookup fails on the package-private field, yet the general lookup on the
        // next line still returns 2.
        assertThrows(ReflectionException.class, () -> ReflectionUtility.getPublicFieldValue(new Item(2), "size"));
        assertEquals(2, ReflectionUtility.getFieldValue(new Item(2), "size"));
    }

    @Test
    void methodsAreFoundUpTheSupertypesAndBySupertypeSignature() throws Exception
    {
        Node node = new Node(null);
        // greet is not declared on Node; invokeNoArg finds it on Base.
        assertEquals("hi base", ReflectionHelper.invokeNoArg(node, "greet"));
        // The String.class signature only matches accept(Object) through the supertype of the
        // parameter; invoking it with "x" gives "accepted x".
        assertEquals("accepted x", ReflectionUtility.findMethod("accept", node, new Class[]{String.class}).invoke(node, "x"));

        // hashCode is declared by neither Node nor Base, and the strict invocation against
        // Node.class throws.
        assertThrows(ReflectionException.class,
                () -> ReflectionUtility.invokeMethodStrict(Node.class, node, "hashCode", new Class[0], new Object[0]));
        // Repeating the same strict call hits the cached failure and throws a quiet exception.
        ReflectionException cached = assertThrows(ReflectionException.class,
                () -> ReflectionUtility.invokeMethodStrict(Node.class, node, "hashCode", new Class[0], new Object[0]));
        assertTrue(cached.isQuiet());
    }

    @Test
    void annotationsTypesAndInstances() throws Exception
    {
        assertTrue(ReflectionUtility.hasDeclaredAnnotation(Node.class, Tag.class.getName()));
        assertTrue(ReflectionUtility.hasAnnotationNamed(Node.class, Tag.class.getName()));
        assertFalse(ReflectionUtility.hasAnnotationNamed(Base.class, Tag.class.getName()));
        assertEquals("node", ReflectionUtility.getAnnotationAttribute(new Node(null), Tag.class.getName(), "value"));
        assertEquals("node", ReflectionUtility.getInheritedAnnotationAttribute(Node.class,
                Collections.singleton(Tag.class.getName()), "value"));

        assertTrue(ReflectionHelper.hasAncestorNamed(Node.class, Base.class.getName()));
        assertFalse(ReflectionHelper.hasAncestorNamed(Node.class, "no.Such"));
        // Runnable is an interface with no superclass, and the ancestor check still answers false
        // rather than throwing.
        assertFalse(ReflectionUtility.hasAncestorNamed(Runnable.class, "no.Such"));

        // The constructor is chosen by the given parameter types. int.class, not Integer.class,
        // matches Item(int), and 4 is autoboxed into the varargs.
        Item item = ReflectionHelper.instantiateWith(Item.class, new Class[]{int.class}, 4);
        assertEquals(4, item.size);

        StringBuilder description = new StringBuilder();
        // The description names the class and lists its methods, so both the class name and greet
        // must appear.
        ReflectionUtility.appendDescription(Base.class, description);
        assertTrue(description.toString().contains(Base.class.getName()));
        assertTrue(description.toString().contains("greet"));
    }

    @Test
    void fieldPathResolvesToTheHoldingObject() throws Exception
    {
        Node inner = new Node(null);
        // The path is walked as child then name, and the result's target is the inner Node that
        // holds name, not the root passed in.
        ReflectedField field = ReflectionUtility.resolveFieldIn(new Node(inner), Node.class, new String[]{"child", "name"});
        assertSame(inner, field.target);
        assertEquals("name", field.field.getName());
        // With a null child the path cannot be walked, and the result is null rather than an
        // exception.
        assertNull(ReflectionUtility.resolveFieldIn(new Node(null), Node.class, new String[]{"child", "name"}));
    }
}
