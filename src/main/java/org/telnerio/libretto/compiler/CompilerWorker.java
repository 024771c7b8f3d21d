/*
 * Finds the first Compiler registered through ServiceLoader on the first getInstance call and
 * caches it. Later calls return that cached value, which is null when no compiler was found.
 */
package org.telnerio.libretto.compiler;

import java.util.ServiceLoader;
import java.util.logging.Logger;

public class CompilerWorker
{
    private static Logger logger=Logger.getLogger(CompilerWorker.class.getName());
    private static boolean init=false;
    private static Compiler compiler=null;
    public CompilerWorker()
    {
        
    }

    public static Compiler getInstance()
    {
        // The init flag makes discovery run once, so a missing compiler is also remembered as null
        // instead of being searched for again.
        if(!init)
        {
            for (Compiler comp : ServiceLoader.load(Compiler.class))
            {
                if(compiler==null)
                {
                    compiler=comp;
                    break;
                }
            }
            if(compiler==null)
                logger.info("A compiler is not installed. The interpreter only will be used.");
            else
                logger.info("Compiler: " + compiler);
            init=true;
        }
        return compiler;
    }
}
