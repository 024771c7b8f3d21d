/*
 * Registry of namespaces keyed by URI, numbered through nsTable and kept in a list indexed by that
 * number, with pu and up mapping prefixes to URIs and back. A null namespace with empty URI and
 * prefix is registered first, at construction. Declared namespaces carry a prefix recorded in both
 * maps; createNS(u) adds a URI with no prefix and leaves the maps untouched.
 */
package org.telnerio.libretto.getchar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NSContext {
  public final NameTable names;
  protected final ArrayList<Namespace> namespaces=new ArrayList<Namespace>();
  protected final NameTable nsTable=new NameTable();
  protected final Map<String,String> pu=new HashMap<String,String>();
  protected final Map<String,String> up=new HashMap<String,String>();
  private final Namespace nullNS;

  protected NSContext(NameTable ns)
  {
    nullNS=createNS("","");
    names=ns;
  }
  
  /**
   * Registers a new URI or gives an existing one the new prefix; ArrayList.add at index number
   * needs number to be no greater than the list size, so nsTable numbers must follow on from the
   * list.
   */
  protected Namespace createNS(String u,String p)
  {
    int number=nsTable.checkName(u);
    Namespace ns;
    if(number==-1)
    {
      number=nsTable.putName(u);
      ns=new Namespace(u,p,number,this);
      namespaces.add(number,ns);
    }
    else
    {
      ns=getNSbyNum(number);
      ns.setPrefix(p);
    }
    pu.put(p,u);
    up.put(u,p);
    return ns;
  }

  public Namespace createNS(String u)
  {
    int number=nsTable.checkName(u);
    if(number==-1)
    {
      number=nsTable.putName(u);
      Namespace ns=new Namespace(u,null,number,this);
      namespaces.add(number,ns);
      return ns;
    }
    return getNSbyNum(number);
  }

  /**
   * Rejects a prefix or URI already known, including the empty ones used by the null namespace.
   */
  public Namespace declareNS(String u,String p)
  {
    int i=nsTable.checkName(u);
    boolean pp=pu.containsKey(p);
    if(pp) throw new RuntimeException("Double declaration of NS prefix "+p);
    if(i!=-1) throw new RuntimeException("Double declaration of namespace "+u);
    return createNS(u,p);
  }

  /**
   * Looks the prefix up in pu and then resolves the URI through nsTable.
   */
  public Namespace getNSbyPrefix(String prefix)
  {
    if(prefix==null) return null;
    if(!pu.containsKey(prefix)) return null;
    String u=pu.get(prefix);
    if(u==null) return null;
    return getNSbyURI(u);
  }
  protected Namespace getNSbyNum(int n)
  {
    if(n<0 || n>=namespaces.size()) return null;
    return namespaces.get(n);
  }
  public Namespace getNSbyURI(String u)
  {
    int n=nsTable.checkName(u);
    if(n==-1) return null;
    return namespaces.get(n);
  }
  
  public String getPrefixByURI(String uri) throws IllegalArgumentException
  { 
    if(uri==null) return null;
    if(!up.containsKey(uri)) return null;
    return up.get(uri);
  }  
  String getURIByPrefix(String prefix) throws IllegalArgumentException
  { 
    if(prefix==null) return null;
    if(!pu.containsKey(prefix)) return null;
    return pu.get(prefix);
  }
  /**
   * Yields at most one prefix, and null rather than an empty iterator when the URI has none.
   */
  public Iterator getPrefixes(String uri) throws IllegalArgumentException
  {
    if(uri==null) throw new IllegalArgumentException();
    String prefix=getPrefixByURI(uri);
    if(prefix==null) return null;
    ArrayList aa=new ArrayList();
    aa.add(prefix);
    return aa.iterator();
  }
  public Namespace getNullNS(){return nullNS;}
  
  public String getNameByNum(int n)
  {
    return names.getName(n);
  }
  
  public boolean isNullNSNumber(int n)
  {
    return n==nullNS.getNumber();
  }
}
