package com.fenvetra.ee.agent.appagent.kernel.classloader;

import com.fenvetra.ee.agent.appagent.AgentEntryPoint;
import com.fenvetra.ee.agent.appagent.IAgentClassLoader;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IAgentBootLogger;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.SysOutAgentBootLogger;
import com.fenvetra.ee.util.SystemProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.text.Collator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class AgentClassLoader extends URLClassLoader implements IAgentClassLoader {

	// key used to decode the string constants; declared first so it is set before they are decoded
	private final static int KEY_LENGTH = 5;

	private final static int[] KEY = new int[]{
		69,  93,  86,  38, 125
	};

	// logger
	protected static IAgentBootLogger bootLogger = new SysOutAgentBootLogger();

	/** Package prefixes of the classes to preload into this classLoader. */
	private final static String[] excludedPrefixes = {
		toStr(toCharArrayXor("")),
		toStr(toCharArrayXor("")),
		toStr(toCharArrayXor("")),
		toStr(toCharArrayXor("")),
		toStr(toCharArrayXor(""))};

	/** The name of the preload list file. */
	private static String preLoadListFileName = toStr(toCharArrayXor(""));
	
	// non-kernel marker
	public static final String asm501Marker = toStr(toCharArrayXor(""));
	// kernel marker
	public static final String legacyAsmMarker = toStr(toCharArrayXor(""));
	// excluded marker
	public static final String excludedMarker = toStr(toCharArrayXor(""));
	
	/** flag set to true while classes are being preloaded from the agent jars */ 
	private volatile boolean preLoading;

	/**
	 * Map of class names to the defined classes.
	 */
	private Map<String, Class<?>> preLoadedClasses;

	/**
	 * Lock for this class loader.
	 */
	private final Lock lock;

	/** Bootstrap class lookup method of ClassLoader, initialized on-demand. */
	private volatile Method findBootstrapClassMethod;

	private volatile Method getBootstrapResourceMethod;

	/** set to true if the bootstrap class lookup method cannot be found */
	private volatile boolean findBootstrapMethodUnavailable;

	/** bootstrap class loader read from a ClassLoader field, initialized on-demand */
	private volatile ClassLoader bootstrapLoader;

	/** set to true if the bootstrap class loader cannot be found */
	private volatile boolean bootstrapLoaderUnavailable;

	private volatile boolean bootstrapResourceUnavailable;

	/** cache directory to look for the pre-load list */
	private final String cacheDirectory;

	/**
	 * Set of names of classes that should be loaded via the bootstrap
	 * classloader.
	 */
	private Set<String> preLoadedClassNames;

	/** Fallback static class lookup method, initialized on-demand. */
	private volatile Method fallbackFindClassMethod;

	/** set to true if the fallback class lookup method cannot be found */
	private volatile boolean fallbackUnavailable;

	// class name patterns indicating that we should try to load the classes with the parent
	private static String[] classLoadPatterns = null;
	
	/**
	 * Generated classes waiting to be defined, keyed by class name.
	 */
	private final Map<String, GeneratedClassEntry> generatedClasses;
	
	/**
	 * A record of what we have defined. This is a safeguard against transformations that infinitely
	 * recurse.
	 */
	private final ConcurrentHashMap<String, Class<?>> definedClasses;
	
	private volatile Method secureDefineClassMethod;
	private static final Class<?> placeholderClass = AgentClassLoader.class;
	
	private volatile boolean preMainCheckFailed;
	private final static String testClassLoadsProperty = toStr(toCharArrayXor(""));
	private volatile boolean testForClassLoadsInTransform;
	private final ThreadLocal<Integer> transformDepth = new ThreadLocal<Integer>();
	
	// in the constructor, we construct a new ClassLoader and specify urls that will be used to load classes.
	protected AgentClassLoader(URL[] urls, ClassLoader parent, String cacheDirectory) {
		super(urls, parent != null ? parent : findDefaultParentLoader());
		this.cacheDirectory = cacheDirectory;
		this.lock = new ReentrantLock();
		this.generatedClasses = new ConcurrentHashMap<String, GeneratedClassEntry>();
		this.definedClasses = new ConcurrentHashMap<String, Class<?>>();
		this.testForClassLoadsInTransform = readTestClassLoadsProperty();
	}

	private static ClassLoader findDefaultParentLoader() {
		ClassLoader parent = ClassLoader.getSystemClassLoader().getParent();
		if (parent != null) {
			ClassLoader next = parent.getParent();
			while (next != null) {
				parent = next;
				next = next.getParent();
			}
		}
		return parent;
	}

	protected AgentClassLoader(URL[] urls, String cacheDirectory) {
		super(urls, null);
		this.cacheDirectory = cacheDirectory;
		this.lock = new ReentrantLock();
		this.generatedClasses = new ConcurrentHashMap<String, GeneratedClassEntry>();
		this.definedClasses = new ConcurrentHashMap<String, Class<?>>();
		this.testForClassLoadsInTransform = readTestClassLoadsProperty();
	}
	
	private boolean readTestClassLoadsProperty() {
		boolean result = true;
		String resultStr = SystemProperties.getProperty(testClassLoadsProperty);
		if (resultStr != null) {
			result = Boolean.parseBoolean(resultStr);
		}
		return result;		
	}

	/**
	 * Loads the class, taking the agent lock only if the current thread doesn't already hold
	 * the monitor of this class loader.<p>
	 * 
	 * See {@link AgentClassLoader#acquireLockIfNotHeld()}, {@link AgentClassLoader#releaseLockIfAcquired(boolean)}
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {

		// forbid loading classes during transformation
		if (testForClassLoadsInTransform && isTransformingOnCurrentThread()) {
			bootLogger.warn(toStr(toCharArrayXor("")) + name + toStr(toCharArrayXor("")));
			throw new ClassNotFoundException(String.format(toStr(toCharArrayXor("")), name));
		}
		
		// note that in pre-load mode, actual data won't be loaded from the preloaded class cache
		Class<?> c = null;
		if (!preLoading && preLoadedClasses != null) {
			// we're in a known state; we can depend on preLoadedClasses not mutating around us !
			c = loadClassFromFilter(name, resolve);
		}
		if (c == null) {
			// fast hit to the defined classes, which may contain the class
			c = definedClasses.get(name.replace('.', '/'));
			if (c != null && c != placeholderClass) {
				return c;
			}
			boolean acquired = acquireLockIfNotHeld();
			try {
				c = loadClassInternal(name, resolve);
			} finally {
				releaseLockIfAcquired(acquired);
			}
		}
		return c;
	}
	
	private Class<?> loadClassFromFilter(String name, boolean resolve) throws ClassNotFoundException {
		Class<?> c = null;
		boolean restrict = name.startsWith(toStr(toCharArrayXor("")))
			|| (preLoadedClassNames != null && preLoadedClassNames.contains(name));
		if (restrict) {
			// these classes go to the bootstrap class loader
			c = findBootstrapClassWithReflection(name);
			if (c == null) {
				throw new ClassNotFoundException(toStr(toCharArrayXor("")) + name);
			}
		}
		// if it starts with agent boot package name, load from the map of preloaded classes
		else if (name.startsWith(toStr(toCharArrayXor(""))))
		{
			c = preLoadedClasses.get(name);
		}
		
		if (c != null && resolve) {
			this.resolveClass(c);
		}
		return c;
	}
	
	protected abstract Class<?> loadClassInternal(final String name, final boolean resolve) throws ClassNotFoundException;

	protected Class<?> loadClassWithParentFallback(final String name, final boolean resolve) throws ClassNotFoundException {
		Class<?> c = this.findLoadedClass(name);

		// Try to load class directly
		if (c == null) {

			// without a parent, these classes are loaded through the bootstrap lookup
			if (name.startsWith(toStr(toCharArrayXor(""))) && getParent() == null) {
				c = loadClassFromParent(name);
			} else if (matchesClassLoadPattern(name)) {
				// try to load from parent first if configured to load with parent first
				try {
					c = loadClassFromParent(name);
				} catch (final ClassNotFoundException e) {
					c = findClass(name);
				}
			} else {
				try {
					c = findClass(name);
				} catch (final ClassNotFoundException e) {
					try {
						// check generated classes after failure to find the class
						c = defineGeneratedClassByName(name);
						if (c == null) {
							// try to load from parent if could not define from generated classes
							c = loadClassFromParent(name);
						}
					} catch (final ClassNotFoundException f) {
						throw e;
					}
				}
			}
		}

		if (resolve) {
			this.resolveClass(c);
		}
		return c;
	}

	private Class<?> loadClassFromParent(String name) throws ClassNotFoundException {
		Class<?> c;
		if (getParent() != null) {
			c = getParent().loadClass(name);
		} else {
			c = findBootstrapClassWithReflection(name);
		}
		return c;
	}

	/**
	 * Looks a class up in the bootstrap class loader through reflection, falling back to a
	 * static lookup method or to the bootstrap class loader object.
	 * 
	 * @return the class found
	 */
	public Class<?> findBootstrapClassWithReflection(String className) throws ClassNotFoundException {
		Class<?> c = null;
		try {
			if (findBootstrapClassMethod == null && !findBootstrapMethodUnavailable) {
				Method m = null; 
				try {
					m = ClassLoader.class.getDeclaredMethod(toStr(toCharArrayXor("")), new Class[]
						{ String.class });
				} catch (NoSuchMethodException e1) {
					try {
						m = ClassLoader.class.getDeclaredMethod(toStr(toCharArrayXor("")), new Class[] { String.class });
					} catch (NoSuchMethodException e2) {
						findBootstrapMethodUnavailable = true;
						if (!tryInitFallbackFindClass()) {
							findBootstrapLoader();
						}
					}
				}
				if (m != null) {
					m.setAccessible(true);
					findBootstrapClassMethod = m;
				}
			}
			if (findBootstrapClassMethod != null) {
				c = (Class<?>) findBootstrapClassMethod.invoke(this, className);
			} else if (fallbackFindClassMethod != null) {
				c = (Class<?>) fallbackFindClassMethod.invoke(null, className);
			} else {
				if (bootstrapLoader == null) {
					throw new ClassNotFoundException(toStr(toCharArrayXor("")) + className + toStr(toCharArrayXor("")));
				}
				c = bootstrapLoader.loadClass(className);
			}
		} catch (ClassNotFoundException cnfe) {
			// do not capture ClassNotFoundException as a problem
			throw cnfe;
		} catch (InvocationTargetException ite) {
			// do not capture ClassNotFoundException as a problem
			Throwable cause = ite.getCause();
			if (cause instanceof ClassNotFoundException) {
				throw (ClassNotFoundException) cause;
			}
			throw new ClassNotFoundException(toStr(toCharArrayXor("")) + className, cause);
		} catch (Throwable t) {
			throw new ClassNotFoundException(toStr(toCharArrayXor("")) + className, t);
		}
		return c;
	}

	/**
	 * Loads the bootstrap ClassLoader object.
	 * 
	 * @return null if this could not be found
	 */
	private final ClassLoader findBootstrapLoader() {
		if (bootstrapLoader == null && !bootstrapLoaderUnavailable) {
			for (String fieldName : bootstrapFieldNames()) {
				try {
					Field f = ClassLoader.class.getDeclaredField(fieldName);
					f.setAccessible(true);
					bootstrapLoader = (ClassLoader)f.get(null);
					break;
				} catch (Throwable e) {
					e = (e instanceof InvocationTargetException) ? ((InvocationTargetException) e).getCause() : e;
					if (e instanceof NoSuchFieldException) {
						// expected, just try the next one on the list
						continue;
					} else {
						bootLogger.warn(toStr(toCharArrayXor("")) + e.toString() + toStr(toCharArrayXor("")) + fieldName, e);
						// something else went wrong, record the failure
						break;
					}
				}
			}
		}
		if (bootstrapLoader == null) {
			bootLogger.warn(toStr(toCharArrayXor("")));
			bootstrapLoaderUnavailable = true;
		}
		return bootstrapLoader;
	}

	/**
	 * Names of the ClassLoader fields that may hold the bootstrap loader.
	 *
	 * @return an array of all possible names that we should search for the bootstrapClassLoader object,
	 *         where empty means no names and order is the order to try them.
	 */
	protected abstract String[] bootstrapFieldNames();
	
	public InputStream getBootstrapResource(String name) throws Throwable {
		InputStream is = null;
		if (getBootstrapResourceMethod == null && !bootstrapResourceUnavailable) {
			try {
				getBootstrapResourceMethod = ClassLoader.class.getDeclaredMethod(toStr(toCharArrayXor("")), new Class[] { String.class });
				getBootstrapResourceMethod.setAccessible(true);
			} catch (NoSuchMethodException e) {
				bootstrapResourceUnavailable = true;
				// setup so we can try bootstrapClassLoader fallback
				findBootstrapLoader();
			}

		}
		if (getBootstrapResourceMethod != null) {
			URL url = (URL)getBootstrapResourceMethod.invoke(null, name);
			if (url != null) {
				is = url.openStream();
			}
		} else if (bootstrapLoader != null) {
			is = bootstrapLoader.getResourceAsStream(name);
		}
		return is;
	}

	public boolean tryToLock() {
		return lock.tryLock();
	}

	public void releaseLock() {
		lock.unlock();
	}

	
	public static AgentClassLoader getAgentClassLoader(URL[] urls, ClassLoader parent, String cacheDirectory) {	
		AgentClassLoader acl = null;
		String version = SystemProperties.getProperty(toStr(toCharArrayXor("")));
		Collator col = Collator.getInstance();
		if (version != null && col.compare(version, toStr(toCharArrayXor(""))) >= 0) {
			acl = new PrimaryAgentClassLoader(urls, parent, cacheDirectory);
		} else {
			acl = new SecondaryAgentClassLoader(urls, parent, cacheDirectory);
		}
		return acl;
	}
	
	
	public static AgentClassLoader getAgentClassLoader(URL[] urls, String cacheDirectory) {	
		AgentClassLoader acl = null;
		String version = SystemProperties.getProperty(toStr(toCharArrayXor("")));
		Collator col = Collator.getInstance();
		if (version != null && col.compare(version, toStr(toCharArrayXor(""))) >= 0) {
			acl = new PrimaryAgentClassLoader(urls, cacheDirectory);
		} else {
			acl = new SecondaryAgentClassLoader(urls, cacheDirectory);
		}
		return acl;
	}

	/**
	 * Only acquires the lock if we have to, i.e. the current thread doesn't already hold
	 * the monitor of this ClassLoader.
	 * 
	 * @return true iff we acquired the lock
	 */
	protected boolean acquireLockIfNotHeld() {
		boolean acquired = false;
		if (!Thread.holdsLock(this)) {
			lock.lock();
			acquired = true;
		}
		return acquired;
	}

	/**
	 * Releases the lock only if we acquired it before
	 */
	protected void releaseLockIfAcquired(boolean acquired) {
		if (acquired) {
			lock.unlock();
		}
	}

	public void preLoadAgentClasses() {
		preLoading = true;
		try {
			URL[] urls = getURLs();
			preLoadedClasses = new HashMap<String, Class<?>>();
			for (URL url : urls) {
				scanUrlForClasses(url);
			}
			
			// read the names of classes to load via the bootstrap class loader
			loadPreLoadList();
		} catch (Exception e) {
			bootLogger.warn(toStr(toCharArrayXor("")) + e.toString() + toStr(toCharArrayXor("")), e);
		} finally {
			preLoading = false;
		}
	}

	private final void scanUrlForClasses(URL url) throws IOException {
		File file = new File(url.getFile());
		if (!file.getName().endsWith(toStr(toCharArrayXor("")))
				&& !file.getName().endsWith(toStr(toCharArrayXor("")))) {
			return;
		}
		ZipFile zipFile = new ZipFile(file);
		try {
			Enumeration<?> entries = zipFile.entries();
			
			while (entries.hasMoreElements()) {
				defineAgentClassFromEntry(zipFile, (ZipEntry) entries.nextElement(), url);
			}
		} finally {
			zipFile.close();
		}
	}

	private final void defineAgentClassFromEntry(ZipFile zipFile, ZipEntry entry, URL url) throws IOException { 
		String className = entryToClassName(entry);
		if (className == null) {
			return;
		}
		
		// NOTE: w.r.t. enhanced host agent to run in kernel or non-kernel mode,
		// we need to avoid considering these 3 types of classes for preloading
		if (className.contains(legacyAsmMarker) && !AgentEntryPoint.useASM501) {
			// file >= ASM 501 (kernel) and the current one is < ASM 5.0.1 (non-kernel)
			// skip/ignore the former jar
			return;
		}
		if (className.contains(asm501Marker) && AgentEntryPoint.useASM501) {
			// file < ASM 501 (non-kernel) and the current one is >= ASM 5.0.1 (kernel)
			// skip/ignore the former jar
			return;
		}

		// classes carrying the excluded marker are never preloaded
		if (className.contains(excludedMarker)) {
			return;
		}
		
		// skip classes that have been loaded already
		if (this.findLoadedClass(className) != null) {
			return;
		}
		
		// see if the class name matches any excluded prefixes
		boolean classMatches = false;
		for (String excludedPrefix : excludedPrefixes) {
			if (className.startsWith(excludedPrefix)) {
				classMatches = true;
				break;
			}
		}

		if (classMatches && preLoadedClasses.get(className) == null) {

			byte[] buffer = readEntryBytes(entry, zipFile);
			CodeSource codeSource = new CodeSource(url, (Certificate[]) null);
			try {
				Class<?> defined = this.defineClass(className, buffer, 0, buffer.length, codeSource);
				preLoadedClasses.put(className, defined);
			} catch (Exception ex) {
				bootLogger.warn(toStr(toCharArrayXor("")) + ex.toString() + toStr(toCharArrayXor("")) + className, ex);
			}
		}
	}

	/**
	 * @return class name of a .class entry, e.g. com/example/MyClass.class -> com.example.MyClass;
	 *         null for other entries
	 */
	private static final String entryToClassName(final ZipEntry entry) {
		String className = entry.getName();
		// check if it ends with .class, return fully qualified class name
		if (className.endsWith(toStr(toCharArrayXor("")))) {
			// trim the .class suffix
			className = className.substring(0, className.length() - 6);
			// replace /'s with .'s
			className = className.replace('/', '.');
			return className;
		}
		return null;
	}

	private static byte[] readEntryBytes(ZipEntry entry, ZipFile zipFile) throws IOException {
		InputStream in = null;
		BufferedOutputStream dest = null;
		BufferedInputStream buffer = null;
		try {
			in = zipFile.getInputStream(entry);
			buffer = new BufferedInputStream(in);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			dest = new BufferedOutputStream(byteArrayOutputStream);
			int count;
			while (true) {
				count = buffer.available();
				if (count == 0) {
					break;
				}
				byte data[] = new byte[count];
				int bytesRead = buffer.read(data);
				if (bytesRead < 0)
					break;
				dest.write(data, 0, bytesRead);
			}

			dest.close();
			dest = null;
			return byteArrayOutputStream.toByteArray();
		} finally {
			if (buffer != null) {
				buffer.close();
			}
			if (dest != null) {
				dest.close();
			}
		}
	}

	private void loadPreLoadList() {
		if (cacheDirectory != null) {
			File cacheDirectoryFile = new File(cacheDirectory);
			if (cacheDirectoryFile.exists() && cacheDirectoryFile.isDirectory()) {
				File preLoadList = new File(cacheDirectoryFile, preLoadListFileName);
				if (preLoadList.exists() && !preLoadList.isDirectory()) {
					preLoadedClassNames = new HashSet<String>();
					ZipFile zipFile = null;
					try {
						try {
							zipFile = new ZipFile(preLoadList);
							Enumeration<?> entries = zipFile.entries();
							while (entries.hasMoreElements()) {
								String className = entryToClassName((ZipEntry) entries.nextElement());
								if (className == null) {
									continue;
								}
								preLoadedClassNames.add(className);
							}
						} finally {
							if (zipFile != null) {
								zipFile.close();
							}
						}
					} catch (IOException e) {
						bootLogger.warn(toStr(toCharArrayXor("")) + e.toString() + toStr(toCharArrayXor("")), e);
						e.printStackTrace(System.err);
					}
				}
			}
		}
		if (preLoadedClassNames == null) {
			// log that the file was not found, note though that this is not an error
			bootLogger.warn(toStr(toCharArrayXor("")) + preLoadListFileName + toStr(toCharArrayXor("")));
		}
	}

	private boolean tryInitFallbackFindClass() {
		boolean success = false;
		if (!fallbackUnavailable) {
			try {
				// load the holder class through the superclass implementation
				Class<?> fallbackClassLoader = super.loadClass(toStr(toCharArrayXor("")), true);
				fallbackFindClassMethod = fallbackClassLoader.getDeclaredMethod(toStr(toCharArrayXor("")), new Class[] { String.class });
				fallbackFindClassMethod.setAccessible(true);
				success = true;
			} catch (Exception e) {
				fallbackUnavailable = true;
			}
		}
		return success;
	}
	
	/**
	 * Sets the boot logger used by all agent class loaders.
	 *
	 * @param logger  the boot logger to use
	 */
	public void setLogger(IAgentBootLogger logger) {
		bootLogger = logger;
	}

	/**
	 * Sets list of class patterns that should go to the parent classloader.
	 *
	 * @param patterns list of class name patterns to load from parent classloader
	 */
	public static void setClassLoadPatterns(String[] patterns) {
		AgentClassLoader.classLoadPatterns = patterns;
	}

	private static boolean matchesClassLoadPattern(String className) {
		boolean match = false;
		if (classLoadPatterns != null) {
			for (String pattern : classLoadPatterns) {
				if (className.matches(pattern)) {
					match = true;
					break;
				}
			}
		}
		return match;
	}
	
	public void defineGeneratedClass(String className, byte[] buffer, ProtectionDomain domain) {
		// normalize class name like jvm does
		className = className.replace('/', '.');
		this.generatedClasses.put(className, new GeneratedClassEntry(buffer, domain));
	}

	private Class<?> defineGeneratedClassByName(String className) {
		Class<?> clazz = null;
		// normalize class name like jvm does
		GeneratedClassEntry ge = this.generatedClasses.remove(className.replace('/', '.'));
		if (ge != null) {
			clazz = this.defineClass(className, ge.getBytes(), 0, ge.getBytes().length, ge.getDomain());
		}
		return clazz;
	}
	
	public void addURLToClassPath(URL url) {
		addURL(url);
	}
	
	/**
	 * For the given name of an implemented interface, reads its class bytes from this loader's
	 * resources and defines it in the parent class loader, at most once per name.
	 * 
	 * @return true iff an interface was defined
	 */
	public boolean defineImplementedInterface(String interfaceName) {
		boolean result = false;
		interfaceName = interfaceName.replace('.', '/');
		try {
			// requires us to have a parent
			if (getParent() == null) {
				return result;  // false
			}
			if (definedClasses.putIfAbsent(interfaceName, placeholderClass) != null) {
				return result; // false, something recursed for this already
			}
			ClassLoader previousCtxLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(this);
			try {
				InputStream input = this.getResourceAsStream(interfaceName + toStr(toCharArrayXor("")));
				if(input != null) {
					byte[] classBytes = readStreamFully(input);
					if (secureDefineClassMethod == null) {
						secureDefineClassMethod = getSecureDefineClassMethod();
					}
					Class defined = (Class) secureDefineClassMethod
						.invoke(getParent(), interfaceName.replace('/', '.'), classBytes, 0, classBytes.length, null);
					resolveClass(defined);
					definedClasses.put(interfaceName, defined);
					result = true;
				}
			} finally {
				Thread.currentThread().setContextClassLoader(previousCtxLoader);
			}
		} catch (Throwable t) {
			bootLogger.warn(String.format(toStr(toCharArrayXor("")), interfaceName, t), t);
		}
		return result;
	}

	private byte[] readStreamFully(InputStream input) throws IOException {
		BufferedInputStream bufferedInput = new BufferedInputStream(input);
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		try {
			int count = 0;
			do {
				count = bufferedInput.available();
				if (count > 0) {
					byte data [] = new byte[count];
					int bytesRead = bufferedInput.read(data);
					if (bytesRead >= 0) {
						byteOutput.write(data, 0, bytesRead);
						continue;
					}
					break;	
				}				
			} while (count > 0);
		} finally {
			bufferedInput.close();
			byteOutput.close();
		}
		return byteOutput.toByteArray();
	}
	
	private Method getSecureDefineClassMethod() throws NoSuchMethodException {
		Method m;
		m = SecureClassLoader.class.getDeclaredMethod(
			toStr(toCharArrayXor("")), new Class[] {
				String.class,
				byte[].class,
				Integer.TYPE,
				Integer.TYPE,
				CodeSource.class });
		m.setAccessible(true);
		return m;
	}

	/**
	 * @return the class loader the interface was defined in, or null if we have not defined it
	 */
	public ClassLoader getClassLoaderDynamicallyDefinedIn(String interfaceName) {
		ClassLoader result = null;
		Class clazz = definedClasses.get(interfaceName.replace('.', '/'));
		if (clazz != null && clazz != placeholderClass) {
			result = clazz.getClassLoader();
		}
		return result;
	}
	
	private boolean isTransformingOnCurrentThread() {
		boolean transforming = false;
		if (!checkInPreMain()) {
			Integer curDepth = transformDepth.get();
			if (curDepth != null) {
				transforming = curDepth > 0;
			}
		}
		return transforming;
	}


	public void setTransformOnCurrentThread(boolean value) {
		Integer curDepth = transformDepth.get();
		if (curDepth == null) {
			if (value) {
				transformDepth.set(1);
			}
			// can't decrement what we don't have
			return;
		}
		if (value) {
			transformDepth.set(curDepth + 1);
		} else {
			transformDepth.set(curDepth - 1);
		}		
	}

	private boolean checkInPreMain() {
		boolean result = false;
		if (!preMainCheckFailed) {
			try {
				result = AgentEntryPoint.isInPreMain();
			} catch (Throwable t) {
				preMainCheckFailed = true;
				t.printStackTrace(System.err);
			}
		}
		// if premain check failed, safe assumption is we aren't in premain
		return result;
	}

	public boolean isTestForClassLoadsInTransform() {
		return testForClassLoadsInTransform;
	}

	public void setTestForClassLoadsInTransform(boolean value) {
		this.testForClassLoadsInTransform = value;
	}
	
	private static char[] toCharArrayXor(String inStr) {
		char[] chars = inStr.toCharArray();
		if (chars.length == 1){
			chars[0] ^= 125;
		}
		return chars;
	}
	
	private static String toStr(char[] toDecode){
		for (int i = 0, len = toDecode.length; i < len; i += 1){
			toDecode[i] = (char) (toDecode[i] ^ KEY[i % KEY_LENGTH]);
		}
		return new String(toDecode).intern();
	}

}
