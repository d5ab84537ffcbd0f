package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import com.fenvetra.ee.agent.appagent.IAgentClassLoader;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.AgentClassLoaders;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassFileReader;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassInfoProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MetaDataStats;
import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.agent.util.CacheEvictionPolicy;
import com.fenvetra.ee.agent.util.ControlFlags;
import com.fenvetra.ee.agent.util.ReferenceMapBuilder;
import com.fenvetra.ee.agent.util.TimedCache;
import com.fenvetra.ee.agent.util.reflect.ClassLoaderUtils;
import com.fenvetra.ee.agent.util.reflect.FieldAccessor;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.util.SystemProperties;
import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap;
import com.fenvetra.ee.util.collections.ReferenceMap;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.string.StringHelper;
import org.apache.log4j.Logger;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of ClassMetaData, kept per class loader. Each cache is limited to
 * {@link #maxCacheSize} entries.
 * 
 * A static {@link #getInstance(BciConfig)} method provides lazy access to a single instance
 * for the agent. 
 *
 */
public class ClassInfoCache implements ScheduledTask, CacheEvictionPolicy<String, ClassMetaData>, ClassInfoProvider 
{

	private static final int DEFAULT_CAPACITY       = 20;
	/** 2 minutes, in milliseconds. */
	private static final long DEFAULT_TIMEOUT_MS    = 120000; 
	/** Once/minute. */
	private static final long PURGE_PERIOD_SECONDS = 60;
	/** The name of the maximum cache size property, used as a key into System properties. */
	private static final String maxCacheSizeProperty;
	
	private volatile Method defineClassMethod;
	private volatile Method findLoadedClassMethod;
	private volatile Method resolveClassMethod;
	private volatile ClassLoader agentLoader;
	
	/** Cumulative duration in ms spent creating ClassMetaData while tracing. */
	private volatile long totalTimeMs;
	
	/** Number of ClassMetaData created while tracing. */
	private volatile int traceCount;
	/** Number of times a class file lookup failed. */
	private volatile int missCount;
    /** Number of times a class lookup via a loader failed. */
	private volatile int loaderMissCount;
	/** Number of times a read from a loader was performed. */
	volatile int readCount;
	/** BCI config */
	private final BciConfig config;
	
	/** ClassMetaData to use for empty entries. */
	private static volatile ClassMetaData emptyMetaData;
	
	/** Map of class file readers per loader. */
	private final ReferenceMap<ClassLoader, ClassFileReader> loaderCache = new ReferenceMap<ClassLoader, ClassFileReader>();
	/** Map of cache per loader. */
	private final ReferenceMap<ClassLoader, TimedCache<String, ClassMetaData>> perLoaderCache;
	/** Fall back cache for loaderless loading. */
	private final TimedCache<String, ClassMetaData> defaultCache;

	/** Class instance */
    private static volatile ClassInfoCache instance;

    /** Set of all class names, if {@link #recording} is true. */
    private Set<String> recordedClassNames;
    /** If true, save all class names seen. */
    private boolean recording;

    /** Maps a loader to its nearest agent class loader, or to {@link #BOOT_MARKER} if there is none. */
    private ReferenceMap<ClassLoader, Object> loaderNameCache = null;
    /** Loaders whose flag field could not be read. */
    private ReferenceMap<ClassLoader, Boolean> negativeCache = null;
    /** Put into {@link #loaderNameCache} for loaders without an agent class loader above them.*/
    private static final Object BOOT_MARKER = new Object();
    /** Whether this class was loaded by the bootstrap loader. */
    private static final boolean loadedByBootstrap = ClassLoaderUtils.isBootstrapClass(ClassInfoCache.class);
    
    /** Regex patterns matched against loader class names; matching loaders are not read from. */
	private Collection<String> exclusionPatterns;
	/** Default list of classloaders that should never be instrumented. */
	private static final String[] DEFAULT_EXCLUDED_LOADERS = {descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),descrambleChars(scrambleChars("")),descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),
		descrambleChars(scrambleChars("")),
	};

	/** Acumulate all stats here. */
	private volatile MetaDataStats stats;
	
	static {
        String[] ccMsgs = new String[31];
	    ccMsgs[21] = descrambleChars(scrambleChars(""));
	    ccMsgs[25] = descrambleChars(scrambleChars(""));
	    ccMsgs[29] = descrambleChars(scrambleChars(""));
	    ccMsgs[15] = descrambleChars(scrambleChars(""));
	    ccMsgs[14] = descrambleChars(scrambleChars(""));
	    ccMsgs[6] = descrambleChars(scrambleChars(""));
	    ccMsgs[1] = descrambleChars(scrambleChars(""));
	    ccMsgs[20] = descrambleChars(scrambleChars(""));
	    ccMsgs[0] = descrambleChars(scrambleChars(""));
	    ccMsgs[12] = descrambleChars(scrambleChars(""));
	    ccMsgs[11] = descrambleChars(scrambleChars(""));
	    ccMsgs[26] = descrambleChars(scrambleChars(""));
	    ccMsgs[30] = descrambleChars(scrambleChars(""));
	    ccMsgs[10] = descrambleChars(scrambleChars(""));
	    ccMsgs[9] = descrambleChars(scrambleChars(""));
	    ccMsgs[27] = descrambleChars(scrambleChars(""));
	    ccMsgs[16] = descrambleChars(scrambleChars(""));
	    ccMsgs[24] = descrambleChars(scrambleChars(""));
	    ccMsgs[22] = descrambleChars(scrambleChars(""));
	    ccMsgs[13] = descrambleChars(scrambleChars(""));
	    ccMsgs[28] = descrambleChars(scrambleChars(""));
	    ccMsgs[17] = descrambleChars(scrambleChars(""));
	    ccMsgs[2] = descrambleChars(scrambleChars(""));
	    ccMsgs[18] = descrambleChars(scrambleChars(""));
	    ccMsgs[23] = descrambleChars(scrambleChars(""));
	    ccMsgs[19] = descrambleChars(scrambleChars(""));
	    ccMsgs[7] = descrambleChars(scrambleChars(""));
	    ccMsgs[4] = descrambleChars(scrambleChars(""));
	    ccMsgs[8] = descrambleChars(scrambleChars(""));
	    ccMsgs[5] = descrambleChars(scrambleChars(""));
	    ccMsgs[3] = descrambleChars(scrambleChars(""));
	    messages = ccMsgs;	    
		
		maxCacheSizeProperty = descrambleChars(scrambleChars(""));
	}
    
    /** String trings for logging. */
	private static final String[] messages;	
	
	/** Logger. */
	static final Logger LOG = Logger.getLogger(descrambleChars(scrambleChars("")));
	/** Maximum cache size, using value of {@link #maxCacheSizeProperty} if set */
	private static int maxCacheSize = 200;
	
	/**
	 * Internal constructor.
	 * 
	 * @param config class to call for potential disk-based requests
	 */
	private ClassInfoCache(BciConfig config) {	
		String maxSizeStr = SystemProperties.getProperty(maxCacheSizeProperty);
		if (maxSizeStr != null) {
			try {
				maxCacheSize = Integer.parseInt(maxSizeStr);
			} catch (NumberFormatException nfe) {
				LOG.warn(messages[10]+maxSizeStr+messages[8]+maxCacheSizeProperty);
			}
		}
		perLoaderCache = new ReferenceMap<ClassLoader, TimedCache<String,ClassMetaData>>(16, 
                ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.STRONG);
		defaultCache = new TimedCache<String,ClassMetaData>(maxCacheSize, DEFAULT_CAPACITY, 
				messages[9], DEFAULT_TIMEOUT_MS, this);
		this.config = config;
		loadExclusionPatterns();
		
		AgentConfigurationFacade.getScheduler().schedule(this, 
				PURGE_PERIOD_SECONDS, PURGE_PERIOD_SECONDS, AgentTimeUnit.SECONDS);
		if (LOG.isDebugEnabled()) {
			LOG.debug(messages[7]);
		}
	}
	
	/**
	 * Singleton access to ClassInfoCache shared by agent.
	 * 
	 * @param config used when the instance is created
	 * @return first created instance
	 */
	public static final ClassInfoCache getInstance(BciConfig config) {
		if (instance == null) {
			createInstance(config);
		}
		return instance;
	}
	
	    
	private static final synchronized ClassInfoCache createInstance(BciConfig config) {
		if (instance == null) {
			instance = new ClassInfoCache(config);	
		}
		return instance;
	}
	
	public static final ClassInfoCache sharedInstance() {
		return instance;
	}
	
	/**
	 * Returns the cached ClassMetaData for {@code req}. If none is cached, it is created from
	 * {@code req} and cached; if that fails, the empty ClassMetaData is cached instead.
	 * 
	 * @param req contains a means to generate ClassMetaData
	 * @return the cached ClassMetaData loaded for the supplied context
	 */
	private final ClassMetaData loadMetaData(MetaDataRequest req) {
		ClassMetaData meta = findCachedMetaData(req.getInternalName(), req.loader);
		if (meta == null) {
			long start = System.currentTimeMillis();
			meta = req.createMetaData();
			if (meta != null) {
				long duration = System.currentTimeMillis() - start;
				getStats();
				if (stats != null) {
					stats.incrementTimeToCreateMetaData(duration);
				}
				if (LOG.isTraceEnabled()) {
					totalTimeMs += duration;
					traceCount++;
					LOG.trace(messages[18]+meta.getInternalName()+
							messages[17]+Long.toString(duration)+messages[16]);
				}
				meta = cacheMetaData(meta);
				if (!ControlFlags.alternatePath) {
					return meta;
				}
			}
			// Remember the failed lookup for this name and loader
			meta = getEmptyMetaData();
			putMetaData(req.getInternalName(), req.loader, meta);
		}
		return meta;
	}
	
	/**
	 * Looks up the cache for {@code loader}, if any, creating one as needed.
	 * 
	 * @param loader potential loader
	 * @return {@link #defaultCache} for a null loader, else the cache kept for {@code loader}
	 */
	private final TimedCache<String, ClassMetaData> cacheFor(ClassLoader loader) {
		TimedCache<String, ClassMetaData> cache = null;		
		if (loader == null) {
			cache = this.defaultCache;
		} else {
			cache = this.perLoaderCache.get(loader);
			if (cache == null) {
				cache = new TimedCache<String, ClassMetaData>(maxCacheSize,
						DEFAULT_CAPACITY, loaderName(loader), DEFAULT_TIMEOUT_MS, this);
				TimedCache<String, ClassMetaData> extant = 
					this.perLoaderCache.putIfAbsent(loader, cache);
				if (extant != null) {
					cache = extant;
				}
			}
		}
		return cache;
	}
	
	/**
	 * Returns a truncated print for {@code loader}.
	 * 
	 * @param loader is called for its {@link ClassLoader#toString() toString} 
	 * @return the first 60 characters of its first line
	 */
	private static String loaderName(ClassLoader loader) {
		String loaderName = loader.toString().trim();
		String[] loaderNameSplit = loaderName.split("\n");
		if (loaderNameSplit.length > 0) {
			loaderName = loaderNameSplit[0];
		} else {
			loaderName = messages[27];
		}
		if (loaderName.length() > 60) {
			loaderName = loaderName.substring(0, 60);
		}
		return loaderName;
	}
	
	/**
	 * Seeks cached ClassMetaData for {@code loader}.
	 * 
	 * @param internalName class slash delimited class name
	 * @param loader {@code class.getClassLoader()}, or {@code getClass().getClassLoader()}
	 * @return ClassMetaData associated with the expected input parameters, or {@code null} if not
	 * found
	 */
	private final ClassMetaData findCachedMetaData(String internalName, ClassLoader loader) {
		ClassMetaData result = null;
		if (internalName.startsWith(messages[3])) {
			loader = null;
		}
		if (loader != null) {
			result = findCachedMetaData(internalName, loader.getParent());
			if (result == getEmptyMetaData()) {
				result = null; // a parent's empty entry does not end the lookup
			}
		}
		if (result == null) {
			TimedCache<String, ClassMetaData> cache = cacheFor(loader);
			if (cache != null) {
				result = cache.get(internalName);
			}
		}
		return result;		
	}
			
	/**
	 * "Non-synchronized" cache insert of {@code meta}.
	 * 
	 * @param meta non-null to cache
	 * @return {@code meta} or the value previously cached for its loader and name
	 */
	private final ClassMetaData cacheMetaData(ClassMetaData meta) {
		ClassMetaData result = meta;
		ClassMetaData extant = cacheFor(meta.getClassLoader()).putIfAbsent(meta.getInternalName(), meta);
		if (extant != null) {
			// already cached, e.g. by another thread
			result = extant;
		} // else, our cache succeeded
		return result;
	}
    
	/**
	 * Places an entry for {@code meta} in {@link #cacheFor(ClassLoader)} with {@code internalName} and {@code loader}.
	 * 
	 * @param internalName internal class name
	 * @param loader the classloader to use as a cache selector
	 * @param meta data to cache
	 * @return the previously cached meta for the parameters, or {@code meta} if none was cached
	 */
    private final ClassMetaData putMetaData(String internalName, ClassLoader loader, ClassMetaData meta) {
    	ClassMetaData result = meta;
    	TimedCache<String, ClassMetaData> cache = cacheFor(loader);
        ClassMetaData original = cache.putIfAbsent(internalName, meta);
        if (null != original)  {
        	// already cached, e.g. by another thread
        	result = original;
        } // else, our cache succeeded
        return result;
   }
	
  	/* --------------------------------
  	 * Post-construction utility methods
  	 * --------------------------------
  	 */

	public final ClassInfo getClassInfo(String internalName, ClassLoader loader) {
		return metaDataFor(internalName, loader, true);
	}
  	
	public final ClassMetaData getMetaData(String internalName, ClassLoader loader) {
		return metaDataFor(internalName, loader, true);
	}
    
	public final ClassMetaData metaDataFor(final String internalName, final ClassLoader loader, final boolean cache) {
		MetaDataRequest req;
		if (internalName.endsWith(messages[5])) {
        	req = new ArrayMetaDataRequest(internalName.substring(0, internalName.length()-2), loader, cache);
        } else {
        	req = new NamedClassMetaDataRequest(this, internalName, loader, cache);
        }
		return loadMetaData(req);		
	}
	
	public final ClassInfo fromClassNode(final Object node, final ClassLoader loader) {
		return loadMetaData(new ClassNodeMetaDataRequest((ClassNode)node, loader));
	}
	
	public final ClassMetaData fromType(Type type, ClassLoader loader) {
		if (type.getSort() == Type.OBJECT) {
			return loadMetaData(new NamedClassMetaDataRequest(this, type.getClassName(), loader));			
		} else if (type.getSort() == Type.ARRAY) {
			String descendentName = type.getClassName();
			return loadMetaData(new ArrayMetaDataRequest(descendentName.substring(0, descendentName.length()-2), loader));			
		}
		return null;
	}
	
	public final ClassMetaData fromClass(final Class<?> clasz) {
		return loadMetaData(new LoadedClassMetaDataRequest(clasz));
	}
    
	public final ClassMetaData fromClassBytes(final Class<?> clasz, final byte[] bytes) {
		return loadMetaData(new LoadedClassMetaDataRequest(clasz, bytes));
	}
    
	public final ClassMetaData fromBytes(final String fullyQualifiedName, 
			final byte[] bytes, final ClassLoader loader) {
    	return loadMetaData(new ClassBytesMetaDataRequest(fullyQualifiedName, bytes, loader));
    }
  	
	public final ClassMetaData fromDescriptor(final String fullyQualifiedName, final String superName, 
			final String[] interfaces, final int access, final Collection<MethodInfo> methods, final ClassLoader loader) {
    	return loadMetaData(new DescriptorMetaDataRequest(fullyQualifiedName, superName, interfaces, access, methods, loader));
    }
    
	/**
	 * Looks up an already loaded class by name, asking the parent loaders first.
	 * 
	 * @param internalName class slash delimited class name
	 * @param loader  the class loader to start at
	 * @return the loaded class, or null if it was not found
	 */
    private final Class<?> findLoadedClass(String internalName, ClassLoader loader) {
    	Class<?> result = null;
    	if (recordedClassNames != null) {
    		recordedClassNames.add(internalName);
    	}

    	if (internalName.startsWith(messages[3])) {
    		// these names are always looked up without a loader
    		loader = null;
    	}
    	if (loader != null) {
    		result = findLoadedClass(internalName, loader.getParent());
    	}
    	if (result == null) {
    		try {
    			if (loader != null) {
    				if (this.findLoadedClassMethod == null) {
    					this.findLoadedClassMethod = ClassLoader.class.getDeclaredMethod(messages[2], String.class);
    					this.findLoadedClassMethod.setAccessible(true);
    				}
    				result = (Class<?>) this.findLoadedClassMethod.invoke(loader, internalName);
    				if (ControlFlags.alternatePath) {
    				    result = loadClassViaConfig(internalName);
    				}
    			} else {
    				result = loadClassViaConfig(internalName);
    			}
    		} catch (Throwable t) {
                LOG.error(messages[0]+t.toString()+
                        messages[4]+internalName, t);
    		}
    	}
    	if (result == null) {
    		loaderMissCount++;
    	}
    	return result;
    }
    
    /**
     * Calls the class resolver of the BciConfig.
     * @param internalName name to lookup
     * @return the class associated with the name, or null if it could not be found
     */
    private final Class<?> loadClassViaConfig(String internalName) {
	    Class<?> result = null;
	    try {
	        result = config.getClassResolver().classForName(internalName);
	    } catch (ClassNotFoundException e) {
	        if (LOG.isTraceEnabled()) {
	            LOG.trace(e.toString()+messages[15]+internalName, e);
	        }
	    }
	    return result;
	}
    
    /**
     * Seeks the class file of {@code internalName} from the parents of {@code loader} first,
     * then from {@code loader} itself if {@link #shouldInstrument(ClassLoader)} allows it.
     * 
     * @param internalName fully qualified class name, using slashes for package separators
     * @param loader loader who should know about this resource
     * @return the class file found, or {@code null} if none was found
     */
	final ClassFileSource findClassBytes(String internalName, ClassLoader loader) {
    	ClassFileSource result = null;
    	// these names are always read from the bootstrap resources
    	if (internalName.startsWith(messages[26])) {
    		loader = null;
    	}
    	if (loader != null) {
    		result = findClassBytes(internalName, loader.getParent());
    	}
    	if (result == null) {
    		if (loader != null) {
		    	if (shouldInstrument(loader)) {
		    		ClassFileReader cache = getLoaderCache(loader);
		    		long start = System.currentTimeMillis();
		    		InputStream classStream = cache.openClassFile(internalName);
		    		if (classStream != null) {
		    			result = new ClassFileSource(loader, classStream);
		    			readCount++;
		    			if (getStats() != null) {
		    				stats.incrementTimeToReadClassFiles(System.currentTimeMillis() - start);
		    			}
		    		}
		    		if (ControlFlags.alternatePath) {
		    		    result = findBootstrapResource(internalName);
    		    	}
		    	}
		    	
    		} else {
    			// no loader: read from the bootstrap resources
    			result = findBootstrapResource(internalName);
    		}
    	}	
		if (result == null) {
			missCount++;
		}
		
    	return result;
    }
	
	private ClassFileReader getLoaderCache(ClassLoader loader) {
		ClassFileReader loaderCache = this.loaderCache.get(loader);
		if (loaderCache == null) {
			loaderCache = new ClassFileReader(loader, LOG);
			ClassFileReader extant = this.loaderCache.putIfAbsent(loader, loaderCache);
			if (extant != null) {
				loaderCache = extant;
			}
		}
		return loaderCache;
	}
    
	/**
	 * Reads {@code internalName} as a bootstrap resource of the agent class loader, if that
	 * loader is an {@link IAgentClassLoader agent classloader}.
	 * 
	 * @param internalName fully qualified class name, using slashes for package separators
	 * @return the class file found, or {@code null} if none was found
	 */
	private final ClassFileSource findBootstrapResource(String internalName) {
		ClassFileSource result = null;
		try {
			ClassLoader javaagentClassLoader = null;
			if (loadedByBootstrap) {
			    javaagentClassLoader = JavaAgentBootExtension.getInstance().getJavaAgentClassLoader();
			} else {
			    javaagentClassLoader = this.getClass().getClassLoader();
			}
			if (javaagentClassLoader instanceof IAgentClassLoader) {
			    IAgentClassLoader iAgentClassLoader = (IAgentClassLoader)javaagentClassLoader;
				InputStream stream = iAgentClassLoader.getBootstrapResource(internalName);
				if (stream != null) {
					result = new ClassFileSource(null, stream);
					readCount++;
				}					
			}
		} catch (Throwable t) {
		    LOG.error(messages[0]+t.toString()+
                    messages[1]+internalName);
	        LOG.error(t);
		}
		return result;
	}

	public void run() {
		long start = System.currentTimeMillis();
		perLoaderCache.purgeStaleEntries();
		if (getStats() != null) {
			stats.incrementTimeToPurgeMetaData(System.currentTimeMillis()-start);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(messages[24]+Integer.toString(traceCount));
			LOG.debug(messages[22]+Integer.toString(readCount));
            LOG.debug(messages[23]+Integer.toString(loaderMissCount));
			LOG.debug(messages[21]+Integer.toString(missCount));
			LOG.debug(messages[20]+Long.toString(totalTimeMs));
			LOG.debug(messages[25]);
			LOG.debug(defaultCache.toString());
			for (TimedCache<String, ClassMetaData> cacheEntry : perLoaderCache.values()) {
				LOG.debug(cacheEntry);
				if (ControlFlags.alternatePath) break;
			}
		}
	}

	/**
	 * Specifies whether a cached entry may be removed.
	 * 
	 * @param key a JVM type name
	 * @param value byte code and byte code containing classes
	 * @return {@code !value.isInstrumentable()}
	 */
	public boolean canEvict(String key, ClassMetaData value) {
		return !value.isInstrumentable();
	}

	/**
	 * Specified as to whether or not class names should be saved to another set.
	 * 
	 * @param recording true sets a new set into place if none is set yet
	 */
    public void setRecording(boolean recording) {
        this.recording = recording;
        if (!recording) {
            // flush old entries
            recordedClassNames = null;
            if (!ControlFlags.alternatePath) {
                return;
            }
        }
        if (recordedClassNames == null) {
            recordedClassNames = ConcurrentHashMap.newKeySet();
        }
    }
    
    /**
     * Recorded class names.
     * 
     * @return recorded class names if {@link #setRecording(boolean)} was called with {@code true}
     */
    public Set<String> getRecordedClassNames() {
        Set<String> result = null;
        if (recordedClassNames != null) {
            result = new HashSet<String>(recordedClassNames);
        }
        return result;
    }
    
    /**
     * Returns whether class files may be read from {@code loader}. When the config enables
     * it, loaders that are {@link #isExcluded(ClassLoader) excluded} are skipped. Loaders whose
     * class name matches one of {@link #exclusionPatterns} are skipped as well.
     * 
     * @param loader of interest for eventual instrumentation
     * @return true if {@code loader} may be read from
     */
    private boolean shouldInstrument(ClassLoader loader) {
    	boolean shouldInstrument = true;
    	if (config.isLoaderExclusionEnabled()) {
    		shouldInstrument = !isExcluded(loader);
    		if (!shouldInstrument) {
    			if (LOG.isDebugEnabled()) {
    				LOG.debug(messages[13]+loader.toString()+
    						messages[14]);
    			}
    		}
    	} 
	    if (shouldInstrument) {
    		String loaderClassName = loader.getClass().getName();
    		for (final String pat : exclusionPatterns) {
		    	if (loaderClassName.matches(pat)) {
		    		shouldInstrument = false;
		    		break;
		    	}
		    	if (ControlFlags.alternatePath) break;
	    	}
	    }
    	return shouldInstrument;
    }
    
    /**
     * Finds the agent loader, starting at {@code loader} and going up through its parents.
     * 
     * @param loader initial loader to start the parent searching at
     * @return the first loader whose class is an agent class loader, or null if there is none
     */
    private static ClassLoader findAgentClassLoader(ClassLoader loader) {
    	ClassLoader result = null;
    	if (loader != null) {
    		if (AgentClassLoaders.isAgentClassLoader(loader.getClass())) {
    			result = loader;
    		} else {
    			result = findAgentClassLoader(loader.getParent());
    		}
    	}
    	return result;
    }

    /**
     * Looks up the agent loader of {@code loader} in {@link #loaderNameCache}, finding and caching
     * it if needed, and checks it with {@link #readLoaderFlag(ClassLoader)}.
     * @param loader the loader to check
     * @return true if an agent loader was found and its flag is set, false otherwise
     */
    public boolean isExcluded(ClassLoader loader) {
    	boolean result = false;
    	if (loader != null) {
    		if (this.loaderNameCache == null) {
    			getLoaderNameCache();
    		}
    		Object agentLoaderName = this.loaderNameCache.get(loader);
    		if (agentLoaderName == null) {
    			agentLoaderName = findAgentClassLoader(loader);
    			if (agentLoaderName == null) {
    				agentLoaderName = BOOT_MARKER;
    			}
    			this.loaderNameCache.put(loader, agentLoaderName);
    		}
    		if (agentLoaderName != BOOT_MARKER) {
    			result = readLoaderFlag((ClassLoader)agentLoaderName);
    		}
    	}
    	return result;
    }
    
    /**
     * Lazy init. last chance access to {@link #loaderNameCache}.
     * @return this.loaderNameCache, after setting if neded
     */
    private synchronized ReferenceMap<ClassLoader, Object> getLoaderNameCache() {
    	if (loaderNameCache == null) {
    		loaderNameCache = new ReferenceMapBuilder<ClassLoader, Object>().withReferenceType(ConcurrentReferenceHashMap.ReferenceType.WEAK
    				).withOwner(messages[12]).withName(messages[19]).build();
    	}
    	return loaderNameCache;
    }
     
    /**
     * Reads a Boolean field of {@code loader} by reflection. {@link #negativeCache} keeps the
     * loaders for which this failed, so that they are not looked up again.
     * @param loader the loader to check
     * @return the Boolean value of the field, or {@code false} if it is missing or null
     */
    public boolean readLoaderFlag(ClassLoader loader) {
    	boolean result = false;
    	ReferenceMap<ClassLoader, Boolean> localNegativeCache = getNegativeCache();
    	Boolean negative = localNegativeCache.get(loader);
    	if (negative == null || !negative) {
			try {
				Boolean delegate = (Boolean)
					FieldAccessor.getFieldValueFrom(loader.getClass(), loader, messages[29], true);
				if (delegate != null) {
					result = delegate;
				}
			} catch (ReflectionException e) {
				LOG.error(e.toString()+messages[28]+loader.toString(), e);
				localNegativeCache.put(loader, Boolean.TRUE);
			}
    	}
		return result;
    }
    
    /**
     * Lazy init. last chance access to {@link #negativeCache}.
     * @return this.negativeCache, after setting if neded
     */
    private synchronized ReferenceMap<ClassLoader, Boolean> getNegativeCache() {
		if (negativeCache == null) {
			negativeCache = new ReferenceMapBuilder<ClassLoader, Boolean>().withOwner(messages[12]).withName(
					messages[11]).build();
		}
		return negativeCache;
	}

    /**
     * Returns the global configuration.
     * 
     * @return init param value BciConfig
     */
	public BciConfig getConfig() {
		return config;
	}
	
	/**
	 * @return sets {@link #emptyMetaData}, if null
	 */
	private static ClassMetaData getEmptyMetaData() {
		if (emptyMetaData == null) {
			emptyMetaData = new ClassMetaData("", messages[30], 
					    new String[0], 0, null, null);
			emptyMetaData.setEmpty(true);
		}
		return emptyMetaData;
	}
	
	/**
	 * Loads the exclusion patterns from the configured property into exclusionPatterns,
	 * falling back to DEFAULT_EXCLUDED_LOADERS if it yields none.
	 */
	private void loadExclusionPatterns() {
    	this.exclusionPatterns = new ArrayList<String>();
    	String regexForExcludedToInstrument = SystemProperties.getProperty(messages[6]);
    	if(!StringHelper.isNullOrEmpty(regexForExcludedToInstrument))    	
    	{
    		List<String> exclusionPatternsFromPropertyRegexList = StringHelper.splitToList(regexForExcludedToInstrument);
    		this.exclusionPatterns.addAll(exclusionPatternsFromPropertyRegexList);
    	}
    	
    	if(this.exclusionPatterns.size() == 0 )
    	{
	    	for (final String pat : DEFAULT_EXCLUDED_LOADERS) {
	    		this.exclusionPatterns.add(pat);
				if (ControlFlags.alternatePath) break;
	    	}
    	}
	}

	/**
	 * Returns or lazy loads and returns this.stats.
	 * 
	 * @return {@link #stats}, set if need be
	 */
	private MetaDataStats getStats() {
		if (this.stats == null) {
			this.stats = config.getStats();
		}
		return this.stats;
	}
	
	/** Looks up a loaded class through the given cache. */
	static Class<?> lookupLoadedClass(ClassInfoCache cache, String internalName, ClassLoader loader) {
		return cache.findLoadedClass(internalName, loader);
	}

	private static char[] scrambleChars(String name) {
	    char[] result = name.toCharArray();
	    if (result.length == 1) {
	        result[0] = (char) (result[0] ^ (char)26);
	    }
	    return result;
	}
	
	private static String descrambleChars(char[] unscrambled) {
	    int len = unscrambled.length;
	    for (int i = 0; i < len; i++) {
	        int key;
	        switch (i % 5) {
	        case 0: key = (char) 51; break;
	        case 1: key = (char) 35; break;
	        case 2: key = (char) 15; break;
	        case 3: key = (char) 22; break;
	        default: key = (char) 26; break;
	        }
	        unscrambled[i] = (char) (unscrambled[i] ^ key);
	    }
	    return new String(unscrambled).intern();
	}
    
}
