/*
 * Describes a function signature as slots 0 to arity, where slot 0 is the context argument and the
 * rest are parameters; each slot holds a type name (null meaning any value) and a cardinality.
 * Signatures come from a compact string via readType, from parallel lists, or untyped via
 * createUntyped. Type names are turned into ids through a BoxWorker only on first need and cached
 * in argType. matches checks runtime arguments against those ids, compare ranks two signatures by
 * how specific they are, and isEquiv compares arity and type names.
 */
package org.telnerio.libretto.function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.RHelper;
import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.ObjectContainer;
import org.telnerio.libretto.T;
import org.telnerio.libretto.adapter.ClassId;
import org.telnerio.libretto.adapter.OPropertyId;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.adapter.OntologyId;
import org.telnerio.libretto.adapter.TPropertyId;
import org.telnerio.libretto.adapter.TypeId;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.datatype.DValue;

public class FunctionType
{
  /**
   * Id stored for a slot whose name is null; such a slot accepts any argument and counts as the
   * widest type in compare.
   */
  public static int THING_CLASS=-1;
  /**
   * Marker that lub treats as "no type yet", so the other operand is returned unchanged.
   */
  public static int NO_TYPE=-2;
  /**
   * Type ids resolved from clsName, null until setIds first runs.
   */
  private int[] argType=null;
  /**
   * Per-slot cardinality; slots never given one keep null, which matches treats as not
   * collection-wise.
   */
  private T[] argCard;
  private String[] clsName;
  
  private FunctionType(int arity)
  {
    argCard=new T[arity];
    clsName=new String[arity];
  }
  
  /**
   * Both lists must include slot 0, so a function of arity n needs n+1 entries; argcard must be at
   * least as long as argtypeName.
   */
  public FunctionType(List<String> argtypeName, List<T> argcard)
  {
    this(argtypeName.size());
    for(int i=0;i<argtypeName.size();i++)
    {
      setType(i,argtypeName.get(i),argcard.get(i));
    }
  }
  
    
  /**
   * Allocates arity+1 slots and leaves every one untyped and collection-wise, so matches accepts
   * any arguments.
   */
  public static FunctionType createUntyped(int arity)
  {
    FunctionType ft=new FunctionType(arity+1);
    T[] ac=ft.argCard;
    String[] cn=ft.clsName;
    for(int i=0;i<ac.length;i++)
    {
      ac[i]=T.COLLECTION_WISE;
      cn[i]=null;
    }
    return ft;
  }
  public void setCollectionwise()
  {
    argCard[0]=T.COLLECTION_WISE;
  }
  
  public void setElementwise()
  {
    argCard[0]=T.ELEMENT_WISE;
  }
  
  /**
   * Slot 0 is the context argument, so the arity is one less than the slot count.
   */
  public int getArity()
  {
    return argCard.length-1;
  }
  
  /**
   * Resolves all ids on first use; later calls read the cache.
   */
  public int getType(BoxWorker w,int idx)
  {
    if(argType==null) setIds(w);
    return argType[idx];
  }
  
  public T getCard(int idx)
  {
    return argCard[idx];
  }
  
  public String getName(int idx)
  {
    return clsName[idx];
  }
  
  public void setType(int idx,String clstype,T card)
  {
    argCard[idx]=card;
    clsName[idx]=clstype;
  }
  
  /**
   * Rebuilds every id from the current names; setType does not touch argType, so call this again
   * after renaming a slot once ids exist.
   */
  public void setIds(BoxWorker w)
  {
    if(argType==null)argType=new int[clsName.length];
    for(int i=0;i<clsName.length;i++)
    {
      if(clsName[i]==null) argType[i]=THING_CLASS;
      else argType[i]=w.id(clsName[i]);
    }
  }
  
  /**
   * Cardinalities are ignored; two slots match only if both names are null or the names are equal.
   */
  public boolean isEquiv(FunctionType ft)
  {
    if(ft.getArity()!=getArity()) return false;
    for(int i=0;i<clsName.length;i++)
    {
      if(clsName[i]==null)
      {
        if(ft.clsName[i]!=null) return false;
      }
      else
      {
        if(!clsName[i].equals(ft.clsName[i])) return false;
      }
    }
    return true;
  }
  
  /**
   * True only when the Java class of the value fits the datatype id, e.g. an Integer against
   * lc.INT_ID; any other pairing is false.
   */
  static boolean checkDT(LocalContext lc,int tid,Object obj)
  {
    if(obj instanceof Integer && tid==lc.INT_ID) return true;
    if(obj instanceof String && tid==lc.STRING_ID) return true;
    if(obj instanceof Double && tid==lc.DOUBLE_ID) return true;
    if(obj instanceof Date && tid==lc.DATE_ID) return true;
    if(obj instanceof Boolean && tid==lc.BOOLEAN_ID) return true;
    if(obj instanceof Long && tid==lc.LONG_ID) return true;
    if(obj instanceof OntologyId && tid==lc.ONTOLOGY_ID) return true;
    if(obj instanceof TPropertyId && tid==lc.TPROPERTY_ID) return true;
    if(obj instanceof OPropertyId && tid==lc.OPROPERTY_ID) return true;
    if(obj instanceof ClassId && tid==lc.CLASS_ID) return true;
    if(obj instanceof TypeId && tid==lc.TYPE_ID) return true;
    return false;
  }
  
  /**
   * rargs must have at least one entry per slot; each argument is unwrapped by OntCC.normalize
   * before it is checked.
   */
  public boolean matches(LocalContext lc,Object[] rargs)
  {
    BoxWorker w=lc.getWorker();
    if(argType==null) setIds(w);
    for(int i=0;i<argType.length;i++)
    {
      int ctype=argType[i];
      Object obj=rargs[i];
      obj=OntCC.normalize(obj);
      if(obj instanceof OntCollection)
      {
        if(ctype!=THING_CLASS)
        {
          OntCollection ont=(OntCollection)obj;
          // A typed slot that is not collection-wise takes a collection only when it has exactly
          // one element.
          if(argCard[i]!=T.COLLECTION_WISE && ont.size()!=1) return false;
          // Only collection-wise slots get here with an empty collection, and they accept it.
          if(ont.size()==0) continue;
          // Data collections need a datatype slot and each element must pass checkDT; object
          // collections need a class slot and each element's classes must include the slot's id.
          if(ont.isDataCol())
          {
            if(w.entity(ctype)!=Entity.TYPE) return false;
            for(Object d:ont)
            {
              d=ObjectContainer.getObject(d);
              if(!checkDT(lc,ctype,d)) return false;
            }
          }
          else
          {
            if(w.entity(ctype)==Entity.TYPE) return false;
            for(Object o:ont)
            {
              o=ObjectContainer.getObject(o);
              int id=((ObjectId)o).id();
              int[] cls=w.classes(id);
              boolean f=false;
              for(int j=0;j<cls.length;j++) if(cls[j]==ctype)
              {
                f=true;
                break;
              }
              if(!f) return false;
            }
          }
        }
      }
      else
      {
        // A single object must belong directly to the slot's class as listed by w.classes; any
        // other single value must pass checkDT against a datatype slot.
        if(obj instanceof ObjectId)
        {
          obj=ObjectContainer.getObject(obj);
          if(ctype!=THING_CLASS)
          {
            if(w.entity(ctype)!=Entity.ONTCLASS) return false;
            int id=((ObjectId)obj).id();
            int[] cls=w.classes(id);
            boolean f=false;
            for(int j=0;j<cls.length;j++) if(cls[j]==ctype)
            {
              f=true;
              break;
            }
            if(!f) return false;
          }
        }
        else
        {
          obj=ObjectContainer.getObject(obj);
          if(ctype!=THING_CLASS)
          {
            if(w.entity(ctype)!=Entity.TYPE) return false;
            if(!checkDT(lc,ctype,obj)) return false;
          }
        }
      }
    }
    return true;
  }
  
  /**
   * Returns 0 when equivalent, 1 when this signature is narrower in every differing slot, 2 when
   * ft is, and -1 when the slots disagree in direction or are unrelated; e.g. (A, THING) against
   * (THING, B) sets res=1 at slot 0 and then returns -1 at slot 1.
   */
  public int compare(LocalContext lc,FunctionType ft)
  {
    BoxWorker w=lc.getWorker();
    if(isEquiv(ft)) return 0;
    if(argType==null) setIds(w);
    if(ft.argType==null) ft.setIds(w);
    int res=0;
    for(int i=0;i<argType.length;i++)
    {
      int t1=argType[i];
      int t2=ft.argType[i];
      if(t1==t2) continue;
      if(t1==THING_CLASS)
      {
        if(res==0) res=2;
        else if(res==1) return -1;
        continue;
      }
      if(t2==THING_CLASS)
      {
        if(res==0) res=1;
        else if(res==2) return -1;
        continue;
      }
      // Two different ids where either is a datatype cannot be ordered.
      if(w.entity(t1)==Entity.TYPE || w.entity(t2)==Entity.TYPE) return -1;
      if(RHelper.isSubclassOf(w,t1,t2))
      {
        if(res==0) res=1;
        else if(res==2) return -1;
      }
      else
      {
        if(RHelper.isSubclassOf(w,t2,t1))
        {
          if(res==0) res=2;
          else if(res==1) return -1;
        }
        else return -1;
      }
    }
    return res;
  }
  
  
  /**
   * Handles the NO_TYPE and datatype cases: equal datatypes give themselves, and a datatype paired
   * with anything else widens to THING_CLASS.
   */
  public static List<Integer> lub(BoxWorker w,int t1,int t2)
  {
    List<Integer> res=new ArrayList<Integer>();
    if(t1==NO_TYPE){res.add(t2);return res;}
    if(t2==NO_TYPE){res.add(t1);return res;}
    if(w.entity(t1)==Entity.TYPE)
    {
      if(t1==t2) {res.add(t1);return res;}
      res.add(THING_CLASS);
      return res;
    }
    if(w.entity(t2)==Entity.TYPE)
    {
      res.add(THING_CLASS);
      return res;
    }
    w.classes(t1);
    w.classes(t2);
    return null;
  }
  
    
  /**
   * NUM after an argument number, TP after a type char, CRD after a cardinality mark; parsing
   * starts in CRD, so the string must begin with an argument number.
   */
  private static enum State{NUM,TP,CRD}

  // Parses a signature such as "0s*1i": argument numbers, each followed by a type char and optional cardinality marks
  public static FunctionType readType(int arity,String types)
  {
    State state=State.CRD;
    int param=-1;
    FunctionType ft=new FunctionType(arity+1);
    for(int i=0;i<types.length();i++)
    {
      char ch=types.charAt(i);
      // Digits give argument numbers 0 to 9 and letters A to Z give 10 to 35; numbers must run
      // from 0 without gaps and may not exceed arity.
      if(ch>='0' && ch<='9')
      {
        state=State.NUM;
        int p=ch-'0';
        if(p!=param+1) throw new RuntimeException("Erroneous argument number '"+ch+"' in \""+types+'"');
        if(p>arity) throw new RuntimeException("Arity of function ("+arity+") is esceeded in \""+types+'"');
        param=p;
      }
      else
      {
        if(ch>='A' && ch<='Z')
        {
          state=State.NUM;
          int p=ch+10-'A';
          if(p!=param+1) throw new RuntimeException("Erroneous argument number '"+ch+"' in \""+types+'"');
          if(p>arity) throw new RuntimeException("Arity of function ("+arity+") is esceeded in \""+types+'"');
          param=p;
        }
        else
        {
          // Outside the NUM state only '*' or '-' may follow, and a second mark in a row is
          // rejected, so a type char has to come straight after its argument number.
          if(state!=State.NUM)
            switch(ch)
            {
              case '*':
              {
                if(state==State.CRD) throw new RuntimeException("Double cardinality definition at position "+i+" in \""+types+'"');
                if(param==0) ft.setCollectionwise();
                else ft.argCard[param]=T.COLLECTION_WISE;
                state=State.CRD;
                break;
              }
              case '-':
              {
                if(param>0) throw new RuntimeException("Static symbol is allowed only in the context argument  in \""+types+'"');
                if(state==State.CRD) throw new RuntimeException("Double cardinality definition at position "+i+" in \""+types+'"');
                ft.argCard[param]=T.STATIC;
                state=State.CRD;
                break;
              }
              default: throw new RuntimeException("Invalid char at position "+i+" in \""+types+'"');
            }
            // '|' leaves the slot untyped; '-' (static) is allowed only on argument 0.
            switch(ch)
              {
                case 'b': case 'c': case 'd': case 'f': case 'i': case 'l':
                case 'n': case 'o': case 's': case 't': case 'y':
                  ft.clsName[param]=DValue.typenames.get(ch);
                  state=State.TP;
                  break;
                case '*': ft.argCard[param]=T.COLLECTION_WISE; break;
                case '-':
                  if(param>0) throw new RuntimeException("Static symbol is allowed only in the context argument  in \""+types+'"');
                  ft.argCard[param]=T.STATIC;
                  state=State.CRD;
                  break;
                case '|': ft.clsName[param]=null; break;
                default: throw new RuntimeException("Invalid char at position "+i+" in \""+types+'"');
              }
          }
        continue;
        }
      }
    // Every slot up to arity must have been named in the string.
    if(param!=arity) throw new RuntimeException("Function arity ("+arity+") contradicts with \""+types+'"');
    return ft;
  }
  
  
}
