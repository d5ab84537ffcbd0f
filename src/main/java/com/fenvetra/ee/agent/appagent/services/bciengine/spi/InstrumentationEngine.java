package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.InstrumentationSource;
import com.fenvetra.ee.agent.appagent.services.bciengine.RegistrationException;

import java.lang.instrument.ClassFileTransformer;
import java.util.Set;

public interface InstrumentationEngine
{
    void instrumentClasses(InstrumentationSource instrumentationSource, Class<?>... classes) throws RegistrationException;

    void instrumentClassNames(InstrumentationSource instrumentationSource, String... classNames) throws RegistrationException;

    void instrument(InstrumentationSource instrumentationSource, Set<BciTarget> bciTargets, Set<BciTarget> bciTargets1, boolean retransform) throws RegistrationException;

    void addTransformer(ClassFileTransformer classFileTransformer);
}
