/*
 * Runs the call-site template over two methods of one class to show that it asks the engine's
 * policy once per method and marks as transformed only the methods the policy accepts. For an
 * accepted method it fills template arguments from the hotspot directory and from the engine's
 * runtime index provider. A proxy logger records the name of every call made on it, so the test
 * can see when the template logs.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot;

import com.fenvetra.ee.agent.appagent.boot.hotspot.HotspotDirectory;
import com.fenvetra.ee.agent.appagent.services.bciengine.BytecodeEngine;
import com.fenvetra.ee.agent.appagent.services.bciengine.InstrumentedClassInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.MethodInliningContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.InlineTemplate;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.TemplateMethod;
import com.fenvetra.ee.agent.util.LogStore;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HotspotCallSiteTemplateTest
{
    /**
     * an engine whose policy times the methods named "timed"
     */
    private static final BytecodeEngine ENGINE = new BytecodeEngine()
    {
        public InlineTemplate.TransformSettings getTransformSettings()
        {
            return () -> false;
        }

        public InlineTemplate.TransformationPolicy getTransformationPolicy()
        {
            // The policy ignores the loader, class and descriptor, so a method named "timed" in
            // any class is accepted.
            return (loader, attributes, rules, target, className, methodName, descriptor) -> methodName.equals("timed");
        }

        public InlineTemplate.RuntimeIndexProvider getRuntimeIndexProvider()
        {
            // A fixed 7 keeps the provider's value apart from the index the hotspot directory
            // hands out.
            return () -> 7;
        }
    };

    @Test
    void choosesTheMethodsThePolicyTimesAndFillsInTheirIndexes()
    {
        final List<String> logged = new ArrayList<String>();
        // The handler returns null for every call, which is fine for void logging methods; only
        // the method name is kept, not its arguments.
        LogStore logger = (LogStore) Proxy.newProxyInstance(LogStore.class.getClassLoader(),
                new Class<?>[] {LogStore.class}, (proxy, m, args) -> {
                    logged.add(m.getName());
                    return null;
                });
        HotspotCallSiteTemplate template = new HotspotCallSiteTemplate(ENGINE);
        MethodInliningContext context = new MethodInliningContext(Collections.emptySet(), null);
        InstrumentedClassInfo classInfo = new InstrumentedClassInfo(null, 0);

        template.prepareMethod("a/Site", "timed", "()V", 0, context, classInfo, logger);
        assertTrue(template.isTransformed());
        // prepareMethod got the slash form "a/Site", yet the first entry argument equals the
        // directory's index for the dotted "a.Site", so the template converts the name before it
        // looks it up.
        assertEquals(HotspotDirectory.getHotspotMethodIndex("a.Site", "timed"),
                template.resolveTemplateArgument(0, null, TemplateMethod.MethodType.methodEntry, Type.INT_TYPE));
        // The second entry argument and the first normal-exit argument both come from the index
        // provider, so both are 7.
        assertEquals(7, template.resolveTemplateArgument(1, null, TemplateMethod.MethodType.methodEntry, Type.INT_TYPE));
        assertEquals(7, template.resolveTemplateArgument(0, null, TemplateMethod.MethodType.normalMethodExit, Type.INT_TYPE));
        // A normal exit has no second argument here, so the template answers null.
        assertNull(template.resolveTemplateArgument(1, null, TemplateMethod.MethodType.normalMethodExit, Type.INT_TYPE));
        // Accepting a method writes nothing to the logger.
        assertTrue(logged.isEmpty());

        // the next method of the class is not timed
        template.prepareMethod("a/Site", "other", "()V", 0, context, classInfo, logger);
        // Each prepareMethod call sets the flag anew, so the earlier accepted method does not
        // carry over to this one.
        assertFalse(template.isTransformed());
        // Rejecting a method makes exactly one call, to log.
        assertEquals(Collections.singletonList("log"), logged);
    }
}
