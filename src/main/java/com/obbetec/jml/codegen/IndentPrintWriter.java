package com.obbetec.jml.codegen;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Same as java.io.PrintWriter but keeps track of indentations and outputs them properly for nice,
 * implicit indentations.  No need for those client methods println("  "+indentString).
 * 
 * A lot of the nastiness is to avoid concatenating the indent string with any text.
 * 
 * @see Indentation
 */

public class IndentPrintWriter extends PrintWriter 
{

  /**
   * Real TAB character.
   */
  static final String TAB = "\t";

  /**
   * Default indent string
   */
  public static final String DEFAULT_INDENT = TAB;

	/**
   * true indicates next write() is first thing in line
   */
  private boolean eoln = true;

  /**
   * The helper that performs the indentation logic.
   */
  private Indentation indentor;

  /**
   * The current indent string to write to the stream
   */
  private String indentString = "";

  /**
   * Construct a new IndentPrintWriter given a Writer.
   */
  public IndentPrintWriter(Writer w) {
    this(w, DEFAULT_INDENT);
  }

  public IndentPrintWriter(Writer w, String indentString) {
    this(w, false, indentString);
  }

  public IndentPrintWriter(Writer w, boolean autoFlush, String indentString) {
    super(w, autoFlush);
		// init must run right after super, because indentor stays null until it does and indent()
		// or outdent() would fail.
		init(indentString);
  }

  /**
   * Construct a new IndentPrintWriter given an OutputStream.
   */
  public IndentPrintWriter(OutputStream w) {
    this(w, DEFAULT_INDENT);
  }

  public IndentPrintWriter(OutputStream w, String indentString) {
    this(w, false, indentString);
  }


  public IndentPrintWriter(OutputStream w, boolean autoFlush, String indentString) {
    super(w, autoFlush);
		init(indentString);
  }

  /**
   * Common constructor junk
   */
	protected void init(String indentString)
  {
    // Indent strings come from Indentation, which shares one precomputed array per indent unit.
    this.indentor = new Indentation(indentString);
  }

  /**
   * Override's parents close() method and attempts to ensure that output isn't lost if parent
   * class doesn't write the last newline.
   */
  public void close()
  {
    // An unfinished last line gets its newline before the stream closes.
    if (!eoln) {
      this.println();
    }
    super.close();
  }


  /**
   * Unindent the text by one level.
   */
  public void outdent() {
    // A new indent level only takes effect at the start of a line. An unfinished line is ended
    // first, so the indent never changes mid-line.
    if (!this.eoln) {
      this.println();
    }
    // Outdenting at level 0 stays at level 0 and gives the empty string.
    this.indentString = this.indentor.unindent();
  }
  
  /**
   * Indent the text by one level.
   */
  public void indent() {
    if (!this.eoln) {
      this.println();
    }
    this.indentString = this.indentor.indent();
  }

  /**
   * Indent the text by one scope and then output
   */
  public void in_println(String s) {
    // This wraps a single line in one extra level and then restores the level. For example, at
    // level 2 it prints s at level 3 and returns to 2.
    this.indent();
    this.println(s);
    this.outdent();
  }


  /**
   * Indent the text by one scope and then output nothing.
   */
  public void in_println() {
    this.indent();
    this.println();
    this.outdent();
  }


  /**
   * Don't need to print indent string since eoln is going into a new line anyway
   */
  public void println() {
    // A blank line gets no indent because checkIndent is not called here. Only eoln is reset.
    super.println();
    this.eoln = true;
  }


  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void print(byte c) {
    // There is no PrintWriter.print(byte), so this calls print(int) and prints the number as text,
    // not as a raw byte.
    this.checkIndent();
    super.print(c);
  }


  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void println(byte c) {
    this.checkIndent();
    // eoln is set after the newline so the next output starts a fresh, indented line.
    super.println(c);
    this.eoln = true;
  }

  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void print(char c) {
    this.checkIndent();
    super.print(c);
  }

  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void println(char c) {
    this.checkIndent();
    super.println(c);
    this.eoln = true;
  }


  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void print(char[] c) {
    this.checkIndent();
    super.print(c);
  }


  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void println(char[] c) {
    this.checkIndent();
    super.println(c);
    this.eoln = true;
  }


  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void print(int c) {
    this.checkIndent();
    super.print(c);
  }

  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void println(int c) {
    this.checkIndent();
    super.println(c);
    this.eoln = true;
  }

  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void print(long c) {
    this.checkIndent();
    super.print(c);
  }


  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void println(long c) {
    this.checkIndent();
    super.println(c);
    this.eoln = true;
  }

  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void print(float c) {
    this.checkIndent();
    super.print(c);
  }


  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void println(float c) {
    this.checkIndent();
    super.println(c);
    this.eoln = true;
  }

  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void print(double c) {
    this.checkIndent();
    super.print(c);
  }


  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void println(double c) {
    this.checkIndent();
    super.println(c);
    this.eoln = true;
  }

  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void println(String s) {
    this.checkIndent();
    super.println(s);
    this.eoln = true;
  }

  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void print(String s) {
    // super.print(String) goes through write(String), which is overridden below. Because
    // checkIndent has already cleared eoln, the indent is not written twice.
    this.checkIndent();
    super.print(s);
  }

  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void print(Object c) {
    this.checkIndent();
    super.print(c);
  }


  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void println(Object c) {
    this.checkIndent();
    super.println(c);
    this.eoln = true;
  }


  /**
   * If we're at the beginning of the line, write the indent string first
   */
  public void write(String s) {
    // Only write(String) is overridden here. The char[], int and offset forms of write go straight
    // to PrintWriter.
    this.checkIndent();
    super.write(s);
  }

  /**
   * Write the indent string and set eoln false so we don't keep writing these out.
   */
  protected void checkIndent() {
    if (this.eoln) {
      // This must be super.write. The overridden write(String) calls checkIndent, and with eoln
      // still true it would recurse.
      super.write(this.indentString);
      this.eoln = false;
    }
  }
}
