package org.telnerio.box;

/**
 * Every constant here is a compile-time constant, so callers inline its value; changing one
 * requires recompiling all code that reads it.
 */
public interface Box {
	/**
	 * The other URIs repeat this prefix as separate literals rather than building on it, so
	 * editing TELNERIO_URI alone leaves them unchanged.
	 */
	public static final String TELNERIO_URI       = "http://telnerio.org/";
	public static final String STRING_TYPE       = "http://telnerio.org/#string";
	public static final String INT_TYPE          = "http://telnerio.org/#int";
	public static final String LONG_TYPE         = "http://telnerio.org/#long";
	public static final String BOOLEAN_TYPE      = "http://telnerio.org/#boolean";
	public static final String FLOAT_TYPE        = "http://telnerio.org/#float";
	public static final String DOUBLE_TYPE       = "http://telnerio.org/#double";
	public static final String DATE_TYPE         = "http://telnerio.org/#date";
	public static final String DMAP_STRING_TYPE  = "http://telnerio.org/#dmapString";
	public static final String DMAP_BINARY_TYPE  = "http://telnerio.org/#dmapBinary";
	public final static String VALUE_TYPE        = "http://telnerio.org/#value";
	public final static String EXPR_TYPE         = "http://telnerio.org/#expr";
	public final static String FUNC_TYPE         = "http://telnerio.org/#function";
	public final static String ONTOLOGY_TYPE     = "http://telnerio.org/#ontology";
	public final static String TYPE_TYPE         = "http://telnerio.org/#type";
	public final static String CLASS_TYPE        = "http://telnerio.org/#class";
	public final static String OBJECT_TYPE       = "http://telnerio.org/#object";
	public final static String TPROPERTY_TYPE    = "http://telnerio.org/#tproperty";
	public final static String OPROPERTY_TYPE    = "http://telnerio.org/#oproperty";
	public final static String MIN_CARD          = "http://telnerio.org/#mincard";
	public final static String MAX_CARD          = "http://telnerio.org/#maxcard";
	/**
	 * Unlike the other constants, this one ends with a hyphen, so it reads as a prefix to be
	 * completed rather than a full identifier.
	 */
	public final static String LEGACY_NAME       = "http://telnerio.org/#legacy-name-";
	public final static String REQUIRED          = "http://telnerio.org/#required";
	/**
	 * Deprecated, yet still part of the interface; removing it breaks any code that references it.
	 */
	@Deprecated
	public final static String TEMP_CLASS		 = "http://telnerio.org/#Temporary";

	/** Module name used for objects which are not part of any ontology */
	public final static String LWO_ONTOLOGY      = "|";
	/** Object used for synchronization */
	public final static String LOCK_OBJECT		 = "http://telnerio.org/#Lock";

	/**
	 * Prepares {@link BoxWorker} for writable operation.
	 * User controls transaction by itself and has to: {@link BoxWorker#commit()} and {@link BoxWorker#close()}.
	 * 
	 * @return {@link BoxWorker}
	 * @see #workAutocommit()
	 */
	public BoxWorker work();

	/**
	 * Prepares {@link BoxWorker} for readonly operation.
	 * User control transaction by itself and has to: {@link BoxWorker#close()}.
	 * 
	 * @return {@link BoxWorker}
	 */
	public BoxWorker workRO();

	/**
	 * Prepares {@link BoxWorker} for writable operation.
	 * Transaction is automatically commited when user invoke {@link BoxWorker#close()}.
	 * 
	 * @return {@link BoxWorker}
	 * @see {@link #work()}
	 */
	public BoxWorker workAutocommit();

	/**
	 * Method should be called before application shutdown.
	 */
	public void close();

	/**
	 * Returns {@link BoxListenerManager} associated with {@link Box}.
	 * 
	 * @return {@link BoxListenerManager}
	 */
	public BoxListenerManager getListenerManager();

	/**
	 * Obtains {@link BoxWorker}, runs client's {@link BoxClient#process(BoxWorker)}, 
	 * commits transaction and closes {@link BoxWorker}.
	 * 
	 * If {@link BoxClient#process(BoxWorker)} throws an exception, then method rollbacks
	 * the transaction and closes {@link BoxWorker}.
	 */
	public <T> T client(final BoxClient<T> client);

	/**
	 * Obtains {@link BoxWorker}, runs client's {@link BoxClient#process(BoxWorker)},
	 * closes {@link BoxWorker}.
	 * 
	 * If {@link BoxClient#process(BoxWorker)} throws an exception, then method closes {@link BoxWorker}.
	 */
	public <T> T clientRO(final BoxClient<T> client);
}
