package com.obbetec.jml.codegen;

import com.obbetec.jml.dom.JMLCallable;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * This utility class simplifies the process of writing method body
 * text in as a String once the code generation is done.
 * Just wire this utility up to some method and use the methods
 * contained below to create Java code.
 *
 */
public class JMLCodeWriter extends IndentPrintWriter
{
    private JMLCallable method;
    private StringWriter stringWriter;

    // ------------------------------------------------------------------
    // Create a new Code writer.
    // ------------------------------------------------------------------

    public JMLCodeWriter(JMLCallable method)
    {
        // Buffers in memory so close() can hand the text to the callable.
        this( new StringWriter() );
        this.method = method;
    }

    public JMLCodeWriter(StringWriter sw)
    {
        super( sw );
        stringWriter = sw;
    }

    public JMLCodeWriter(Writer w)
    {
        super( w );
    }

    public JMLCodeWriter(PrintWriter pw)
    {
        super( pw );
    }

    public JMLCodeWriter(PrintWriter pw, String indentString)
    {
        super( pw, indentString );
    }


    // ------------------------------------------------------------------
    // Close the target stream.
    // If the code to edit was based on a JMLCallable, then farm out the
    // results of the code writes to the JMLCallable (typically a method).
    // ------------------------------------------------------------------

    public void close()
    {
        // The base writer is closed first so all buffered output reaches the StringWriter before
        // its text is read.
        super.close();

        // Only the JMLCallable constructor sets method. Writers built on a file or another stream
        // just close.
        if( method != null )
        {
            try
            {
                stringWriter.close();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
            String methodBodyText = stringWriter.toString();
            // Replaces the callable's body text with everything written since construction.
            method.setMethodBodyText( methodBodyText );
        }
    }

    public void startBlock(String keyWord)
    {
        print( keyWord );
        println( " {" );
        indent();
    }

    public void startBlock()
    {
        println( "{" );
        indent();
    }

    public void endBlock()
    {
        // Outdents before the brace so it lines up with the line that opened the block.
        outdent();
        println( "}" );
    }

    public void comment(String s)
    {
        print( "// " );
        println( s );
    }

    /**
     * With cast set, ("int", "x", "y", true) writes "int x = (int)y;".
     */
    public void declareAndSet(String varType, String varName, String varValue, boolean cast)
    {
        print( varType );
        print( " " );
        print( varName );
        print( " = " );
        if( cast )
        {
            print( "(" );
            print( varType );
            print( ")" );
        }
        print( varValue );
        println( ";" );
    }

    public void declareAndSet(String varType, String varName, String varValue)
    {
        declareAndSet( varType, varName, varValue, false );
    }

    public void startLoop(String varName, String loValue, String hiValue)
    {
        print( "for (" );
        print( " int " );
        print( varName );
        print( "=" );
        print( loValue );
        print( "; " );
        print( varName );
        print( "<" );
        print( hiValue );
        print( "; " );
        print( varName );
        print( "++" );
        print( " )" );
        // Produces e.g. "for ( int i=0; i<n; i++ ){" with the body indented. Close it with
        // endLoop.
        startBlock();
    }

    public void endLoop()
    {
        endBlock();
    }

    /**
     * Null writes nothing. The whole text follows one " * ", so any later lines of a multi-line
     * text lack that prefix.
     */
    public void javaDoc(String javaDoc)
    {
        if( javaDoc != null )
        {
            println( "/**" );
            print( " * " );
            println( javaDoc );
            println( " */" );
        }
    }
}
