/*
 * Snapshot of file name, line and column, printed as "[file, line:col]", "[line:col]" for an empty
 * name, or nothing when null.
 */
package org.telnerio.libretto.getchar;

class Position
{
	private final String f;
	private final int l;
	private final int p;

	Position(Stream stream)
	{
		f=stream.filename; l=stream.lineNum; p=stream.posNum;
	}
	Position(String f,int l,int p)
	{
		this.f=f; this.p=p; this.l=l;
	}

	String showPosition()
	{
		if(f==null) return "";
		String s=l+":"+p+']';
		if(f.length()!=0) s='['+f+", "+s; else s='['+s;
		return s;
	}
}
