/*
 * Constructor takes a local context and keeps no state.
 */
package org.telnerio.libretto.function;

import org.telnerio.libretto.LocalContext;

public class Trigger 
{
	public Trigger(LocalContext lc)
	{
	}
}
