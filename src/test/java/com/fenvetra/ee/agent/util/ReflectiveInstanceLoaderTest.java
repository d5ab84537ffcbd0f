/*
 * Checks ReflectiveInstanceLoader. It is given a spec of a class name and a static field name
 * joined by SEPARATOR, and on each run it hands the field's value, class name and field name to a
 * binder callback. The engine proxy fills populateLoadedClasses maps through Class.forName while
 * loaded is true and leaves them unfilled when it is false. The scheduler proxy ignores every
 * call. The tests expect a null field or an unloaded class to be retried on a later run, and a
 * value to be bound once only.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ReflectiveInstanceLoaderTest
{
    static class Holder
    {
        /**
         * Static, so its value carries over between tests; each test sets it before running the
         * loader.
         */
        static Object instance;
    }

    /** what the binder was handed: value, class and field */
    private final List<List<Object>> bound = new ArrayList<List<Object>>();

    /** false while the engine is to find the class not loaded */
    private boolean loaded = true;

    /** the engine resolves the names of loaded classes */
    @SuppressWarnings("unchecked")
    private final BciConfig engine = (BciConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {BciConfig.class}, (p, m, args) -> {
                // A map keyed by class name is filled in place with the loaded classes.
                if (m.getName().equals("populateLoadedClasses"))
                {
                    Map<String, Class> classes = (Map<String, Class>) args[0];
                    for (String name : classes.keySet())
                    {
                        // While loaded is false every entry is skipped and stays as it was, so the
                        // class looks not loaded.
                        if (!loaded)
                        {
                            continue;
                        }
                        classes.put(name, Class.forName(name));
                    }
                }
                return null;
            });

    private final TimedTaskExecutor scheduler = (TimedTaskExecutor) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {TimedTaskExecutor.class}, (p, m, args) -> null);

    @Test
    void bindsTheValueOfTheFieldOnceItIsSetAndNotBefore()
    {
        ReflectiveInstanceLoader loader = new ReflectiveInstanceLoader(engine, scheduler,
                (obj, className, fieldName) -> bound.add(Arrays.asList(obj, className, fieldName)));
        loader.loadSpecs(Holder.class.getName() + ReflectiveInstanceLoader.SEPARATOR + "instance");
        // Reset here because another test may have left an object in the static field.
        Holder.instance = null;
        loader.run();
        assertEquals(Collections.emptyList(), bound);

        Holder.instance = new Object();
        loader.run();
        assertEquals(Collections.singletonList(Arrays.asList(Holder.instance, Holder.class.getName(), "instance")), bound);
        // A spec that has been bound is not bound again on later runs.
        loader.run();
        assertEquals(1, bound.size());
    }

    @Test
    void retriesASpecWhoseClassIsNotLoadedYet()
    {
        ReflectiveInstanceLoader loader = new ReflectiveInstanceLoader(engine, scheduler,
                (obj, className, fieldName) -> bound.add(Arrays.asList(obj, className, fieldName)));
        loader.loadSpecs(Holder.class.getName() + ReflectiveInstanceLoader.SEPARATOR + "instance");
        Holder.instance = new Object();
        loaded = false;
        loader.run();
        assertEquals(Collections.emptyList(), bound);

        loaded = true;
        loader.run();
        assertEquals(Collections.singletonList(Arrays.asList(Holder.instance, Holder.class.getName(), "instance")), bound);
    }
}
