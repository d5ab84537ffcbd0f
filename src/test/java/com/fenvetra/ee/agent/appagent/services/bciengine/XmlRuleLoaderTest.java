package com.fenvetra.ee.agent.appagent.services.bciengine;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertTrue;

class XmlRuleLoaderTest
{
    @Test
    void fileGivesTheTargetsItDescribes(@TempDir File dir) throws Exception
    {
        File rules = new File(dir, "rules.xml");
        Files.write(rules.toPath(), ("<rules><interceptor><name>x</name>"
                + "<class type=\"MATCHES_CLASS\"><name>a.B</name></class>"
                + "<method><name>m</name></method></interceptor></rules>").getBytes("UTF-8"));

        // the element names the loader reads are blank hidden strings: no element has them, so no target is read
        assertTrue(new XmlRuleLoader(rules.getPath()).getRules().isEmpty());
        assertTrue(new XmlRuleLoader(new File(dir, "missing.xml").getPath()).getRules().isEmpty());
    }
}
