package org.telnerio.libretto;

import com.teacode.reflect.Instance;

/**
 * Recognizes exceptions that are to be passed through,
 * e.g. play.mvc.results.Result.
 */
public class ExceptionPass {
	
	private static final Instance verifier;
	
	static {
		// The class is named by a string, so there is no compile-time link to Play.
		verifier = new Instance(new String[]{"play.mvc.results.Result"});
	}

	/**
	 * Checks whether the exception is to be passed through.
	 * 
	 * @param e exception
	 * @return boolean value
	 */
	public static boolean isPassed(Throwable e){
		return verifier.isInstance(e);
	}
}
