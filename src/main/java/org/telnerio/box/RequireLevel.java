package org.telnerio.box;

/**
 * How an ontology came to be required: named in require() itself (DIRECT), or pulled in by
 * another required ontology (INDIRECT). Its name is the value of the
 * http://telnerio.org/#required annotation.
 */
public enum RequireLevel {
	DIRECT, INDIRECT
}
