package org.telnerio.box;

/**
 * Kind of a named thing in a box. The ordinal is kept in memory only (never in a dump), but the
 * order must not change while a storage is alive.
 */
public enum Entity {
	ONTOLOGY, TYPE, ONTCLASS, ONTOBJECT, TPROPERTY, OPROPERTY
}
