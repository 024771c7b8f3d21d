package org.telnerio.libretto;

/**
 * How a property is applied; each symbol is shown beside its value.
 */
public enum T {
	COLLECTION_WISE,  // "-" property
	ELEMENT_WISE,     // "|" property
	STATIC,           // "!" property
}
