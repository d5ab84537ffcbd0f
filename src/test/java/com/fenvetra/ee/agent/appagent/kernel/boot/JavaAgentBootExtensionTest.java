package com.fenvetra.ee.agent.appagent.kernel.boot;

import com.fenvetra.ee.util.logging.AgentLoggerImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JavaAgentBootExtensionTest
{
    @Test
    void dtdProviderLogsAndServesNothingWhenTheDtdCannotBeRead(@TempDir File logDir)
    {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        JavaAgentBootExtension extension = new JavaAgentBootExtension();
        extension.defineAsDTDProvider(logDir, new AgentLoggerImpl("dtd", new PrintStream(log, true)));

        // the DTD file name is a blank hidden string: the provider opens the log directory itself
        assertNull(extension.getDTDInputStream());
        assertTrue(log.toString().contains("ERROR"));
        assertTrue(log.toString().contains(logDir.getPath()));
    }
}
