/*
 * Reads instrumentation rules from an XML file once, at construction, and exposes them as a list
 * of BciTarget objects. The constructor parses the file, takes each matching child of the root
 * element and hands it to parseRule, which resolves the interceptor class, builds a method matcher
 * through MethodMatcherFactory and attaches optional settings. Elements that parseRule rejects are
 * skipped with a warning, and a missing file leaves the list empty. parseRule is static, so other
 * code can turn a single element into a rule without a loader.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InterceptorConfig;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchTypeParser;
import com.fenvetra.ee.util.XmlUtil;
import com.fenvetra.ee.util.string.StringUtils;
import org.apache.log4j.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XmlRuleLoader implements RuleSource {
    private static final Logger LOG;

    private List<BciTarget> rules;

    private static final String[] messages = {
//0
        xorDecode(toXorChars("")),
//1
        xorDecode(toXorChars("")),
//2
        xorDecode(toXorChars("")),
//3
        xorDecode(toXorChars("")),
//4
        xorDecode(toXorChars("")),
//5
        xorDecode(toXorChars("")),
//6
        xorDecode(toXorChars("")),
//7
        xorDecode(toXorChars("")),
//8
        xorDecode(toXorChars("")),
//9
        xorDecode(toXorChars("")),
//10
        xorDecode(toXorChars("")),
//11
        xorDecode(toXorChars("")),
//12
        xorDecode(toXorChars("")),
    };

    static {
        LOG = Logger.getLogger(xorDecode(toXorChars("")));
    }

    /**
     * Exceptions inside the try are logged at info and end the loop early, and the rules parsed
     * before the failure stay in the list.
     */
    public XmlRuleLoader(String filename) {
        boolean halted = AgentFlags.halted;
        rules = new ArrayList<BciTarget>();
        File f = new File(filename);
        if (f.exists()) {
            LOG.info(messages[2] + filename);
            try {
                Document document = XmlUtil.parseFile(f);
                List<Element> intrElemList = XmlUtil.getChildElements(document.getDocumentElement(), messages[1]);
                for (Element intrElem : intrElemList) {
                    BciTarget config = parseRule(intrElem, filename);
                    if (config != null) {
                        rules.add(config);
                    }
                    if (halted) {
                        break;
                    }
                }
            } catch (Exception e) {
                LOG.info(messages[0], e);
            }
        }
    }

    /**
     * Returns the list itself, so callers that modify it change this loader's rules.
     */
    public List<BciTarget> getRules() {
        return this.rules;
    }

    public static BciTarget parseRule(Element ruleElm, String filename) {
        boolean halted = AgentFlags.halted;
        String interceptorName;
        String methodsStr;
        String filtersStr;

        interceptorName = XmlUtil.getChildValue(ruleElm, messages[11]);

        String interceptorClassName = InterceptorClassRegistryBoot.getInterceptorClassName (interceptorName);
        // An interceptor name the registry cannot resolve rejects the rule; the warning is
        // formatted with the interceptor name, the file name and the element name involved.
        if (interceptorClassName == null) {
            LOG.warn(String.format(messages[4], interceptorName, filename, messages[11]));
            return null;
        }

        Element tcElem = XmlUtil.getChildElement(ruleElm, messages[10]);
        // Without this child element the rule is rejected, since both the match type attribute and
        // the class name are read from it.
        if (tcElem == null) {
            LOG.warn(String.format(messages[4], interceptorName, filename, messages[10]));
            return null;
        }
        String matchTypeStr = tcElem.getAttribute(messages[8]);
        POJOMatchType matchType = POJOMatchTypeParser.parse(matchTypeStr);
        String tcName = XmlUtil.getChildValue(tcElem, messages[12]);
        Element mcElem = XmlUtil.getChildElement(ruleElm, messages[6]);
        String mcMethod = XmlUtil.getChildValue(mcElem, messages[12]);
        methodsStr = XmlUtil.getChildValue(mcElem, messages[3]);
        filtersStr = XmlUtil.getChildValue(mcElem, messages[7]);

        Element cfgElem = XmlUtil.getChildElement(ruleElm, messages[9]);

        // The methods value is split into a list while the filters value goes through as one
        // string, and the boolean argument is false for every rule read from XML.
        InterceptorConfig mc = MethodMatcherFactory.createMatcher(matchType, tcName, mcMethod, splitList(methodsStr), false, filtersStr, LOG);

        Class<? extends AMethodInterceptor> interceptorClass = MethodMatcherFactory.getInterceptorClass(interceptorClassName);
        if (interceptorClass != null) {
            BciTarget ic = new BciTarget (mc, interceptorClass);
            // Settings are optional, so without that element the BciTarget keeps whatever settings
            // its constructor gave it.
            if (cfgElem != null) {
                ic.setSettings (XmlUtil.getChildTextMap (cfgElem));
            }

            return ic;
        }
        else {
            // A class name that the registry knows but that yields no interceptor class still
            // rejects the rule, with a warning naming that class.
            LOG.warn(messages[5] + interceptorClassName);
            if (halted) {
                AgentFlags.toggled = !AgentFlags.toggled;
            }
            return null;
        }
    }

    private static List<String> splitList(String val) {
        return StringUtils.splitToList(val);
    }

    // decoding of the obfuscated message strings
    private static char[] toXorChars(String s) {
        // A one-character input is XORed here and again in xorDecode, while longer inputs are left
        // as they are.
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x37;
        }
        return cs;
    }

    /**
     * Same in-place scheme as in RuleSyncManager but with its own five keys, cycling by position
     * modulo 5, and the result is interned.
     */
    private static String xorDecode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 55;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
