/*
 * Takes requests for instrumentation by Class objects, by class names, or by two sets of BciTarget
 * with a retransform flag, each request naming the RegistrationCallback it comes from;
 * addTransformer takes a standard ClassFileTransformer.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.RegistrationCallback;
import com.fenvetra.ee.agent.appagent.services.bciengine.RegistrationException;

import java.lang.instrument.ClassFileTransformer;
import java.util.Set;

public interface InstrumentationEngine
{
    boolean instrumentClasses(RegistrationCallback instrumentationSource, Class<?>... classes) throws RegistrationException;

    boolean instrumentClassNames(RegistrationCallback instrumentationSource, String... classNames) throws RegistrationException;

    boolean instrument(RegistrationCallback instrumentationSource, Set<BciTarget> bciTargets, Set<BciTarget> bciTargets1, boolean retransform) throws RegistrationException;

    void addTransformer(ClassFileTransformer classFileTransformer);
}
