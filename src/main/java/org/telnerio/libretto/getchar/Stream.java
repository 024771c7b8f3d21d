/*
 * Character source over a Reader that drops U+FEFF, tracks line, column and offset, and copies
 * each character into a collect buffer and an optional external buffer.
 */
package org.telnerio.libretto.getchar;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

class Stream
{
  private final boolean echo;
  char ch;
  Reader reader;
  public int lineNum;
  public int posNum;
  public int filePos;
  String filename;
  private final StringBuilder collectbuffer=new StringBuilder();
  private StringBuilder extbuffer=null;

  public Stream(Reader reader,boolean echo)
  {
    this.reader=reader; lineNum=1; posNum=0; filePos=0;
    this.echo=true;
  }

  public void setNewReader(Reader reader,String file)
  {
    this.reader=reader;
    lineNum=1; posNum=1;
    filename=file;
  }

  public void close() throws Exception
  {
    reader.close();
  }

  public char next()
  {
    char cha;
    try
    {
      do cha=(char)reader.read();
      while(cha=='\uFEFF');
      filePos++;
      if(cha=='\n') {lineNum++; posNum=1;}
      else posNum++;
      collectbuffer.append(cha);
      if(extbuffer!=null) extbuffer.append(cha);
      ch=cha;
      return cha;
    }
    catch(IOException e){throw new RuntimeException(e);}
  }
  /**
   * Restarts collection from the current character, so the buffer then holds the token that began
   * with it.
   */
  void setCollectBuffer()
  {
    collectbuffer.setLength(0);
    collectbuffer.append(ch);
  }
  String getCollectBuffer()
  {
    return collectbuffer.toString();
  }

  /**
   * Starts a new line indented by two spaces for each level.
   */
  static void depth(PrintWriter writer,int n)
  {
    writer.println();
    for(int i=0;i<n;i++) writer.print("  ");
  }
  public void setExtbuffer(StringBuilder sb){extbuffer=sb;}
}
