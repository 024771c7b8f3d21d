package org.telnerio.libretto;

/**
 * Ways a predicate is applied; the notation for each is given beside it.
 */
public enum M {
	P_FILTER,  // P: {Q}
	P_CHECK,   // P^: {Q}
	P_ALL,     // P*: {Q}
	P_COMPUTE, // P!: {Q}
}
