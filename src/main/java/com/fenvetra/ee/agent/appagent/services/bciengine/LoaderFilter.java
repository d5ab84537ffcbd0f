/*
 * Tests a loader against the engine's include and exclude name sets, which are read fresh on each
 * call.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.util.Set;

/**
 * Selects class loaders by the class names that the engine's include and exclude settings list.
 */
public class LoaderFilter
{
    private final BciEngine engine;

    LoaderFilter(BciEngine engine)
    {
        this.engine = engine;
    }

    /**
     * Compares the exact runtime class name of the loader, so a subclass of a listed loader is not
     * matched; a missing set matches nothing, and the loader must not be null.
     */
    public boolean matches(ClassLoader loader)
    {
        Set<String> names = engine.getIncludeNames();
        return names != null && names.contains(loader.getClass().getName());
    }

    public boolean ignores(ClassLoader loader)
    {
        Set<String> names = engine.getExcludeNames();
        return names != null && names.contains(loader.getClass().getName());
    }
}
