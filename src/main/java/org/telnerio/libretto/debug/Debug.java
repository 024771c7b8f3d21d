/*
 * Command-line harness that opens a session and connection, builds a Handler with a LocalContext,
 * then runs one scenario chosen by the Example value set in main. The scenarios cover a single
 * query, running a program file and printing each statement beside its result, running many files,
 * and reading named fields from a result. Others build and reuse queries, convert SQL, map
 * prefixes to ontologies, open a file-backed store, and export stored content as text. File text
 * reaches the handler through chr, which reads it fully into memory. Any exception ends the run
 * with a stack trace and a message.
 */
package org.telnerio.libretto.debug;

import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.fenvara.fast.adapter.FastSession;
import org.fenvara.model.Connection;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.Session;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.TempHelper;
import org.telnerio.exchange.MVX;
import org.telnerio.libretto.FieldContainer;
import org.telnerio.libretto.Handler;
import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.getchar.CharStream;
import org.telnerio.libretto.parser.LQuery;
import org.telnerio.libretto.parser.Sequence;
import org.telnerio.libretto.parser.Tokens;
import org.telnerio.libretto.parser.VarTable;

public class Debug
{

    /**
     * The EXECUTE_PROG loop reads this by index, so it must hold an entry for every result before
     * that case runs.
     */
    public static Sequence progseq;

    public static void main(String[] args) 
    {
        
        Handler pathHandler=null;
       
        // Turns on the static Handler.DEBUG flag for the whole run, before any Handler exists.
        Handler.DEBUG=true;
        try
        {
            Session ses=new FastSession();
            Connection con=ses.openConnection();
            pathHandler=new Handler();            
            // Choose the scenario here. Only values with a case below do anything;
            // CHAR_READER_STREAM and APPLY_TO_OBJECT fall to default and just close the
            // connection.
            Example example=Example.EXECUTE_PROG;
            BoxWorker worker = con.getWorker();
            // Shared context tying the handler to this connection's worker and a fresh VarTable.
            // GETONTOBOX builds its own context instead, for a second connection.
            LocalContext konto=new LocalContext(pathHandler,worker,new VarTable());
            switch (example)
            {
                case SINGLE_QUERY:
                {
                    // Evaluates one expression in the shared context and prints the resulting
                    // collection.
                    Collection singleResult=pathHandler.query(konto,"(1+2)");
                    System.out.println(singleResult);
                }
                break;
                case EXECUTE_PROG:
                {
                    // execute returns one collection per program statement; a null entry is
                    // printed as just a line break.
                    Collection<Collection> allresults=pathHandler.execute(konto,chr("qtie.ltt"));
                    int i=0;
                    int n=0;
                    for (Collection col: allresults)
                    {
                        
                        // Prints the n-th statement from progseq before its result, and n then
                        // becomes the 1-based number shown after '#'. For example, the first pass
                        // prints progseq.get(0) followed by "  #1 = ".
                        System.out.print(progseq.get(n));
                        n++;
                        if(n>progseq.size()-35)
                        {

                        }
                        if(col!=null)
                        {
                            System.out.print("  #"+n+" = ");
                            System.out.print('(');
                            // i counts items within this result, so a separator goes before every
                            // item but the first, giving output like (a, b, c).
                            i=0;
                            for (Object obj:col)
                            {
                                if(i>0)
                                    System.out.print(", ");
                                i++;
                                // Object ids are printed as a readable name instead of their
                                // toString. The name starts with '&', plus a second '&' in front
                                // when the id is temporary. Then comes the ontology prefix and ':'
                                // if the handler knows one, then the local name. For example, a
                                // temporary object with prefix p and local name x prints as &&p:x,
                                // and a non-temporary one without a prefix prints as &x.
                                if(obj instanceof ObjectId)
                                {
                                    BoxWorker w=con.getWorker();
                                    String nm="";
                                    try
                                    {
                                        int id=((ObjectId)obj).id();
                                        if(TempHelper.isTemporary(w, id))
                                            nm="&";
                                        nm=nm+"&";
                                        // Takes the object's ontology, gets that ontology's name
                                        // from the worker, and maps it to a prefix through the
                                        // handler. A null or empty prefix adds nothing.
                                        int ont=con.getWorker().ontology(id);
                                        String prefix=worker.name(ont);
                                        prefix=konto.getHandler().getPrefixByURI(prefix);
                                        if(prefix!=null&&!prefix.equals(""))
                                            nm=nm+prefix+":";                                            
                                        nm=nm+w.local(id);
                                    }
                                    catch (Exception e)
                                    {
                                        // Any failure while building the name prints dashes
                                        // followed by the id's toString, so one bad id does not
                                        // stop the listing.
                                        nm="-------"+obj.toString();
                                    }
                                    System.out.print(nm);
                                }
                                else
                                    System.out.print(obj);
                            }
                            System.out.println(')');
                        }
                        else
                            System.out.println();
                    }
                    // After printing, the worker's store is exported to a file in the working
                    // directory.
                    MVX.exportFile(new File("out.m2v1"), con.getWorker());
                }
                break;
                case EXECUTE_MANY:
                {
                    // Results of several program files are appended in file order into one list.
                    // Each run uses the same konto and therefore the same worker.
                    Collection<Collection> manyresults=new ArrayList();
                    manyresults.addAll(pathHandler.execute(konto,chr("p0.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("pa.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("pb.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("pc.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("pd.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("pe.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("pf.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("pg.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("ph.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("pi.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("pj.txt")));
                    manyresults.addAll(pathHandler.execute(konto,chr("pk.txt")));  
                    manyresults.addAll(pathHandler.execute(konto,chr("pl.txt")));  
                    for (Collection col: manyresults)
                        System.out.println(col);
                    // The combined content of the worker is exported once, after all files have
                    // run.
                    MVX.exportFile(new File("manyout.m2v1"), con.getWorker());
                }
                break;
                case PATH_FIELDS:
                {
                    // Only the first item of the result is examined. If it is a FieldContainer,
                    // each field name is printed with its value. An empty result would make next()
                    // throw NoSuchElementException.
                    Collection singleResult=pathHandler.query(konto,"(1+2)^number/(^^number+1)");
                    System.out.println(singleResult);
                    Object firstValue=singleResult.iterator().next();
                    if(firstValue instanceof FieldContainer)
                    {
                        FieldContainer fc=(FieldContainer)firstValue;
                        Collection<String> fields=fc.getFields();
                        for (String field:fields)
                        {
                            System.out.println(field+" = "+fc.getValue(field));
                        }                        
                    }
                }
                break;
                case QUERY_AND_QUESTIONS:
                {
                    // Loads a file into the handler before any query, so the queries below run
                    // after that content is in place.
                    pathHandler.load(konto,new FileReader("people.bxq"));
                    Object tr=pathHandler.query(konto,"`*;");
                    // createQuery turns text into an LQuery that can be run against different
                    // inputs. The first query runs on tr. The one built from "tr*" then runs on
                    // that result, a plain string, a single object and a two-item collection.
                    LQuery q=pathHandler.createQuery(konto,"fn:get-all-classes();");
                    Collection co=q.execute(tr);
                    q=pathHandler.createQuery(konto,"tr*");
                    co=q.execute(co);
                    
                    OntCollection oc=OntCC.newCol();
                    oc.addAllTyped("aabbcc");oc.addAllTyped("ddaaee");oc.addAllTyped("123");
                    Object res=q.execute("hjkhaajlk");
                    OntObject john=con.getOntObjectByFullName("http://people.example/people#john");
                    OntObject tom=con.getOntObjectByFullName("http://people.example/people#tom");
                        
                    res=q.execute(john);
                    System.out.println(res);
                    // singleton chooses OBJECT_COL or DATA_COL from what john unwraps to; tom is
                    // then added with addAllTyped to make two items.
                    OntCollection two=OntCC.singleton(john);
                    two.addAllTyped(tom);
                    res=q.execute(two);
                    System.out.println(res);
                }
                break;
                case SQL2PATH:
                {
                    // SQL text comes from a string, and the converted output goes to a
                    // StringWriter that is printed afterwards.
                    Reader rd=new StringReader(" CREATE TABLE `ZONE` (`ZONEID` INTEGER); INSERT INTO `ZONE` (ZONEID) VALUES (100);");
                    Writer w=new StringWriter();
                    pathHandler.sql2path(rd, w, "http://sql2path");
                    System.out.print(w.toString());
                }
                break;
                case ONTOLOGY_MAPPING:
                {
                    try
                    {
                        Ontology defaultontology=con.createOntology("http://default");
                        Ontology prefixedontology=con.createOntology("http://prefixed");
                        // Registers the empty prefix and "p" against the URIs of the two new
                        // ontologies in the handler's mapping before querying.
                        pathHandler.getMapping().put("", defaultontology.getURI());
                        pathHandler.getMapping().put("p", prefixedontology.getURI());
                        Collection singleResult=pathHandler.query(konto,"(if (*) then */count() else 0)");
                        System.out.println(singleResult);
                    }
                    catch (Exception e)
                    {
                        // Rethrows unchanged, so the outer catch prints the stack trace and
                        // message.
                        throw e;
                    }
                }
                break;
                case SQL2TELNERIO:
                {
                    // The SQL file is read as UTF-8 and loaded straight into the worker's store
                    // under sqlontname. The empty prefix is then mapped to that same string.
                    Reader rd=new InputStreamReader(new FileInputStream("p1.txt"), "UTF-8");
                    Writer w=new StringWriter();
                    String sqlontname="http://sql";
                    pathHandler.sql2ontobox(con.getWorker(),rd, sqlontname);
                    pathHandler.getMapping().put("", "http://sql");
                    System.out.println("Stored!");
                    MVX.exportFile(new File("control.m2v1"), con.getWorker());
                }
                break;
                case GETONTOBOX:
                {
                    
                    // Opens a second session backed by fb2 and runs a program through a context on
                    // its worker. It prints each result and closes that connection and session
                    // before leaving the case.
                    Session ses1=new FastSession(new File("fb2"));
                    Connection con1=ses1.openConnection();
                    
                     Collection<Collection> allresults=pathHandler.execute(new LocalContext(pathHandler,con1.getWorker()),chr("book.bxq"));
                    int i=0;
                    for (Collection col: allresults)
                        System.out.println(col);
                    con1.close();
                    ses1.close();
                }
                break;
                case BOX2LIBRETTO:
                {
                    // Imports a file into the main worker, then writes the worker's content as
                    // UTF-8 text to out.bxq. Closing the writer flushes that output.
                    Writer w=new OutputStreamWriter(new FileOutputStream("out.bxq"), "UTF-8");
                    MVX.importFile(new File("j.m2v1"), con.getWorker());
                    pathHandler.box2libretto(con.getWorker(), w);
                    w.close();
                }
                break;
                default:
                break;
            }



            // The connection is closed before the session that opened it.
            con.close();
            ses.close();
        } catch (Exception e)
        {
            // Any failure from the setup or a scenario ends here with the stack trace and the
            // exception message.
            e.printStackTrace();
            System.out.println("ERROR!!!!!!!!! "+e.getMessage());            
        }


    }
  
    /**
     * Prints the file name, then returns an in-memory reader over the file's text, read into a
     * fixed-size char buffer.
     */
    static Reader chr(String filename) throws Exception
    {
        System.out.println(filename);
        // Capacity is 70,000,000 chars, and text beyond that is not read.
        char[] ca=new char[70000000];
        java.io.FileReader fr=new java.io.FileReader(filename);
        int n=0;
        int r;
        // read may return fewer chars than asked, so the loop keeps reading at offset n until end
        // of file (-1) or a full buffer. For example, reads of 8192 and then 300 chars give
        // n=8492.
        while(n<ca.length && (r=fr.read(ca,n,ca.length-n))>0)
            n+=r;
        fr.close();
        // The reader covers only the first n chars, not the whole buffer.
        java.io.CharArrayReader car=new java.io.CharArrayReader(ca,0,n);
        return car;

    }
    
    static void showTokens(String file)
    {
        new HashMap<>();
        CharStream in=CharStream.createCharStream();
        in.rewindFile(file);
         Tokens tokens=new Tokens(null);
        tokens.display.tokenize();


    }

}
