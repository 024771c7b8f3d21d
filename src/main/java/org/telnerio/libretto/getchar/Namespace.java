/*
 * Holds one namespace's URI, number and owning context, plus a prefix that can change later.
 * Static helpers validate absolute URIs and split off the part before '#'.
 */
package org.telnerio.libretto.getchar;

import java.net.URI;

public class Namespace
{
  private final String uri;
  private String prefix;
  private final int number;
	protected final NSContext context;
  public Namespace(String u,String p,int n,NSContext c)
  {
    uri=u;
    prefix=p;
    number=n;
    context=c;
  }

  public void setPrefix(String p)
  {
    prefix=p;
  }

  /**
   * Without a prefix, the URI is shown in angle brackets.
   */
  public String getPrefix()
  {
    if(prefix==null) return '<'+uri+'>';
    return prefix;
  }

  public String getURI()
  {
    return uri;
  }

  public int getNumber()
  {
    return number;
  }
  
  public NSContext getContext(){return context;}

  public boolean isNullNS()
  {
    return uri.length()==0 && prefix!=null && prefix.length()==0;
  }

  /**
   * Requires an absolute URI and returns its raw fragment, which is null when there is no '#'.
   */
  public static String checkURIname(String uri)
  {
    URI u;
    try
    {
      u=new URI(uri);
    }
    catch(Exception e){throw new RuntimeException("Illegal URI representation");}
    if(!u.isAbsolute()) throw new RuntimeException("URI must be absolute");
    return u.getRawFragment();
  }

  /**
   * Returns the text before the last '#', e.g. "u#f" gives "u"; null when there is no '#' or it is
   * the first character.
   */
  public static String getMainPart(String uri)
  {
    int n=uri.lastIndexOf('#');
    if(n>0) return uri.substring(0,n);
    return null;
  }
}
