/*
 * Measures how much memory an object graph takes. sizeOf walks depth-first from a root through
 * instance reference fields and object-array slots. It admits each further object once, and only
 * if the class filter allows its class, and adds up their shallow sizes. A shallow size comes from
 * Instrumentation when one was given, or else from field offsets and array layout read through
 * Unsafe, rounded up to whole 8-byte units. The monitor and the calculator type are kept for
 * callers; sizeOf reads neither.
 */
package com.fenvetra.util.memory;

import com.fenvetra.ee.util.logging.AgentLogger;
import sun.misc.Unsafe;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Holds the memory calculator of the chosen type and the {@link MemoryMonitor} its sizes go to.
 * The size of an object is the JVM's ({@link Instrumentation#getObjectSize}), or, without instrumentation,
 * the end of its last field (or array element) rounded up to 8 bytes.
 */
public class MemoryCalculatorHolder
{
    /**
     * Looked up once at class initialization; if the lookup fails, the class can't initialize at
     * all, with or without instrumentation.
     */
    private static final Unsafe unsafe = findUnsafe();

    private final Instrumentation instrumentation;
    private final ClassFilter classFilter;
    private final MemoryMonitor monitor = new MemoryMonitor();
    /**
     * Volatile, so a type set by one thread is seen by others without locking.
     */
    private volatile MemoryCalculatorFactory.CalculatorType calculatorType;

    /**
     * @param instrumentation the JVM's instrumentation, or null
     */
    public MemoryCalculatorHolder(Instrumentation instrumentation, AgentLogger logger,
                                  MemoryCalculatorFactory.CalculatorType calculatorType)
    {
        this.instrumentation = instrumentation;
        this.classFilter = new ClassFilter(logger);
        this.calculatorType = calculatorType;
    }

    public MemoryMonitor getMonitor()
    {
        return monitor;
    }

    public void setCalculatorType(MemoryCalculatorFactory.CalculatorType calculatorType)
    {
        this.calculatorType = calculatorType;
    }

    /**
     * @return the deep size of the object: its own and that of each object it reaches through instance
     * fields and array elements, counted once; objects of classes the class filter does not allow are left out
     */
    public long sizeOf(Object root)
    {
        // Keyed by identity, not equals, so two equal but distinct objects are both counted. A
        // cycle such as a to b to a ends, because each object enters seen only once.
        Map<Object, Object> seen = new IdentityHashMap<Object, Object>();
        Deque<Object> pending = new ArrayDeque<Object>();
        // The root never goes through the class filter, so it is always counted; a null root makes
        // push throw NullPointerException.
        seen.put(root, root);
        pending.push(root);
        long total = 0;
        // Uses a stack instead of recursion, so a long chain, such as a big linked list, can't
        // overflow the thread's stack.
        while (!pending.isEmpty())
        {
            Object o = pending.pop();
            total += shallowSize(o);
            Class<?> c = o.getClass();
            if (c.isArray())
            {
                // Primitive elements are part of the array's shallow size and reference nothing.
                if (!c.getComponentType().isPrimitive())
                {
                    // Any array of a reference type, such as String[], can be cast to Object[].
                    for (Object element : (Object[]) o)
                    {
                        follow(element, seen, pending);
                    }
                }
                continue;
            }
            // getDeclaredFields lists only one class's own fields, so the walk climbs the
            // superclasses to reach inherited private fields too.
            for (Class<?> k = c; k != null; k = k.getSuperclass())
            {
                for (Field f : k.getDeclaredFields())
                {
                    if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive())
                    {
                        follow(read(o, f), seen, pending);
                    }
                }
            }
        }
        return total;
    }

    private void follow(Object o, Map<Object, Object> seen, Deque<Object> pending)
    {
        if (o != null && !seen.containsKey(o) && classFilter.isAllowed(o.getClass()))
        {
            // Marked when discovered, not when popped, so an object reached twice before its turn
            // is still pushed once.
            seen.put(o, o);
            pending.push(o);
        }
    }

    private static Object read(Object o, Field f)
    {
        try
        {
            // Reads the reference at the field's offset directly, with no access check.
            return unsafe.getObject(o, unsafe.objectFieldOffset(f));
        }
        catch (RuntimeException e)
        {
            // a field of a hidden class or a record: only reflection reads it
            try
            {
                f.setAccessible(true);
                return f.get(o);
            }
            catch (RuntimeException | IllegalAccessException e2)
            {
                // A field that neither way can read counts as null, so whatever it references is
                // left out.
                return null;
            }
        }
    }

    private long shallowSize(Object o)
    {
        if (instrumentation != null)
        {
            // Uses the JVM's own figure, and the Unsafe layout code below is then never reached.
            return instrumentation.getObjectSize(o);
        }
        Class<?> c = o.getClass();
        long end;
        if (c.isArray())
        {
            // With a base offset of 16 and a scale of 4, for example, an int[10] ends at 56.
            end = unsafe.arrayBaseOffset(c) + (long) Array.getLength(o) * unsafe.arrayIndexScale(c);
        }
        else
        {
            // A non-array object ends no earlier than this. Each instance field, declared anywhere
            // up the hierarchy, can push the end to its offset plus its width.
            end = unsafe.arrayBaseOffset(Object[].class) - 4;
            for (Class<?> k = c; k != null; k = k.getSuperclass())
            {
                for (Field f : k.getDeclaredFields())
                {
                    if (!Modifier.isStatic(f.getModifiers()))
                    {
                        // An int at offset 12 moves the end to 16, and a long at 16 then moves it
                        // to 24.
                        end = Math.max(end, offset(f) + width(f.getType()));
                    }
                }
            }
        }
        // Rounds up to a multiple of 8: an end of 13 gives 16, and an end of 16 stays 16.
        return (end + 7) / 8 * 8;
    }

    private static long offset(Field f)
    {
        try
        {
            return unsafe.objectFieldOffset(f);
        }
        catch (RuntimeException e)
        {
            // A field whose offset can't be read is measured from 0, so it raises the end only if
            // its width alone exceeds the end found so far.
            return 0;
        }
    }

    private static int width(Class<?> type)
    {
        if (type == long.class || type == double.class)
        {
            return 8;
        }
        if (type == int.class || type == float.class)
        {
            return 4;
        }
        if (type == short.class || type == char.class)
        {
            return 2;
        }
        if (type == byte.class || type == boolean.class)
        {
            return 1;
        }
        // A reference field takes the width of one Object[] slot, so it follows the running JVM's
        // reference size.
        return unsafe.arrayIndexScale(Object[].class);
    }

    private static Unsafe findUnsafe()
    {
        try
        {
            // Unsafe's single instance sits in this private static field, which get(null) reads
            // because the field is static.
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (Unsafe) f.get(null);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
