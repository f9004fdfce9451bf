/*
 * Re-indents XML text in one left-to-right pass over its characters, without building a tree. Each
 * token starting with '<' is classified as a comment, CDATA section, other <! markup, processing
 * instruction, end tag or start tag; indentNumber rises after a start tag followed by a child tag
 * or text and falls at each end tag. Most tokens go on a new line at the current depth, but a
 * start tag followed directly by its end tag, or by text and then its end tag, stays on one line.
 * Whitespace runs met at the top of the loop are skipped. The setters choose the indent unit, line
 * ending, long-tag splitting and blank lines before comments.
 */
package com.jalmedex.xml.utils;

import com.jalmedex.logger.LogControl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Very simple formatter for XML.
 *
 */

public class XmlFormatter {

   /* current states */
   private static final int START = 0;
   /**
    * State codes record which kind of token was last handled; only the COMMENT check before a
    * comment reads the previous state, the others are just assigned.
    */
   private static final int COMMENT = 1;
   private static final int CDATA = 2;
   private static final int PI = 3;
   private static final int START_TAG = 4;
   private static final int END_TAG = 5;
   private static final int MARKUP = 5;
   private static final int CHAR_DATA = 6;

   /**
    * Compared against the seven characters that follow "<!".
    */
   private static final String CDATA_ID = "[CDATA[";

   // use maxTagLength and lineBeforeComments by default
   private int maxTagLength = 80;
   private boolean lineBeforeComments = true;
   private char charIndent = '\t';
   /**
    * When non-null, this string is written for each indent level instead of charIndent;
    * setIndent(char) clears it.
    */
   private String stringIndent;
   /**
    * When set, a carriage return is written before each line feed.
    */
   private boolean useCarriageReturn = false;

   public XmlFormatter() {
      this(false);
   }

   public XmlFormatter(boolean useCarriageReturn) {
    this('\t', useCarriageReturn);
   }

   public XmlFormatter(char indent) {
    this(indent, false);
   }
   public XmlFormatter(char indent, boolean useCarriageReturn) {
    setIndent(indent);
    setUseCarriageReturn(useCarriageReturn);
   }

   public XmlFormatter(String indent) {
    this(indent, false);
   }
   public XmlFormatter(String indent, boolean useCarriageReturn) {
    setIndent(indent);
    setUseCarriageReturn(useCarriageReturn);
   }


   //---- setters

   public void setIndent(char indent) {
      this.charIndent = indent;
      this.stringIndent = null;
   }

   /**
    * charIndent is left as is, so passing null here brings back the char indent.
    */
   public void setIndent(String indent) {
      this.stringIndent = indent;
   }

   public void setUseCarriageReturn(boolean useCarriageReturn) {
      this.useCarriageReturn = useCarriageReturn;
   }

   /**
    * The test in doFormatXmlText uses end index minus start index, so with 80 an 82-char tag (81 >
    * 80) is split one attribute per line and an 81-char tag is not.
    */
   public void setMaxTagLength(int max) {
      maxTagLength = max;
   }

   public void setLineBeforeComments(boolean lineBeforeComments) {
      this.lineBeforeComments = lineBeforeComments;
   }

   //---- public

   /**
    * Formats the XML text; on failure logs a warning and returns the text unchanged.
    */
   public final String formatXmlText(String unformattedText) {
      // Any Throwable, including index errors from malformed or truncated input, is logged as a
      // warning with the whole input, and the input is returned unchanged.
      try {
         return doFormatXmlText(unformattedText);
      } catch (Throwable error) {
         // The Class used to name the logger is loaded on first use and kept in the static
         // xmlFormatterClass field.
         LogControl.getLogger(XmlFormatter.xmlFormatterClass == null ?
                 (XmlFormatter.xmlFormatterClass = loadClass( "com.jalmedex.xml.utils.XmlFormatter" )) : XmlFormatter.xmlFormatterClass
         ).warning(
            "Error while formatting XML text - ignoring - text=[" + unformattedText + "]", error
         );
         return unformattedText;
      }
   }

   /**
    * Returns a formatted version of the provided XML text.
    */
   protected final String doFormatXmlText(String text) {
      // this is based on a finite state autommaton, processing
      // char by char, to determine the current needed indentation.
      int i = 0;
      int state = START;
      // isFirst drops the leading line break only for tokens written by the shared code at the end
      // of the loop; start tags written in their own branch get one.
      boolean isFirst = true;
      int indentNumber = 0;
      int currentPos = 0;
      int endOfTokenPos = 0;
      char[] textAsChars = null;

      int len = text.length();
      textAsChars = new char[len];
      // The output buffer gets 20% headroom over the input length, e.g. 1000 chars gives capacity
      // 1200.
      text.getChars(0, len, textAsChars, 0);

      // Add some space for indentation
      StringBuffer textBuffer = new StringBuffer(len + len / 5);

      for (; i < textAsChars.length; i++) {
         if (textAsChars[i] == '<') {
            if (textAsChars[i + 1] == '!') {
               if ((textAsChars[i + 2] == '-') && (textAsChars[i + 3] == '-')) {
                  // comment
                  endOfTokenPos = getEndOfComment(textAsChars, i);
                  // A bare line break is written here, and the shared code below adds another
                  // before the comment, leaving one blank line; a comment right after another
                  // comment gets no blank line.
                  if (lineBeforeComments) {
                     if (state != COMMENT) {
                        appendIndentation(textBuffer, 0, 1);
                     }
                  }
                  state = COMMENT;
               } else if (isCDATA(text, i)) {
                  // cdata
                  endOfTokenPos = getEndOfCDATA(textAsChars, i);
                  state = CDATA;
               } else {
                  // markup
                  endOfTokenPos = getEndOfMarkup(textAsChars, i);
                  // Other <! tokens, such as a DOCTYPE, run to the first '>' after the '<'.
                  state = MARKUP;
               }
            } else if (textAsChars[i + 1] == '?') {
               endOfTokenPos = geEndOfPI(textAsChars, i);
               state = PI;
            } else if (textAsChars[i + 1] == '/') {
               // End tag
               endOfTokenPos = getEndOfEndTag(textAsChars, i);
               state = END_TAG;
               // Decrementing before the shared output code puts the end tag at its parent's
               // depth, in line with its start tag.
               indentNumber--;
            } else {
               // Start tag
               endOfTokenPos = getEndOfStartTag(textAsChars, i);
               state = START_TAG;
               // Long tags go through appendAttibutesTag; short ones are written whole after a
               // line break at the current depth.
               if (endOfTokenPos - i > maxTagLength) {
                  appendAttibutesTag(textBuffer, textAsChars, i, endOfTokenPos, indentNumber);
               } else {
                  appendIndentation(textBuffer, indentNumber);
                  textBuffer.append(textAsChars, i, endOfTokenPos + 1 - i);
               }

               i = endOfTokenPos;
               // A tag ending in "/>" has no children and no end tag, so the depth stays as is and
               // scanning resumes after it.
               if (textAsChars[i - 1] == '/') {
                  continue;
               }
               currentPos = passSpace(textAsChars, i + 1);

               // next char is a <, then, the new tag is a child, 
               // unless it is an end tag,
               // and if the next chars are not markup, then, this is some
               // char data
               if (textAsChars[currentPos] == '<') {
                  if (textAsChars[currentPos + 1] == '/') {
                     // The new tag is an end tag, its indentation will be
                     // the same as the parent one
                     state = END_TAG;
                     // Example: for <a> </a>, the end tag goes right after the start tag, with the
                     // space between them, on one line; i++ skips the '>' already written.
                     endOfTokenPos = getEndOfEndTag(textAsChars, currentPos);
                     i++;
                     textBuffer.append(textAsChars, i, endOfTokenPos + 1 - i);
                     i = endOfTokenPos;
                     isFirst = false;
                     continue;
                  } else {
                     // The new tag is an child tag, its indentation will be
                     // bigger than the parent one
                     indentNumber++;
                     // Setting i one before the child's '<' lets the loop increment land on it;
                     // whitespace in between is not copied.
                     i = currentPos - 1;
                     isFirst = false;
                     continue;
                  }
               } else {
                  // char data follows the start tag
                  state = CHAR_DATA;
                  endOfTokenPos = getEndOfCharData(textAsChars, currentPos);
                  // getEndOfCharData stops on '<', so this checks whether the text is followed by
                  // an end tag; e.g. <b>hi</b> is written on one line, from the text through </b>.
                  if (textAsChars[endOfTokenPos + 1] == '/') {
                     // end of current tag;
                     endOfTokenPos = getEndOfEndTag(textAsChars, endOfTokenPos);
                     i++;
                     textBuffer.append(textAsChars, i, endOfTokenPos + 1 - i);
                     i = endOfTokenPos;
                     isFirst = false;
                     state = END_TAG;
                     continue;
                  } else {
                     // next tag is a new child
                     i++;
                     // Otherwise the text becomes the token for the shared code: i moves past the
                     // '>', endOfTokenPos back to the last char before the next '<', and the text
                     // goes on its own line one level deeper, leading whitespace kept.
                     endOfTokenPos--;
                     indentNumber++;
                     // fall into the the default behaviour
                  }
               }
            }
         } else {
            // check whether it is an empty char data
            currentPos = i;
            // A whitespace run is skipped; stepping i back one lets the loop increment land on the
            // next non-space character, so text reached this way loses its leading whitespace.
            i = passSpace(textAsChars, i);
            if (i > currentPos) {
               // only spaces, pass char data and go to next
               i--;
               continue;
            } else {
               // real char data
               endOfTokenPos = getEndOfCharData(textAsChars, i) - 1;
            }
         }

         // Shared output for comments, CDATA, <! markup, processing instructions, end tags and
         // text: a line break and indentation, then the characters from i through endOfTokenPos,
         // after which the loop continues past the token.
         if (isFirst) {
            appendIndentation(textBuffer, indentNumber, 0);
            isFirst = false;
         } else {
            appendIndentation(textBuffer, indentNumber, 1);
         }
         textBuffer.append(textAsChars, i, endOfTokenPos + 1 - i);
         i = endOfTokenPos;
      }

      text = textBuffer.toString();
      return text;
   }

   private final void appendIndentation(StringBuffer buffer, int tabs) {
      appendIndentation(buffer, tabs, 1);
   }
   /**
    * Writes lineDelimiterCount line breaks and then tabs copies of the indent unit; a count of 0
    * only indents.
    */
   private final void appendIndentation(StringBuffer buffer, int tabs, int lineDelimiterCount) {
      for (int i = 0; i < lineDelimiterCount; i++) {
         if (useCarriageReturn) {
            buffer.append('\r');
         }
         buffer.append('\n');
      }
      for (int i = 0; i < tabs; i++) {
         if (stringIndent == null) {
            buffer.append(charIndent);
         } else {
            buffer.append(stringIndent);
         }
      }
   }

   /**
    * Returns the index just past the first "--" found from start+3, which is the '>' of "-->";
    * e.g. <!--x--> at index 0 returns 7.
    */
   private final static int getEndOfComment(char[] textAsChars, int start) {
      int end = start + 3;
      while (end < textAsChars.length) {
         if ((textAsChars[end] == '-') && (textAsChars[end + 1] == '-')) {
            end += 2;
            break;
         }
         end++;
      }
      return end;
   }

   private final static boolean isCDATA(String text, int start) {
      return text.substring(start + 2, start + 2 + CDATA_ID.length()).equals(CDATA_ID);
   }

   /**
    * Returns the index of the '>' in the first "]]>" after the opening nine characters.
    */
   private final static int getEndOfCDATA(char[] textAsChars, int start) {
      int end = start + "<![CDATA[".length();
      while (end < textAsChars.length) {
         if ((textAsChars[end] == ']') && (textAsChars[end + 1] == ']') && (textAsChars[end + 2] == '>')) {
            end += 2;
            break;
         }
         end++;
      }
      return end;
   }

   /**
    * Returns the index of the '>' in the first "?>" after "<?".
    */
   private final static int geEndOfPI(char[] textAsChars, int start) {
      int end = start + 2;
      while (end < textAsChars.length) {
         if ((textAsChars[end] == '?') && (textAsChars[end + 1] == '>')) {
            end++;
            break;
         }
         end++;
      }
      return end;
   }

   private final static int getEndOfStartTag(char[] textAsChars, int start) {
      return getEndOfMarkup(textAsChars, start);
   }

   private final static int getEndOfEndTag(char[] textAsChars, int start) {
      return getEndOfMarkup(textAsChars, start);
   }

   /**
    * Returns the index of the first '>' after start, or the array length when no '>' follows.
    */
   private final static int getEndOfMarkup(char[] textAsChars, int start) {
      int end = start + 1;
      while ((end < textAsChars.length) && (textAsChars[end] != '>')) {
         end++;
      }
      return end;
   }

   /**
    * Returns the index of the next '<', or the array length at the end of the text.
    */
   private final static int getEndOfCharData(char[] textAsChars, int start) {
      int end = start;
      while ((end < textAsChars.length) && (textAsChars[end] != '<')) {
         end++;
      }
      return end;
   }

   /**
    * Finds the first quote character from start, then returns the index of the next quote of the
    * same kind; e.g. for a='x"y' the inner double quote is skipped and the final single quote is
    * returned.
    */
   private final static int getEndOfAttribute(char[] textAsChars, int start) {
      int end = start;
      char quote = 0;
      while (end < textAsChars.length) {
         char current = textAsChars[end];
         if ((current == '"') || (current == '\'')) {
            quote = current;
            break;
         }
         end++;
      }

      end++;
      while ((end < textAsChars.length) &&
             (textAsChars[end] != quote)) {
         end++;
      }

      return end;
   }

   /**
    * Writes the element name, up to the first whitespace, on a new line at the current depth, then
    * each attribute on its own line one level deeper, then the closing ">" or "/>" right after the
    * last attribute; e.g. <e a="1" b="2"> becomes <e, a="1", b="2"> on three lines.
    */
   private final void appendAttibutesTag(StringBuffer buffer, char[] textAsChars, int start, int end, int indentNumber) {
      int attrStart = passNonSpace(textAsChars, start);
      appendIndentation(buffer, indentNumber);
      buffer.append(textAsChars, start, attrStart - start);
      int attrEnd = passSpace(textAsChars, attrStart);
      while (textAsChars[attrEnd] != '>' && textAsChars[attrEnd] != '/') {
         int attrValEnd = getEndOfAttribute(textAsChars, attrEnd);
         appendIndentation(buffer, indentNumber + 1);
         buffer.append(textAsChars, attrEnd, attrValEnd + 1 - attrEnd);
         attrEnd = passSpace(textAsChars, attrValEnd + 1);
      }
      buffer.append(textAsChars, attrEnd, end + 1 - attrEnd);
   }

   /**
    * Only space, line feed, carriage return and tab count as whitespace.
    */
   private static boolean isSpace(char[] textAsChars, int currentPos) {
      boolean space;
      switch (textAsChars[currentPos]) {
         case ' ':
            space = true;
            break;
         case '\n':
            space = true;
            break;
         case '\r':
            space = true;
            break;
         case '\t':
            space = true;
            break;
         default:
            space = false;
      }
      return space;
   }

   /**
    * This helper and passNonSpace return the first index whose character does not match, or the
    * array length.
    */
   private final static int passSpace(char[] textAsChars, int currentPos) {
      while (currentPos < textAsChars.length && isSpace(textAsChars, currentPos)) {
         currentPos++;
      }
      return currentPos;
   }
   private final static int passNonSpace(char[] textAsChars, int currentPos) {
      while (currentPos < textAsChars.length && !isSpace(textAsChars, currentPos)) {
         currentPos++;
      }
      return currentPos;
   }

   /**
    * Formats the given file and writes the result to &lt;file&gt;.formatted.
    */
   public static void main(String[] args)
         throws Exception {
      if (args.length == 0) {
         System.out.println( "Usage : XmlFormatter <fileToFormat>" );
         System.exit( 1 );
      }
      // A '\n' is appended after each line read, so the formatter sees only line feed endings;
      // FileReader reads with the platform default charset.
      BufferedReader br = new BufferedReader( new FileReader( args[0] ) );
      StringBuffer sb = new StringBuffer( 1024 );
      try {
         while (br.ready()) {
            sb.append( br.readLine() ).append( '\n' );
         }
      } finally {
         br.close();
      }
      XmlFormatter fmt = new XmlFormatter();
      // Calls doFormatXmlText directly, so a formatting error propagates out of main instead of
      // being logged.
      String formattedText = fmt.doFormatXmlText( sb.toString() );
      FileWriter fw = new FileWriter( args[0] + ".formatted" );
      try {
         fw.write( formattedText );
         fw.flush();
      } finally {
         fw.close();
      }
      System.out.println( "Done formatting - formatted file is " + args[0] + ".formatted" );
   }


    // lazily loaded class reference used for the logger
    static Class xmlFormatterClass;
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError with the same message.
     */
    static Class loadClass( String className ) {
        try {
            return Class.forName( className );
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
