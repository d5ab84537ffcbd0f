package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentPathProvider;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.ConfigException;
import com.fenvetra.ee.util.XmlDocumentWriter;
import com.fenvetra.ee.util.XmlUtil;
import com.fenvetra.ee.util.string.StringUtils;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The MonitorConfigStore maintains a map of key/value pairs that are used by particular services as a store to merge values in a map with those defined in the configuration file.
 * In addition, this class provides utility methods to generate the configuration file.
 *
 */
public class MonitorConfigStore {

    public final static String fileName = decode("");

	private static final Logger logger = Logger.getLogger(decode("")); //$NON-NLS-1$

	private final ConcurrentMap<String, MonitorHandler> handlers = new ConcurrentHashMap<String, MonitorHandler>();
	private final ConcurrentMap<String, Set<String>> valuesByKey = new ConcurrentHashMap<String, Set<String>>();

	private volatile AgentPathProvider pathProvider;

	public MonitorConfigStore() {
	}

	public void initialize(AgentPathProvider pathProvider) {
		boolean shortCircuit = AgentFlags.shortCircuit;
		this.pathProvider = pathProvider;
		try {
			for (Map.Entry<String, String> entry : readConfigEntries().entrySet()) {
				String key = entry.getKey();
				Set<String> values = StringUtils.toSet(entry.getValue());
				MonitorHandler h = getHandler(key);
				if (h != null) {
					h.applyValues(key, values);
				}
				valuesByKey.put(key, new CopyOnWriteArraySet<String>(values));
				if (shortCircuit) {
					break;
				}
			}
		} catch (Exception e) {
			logger.info(string(4), e);
		}
		if (logger.isDebugEnabled())
			logger.debug(string(3));
	}

	public void register(String key, MonitorHandler handler) {
		handlers.put(key, handler);
		if (logger.isDebugEnabled()) {
			logger.debug(string(2) + handler + string(1) + key + ""); //$NON-NLS-1$
		}
	}

	/**
	 * Dispatch a single value into the monitor service specified by key.
	 * @param key key to the monitor service
	 * @param value value to be dispatched to the monitor service
	 * @return true if the key exists in the table and successfully dispatched value, false otherwise
	 */
	public boolean dispatchValue(String key, String value) {
		MonitorHandler h = handlers.get(key);
		if (h != null) {
			h.applyValues(key, Collections.singleton(value));
			return true;
		}

		return false;
	}

	/**
	 * Checks whether value exists or not for key
	 * @param key key to the monitor service
	 * @param value value to be dispatched to the monitor service
	 * @return true if the key exists in the table and value exists, false otherwise
	 */
	public boolean containsValue(String key, String value) {
		Set<String> set = valuesByKey.get(key);
		if (set == null) {
			return false;
		}
		return set.contains(value);
	}

	/**
	 * Adds entry to the local store
	 * @param key key to the monitor service
	 * @param value value to be dispatched to the monitor service
	 */
	public void addEntry(String key, String value) {
		if (!valuesByKey.containsKey(key)) {
			valuesByKey.putIfAbsent(key, new CopyOnWriteArraySet<String>());
		}

		valuesByKey.get(key).add(value);
	}

	MonitorHandler getHandler(String key) {
		return handlers.get(key);
	}

	Map<String, String> readConfigEntries() throws IOException, SAXException, ParserConfigurationException {
		File file = getConfigFile();
		if (!file.exists()) {
			if (logger.isDebugEnabled())
				logger.debug(string(16) + file + string(18)); //$NON-NLS-1$
			return Collections.emptyMap();
		}
		logger.info(string(17) + file.getCanonicalPath() + ""); //$NON-NLS-1$
		Map<String, String> map = Collections.emptyMap();
		Document doc = XmlUtil.parseFile(file);
		Node root = doc.getDocumentElement();
		Element entryList = XmlUtil.getChildElement(root, string(7));
		if (entryList != null) {
			map = XmlUtil.getAttributeMapFromChildren(entryList, string(8));
		}
		if (logger.isDebugEnabled()) {
			logger.debug(string(15) + map + string(19) + file.getCanonicalPath() + ""); //$NON-NLS-1$
		}
		return map;
	}

	public void saveConfigFile() throws ParserConfigurationException, ConfigException {
		boolean shortCircuit = AgentFlags.shortCircuit;
		File file = getConfigFile();
		if (!file.getParentFile().exists()) {
			logger.info(string(10) + file.getParentFile() + string(12) + file);
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(string(5) + valuesByKey + string(6) + file + ""); //$NON-NLS-1$
		}
		XmlDocumentWriter writer = new XmlDocumentWriter();
		Document doc = writer.getDocument();
		Element root = doc.createElement(string(14));
		doc.appendChild(root);
		Element entries = doc.createElement(string(7));
		root.appendChild(entries);
		for (String key : valuesByKey.keySet()) {
			Set<String> values = valuesByKey.get(key);
			Map<String, String> attributeMap = new HashMap<String, String>();
			attributeMap.put(string(9), key);
			attributeMap.put(string(13), StringUtils.joinCollection(values));
			writer.addChildElement(entries, string(8), attributeMap);
			if (shortCircuit) {
				break;
			}
		}
		Element docElement = writer.getDocument().getDocumentElement();
		//Saves the XML to the give in file
		XmlDocumentWriter.writeToFile(docElement, file);

		if (logger.isDebugEnabled())
			logger.debug(string(11) + valuesByKey + string(6) + file + ""); //$NON-NLS-1$
	}

	File getConfigFile() {
		boolean shortCircuit = AgentFlags.shortCircuit;
		String path = pathProvider.getRootDirectory() + File.separator + string(0)
				+ File.separator + pathProvider.getSubDirectoryName() + File.separator
				+ fileName;
		File file = new File(path);
		if (AgentFlags.flag) {
			AgentFlags.shortCircuit = !shortCircuit;
		}
		return file;
	}

    // One-character strings get an extra XOR with 0x33 before decoding
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if(c.length==1)
            c[0] ^= 0x33;
        return c;
    }
    
    private static String xorDecode(char[] encoded) {
        char[] decoded = new char[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = (char) (encoded[i] ^ getKeyForIndex(i));
        }
        return new String(decoded).intern();
    }
    
    private static short getKeyForIndex(int index) {
        switch(index % 5) {
            case 0: return (short) 0x72;
            case 1: return (short) 0x31;
            case 2: return (short) 0x1e;
            case 3: return (short) 0x4a;
            case 4: return (short) 0x33;
            default: return (short) 0x33;
        }
    }

    private static String string(int index) {
        return strings[index];
    }
    
    private static final String[] strings = new String[] {
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    };
    
    // Decodes an embedded string
    private static String decode(String s) {
        return xorDecode(toXorChars(s));
    }
}
