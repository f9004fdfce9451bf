package com.obbetec.jml.dom;

/**
 * This class contains the implementation of a method body.  It can be
 * set as text or as binary data.
 */
public class JMLMethodBody
{
  /**
   * Did we setup this method body as a binary object?
   *
   * @return true if we are to obtain the method body as binary data, false for text
   */
  public boolean isBinary()
  {
    // This flag decides which getter is allowed. A new body is text mode with null text.
    return binary;
  }
  
  /**
   * Set the body text for this method.  This text should not contain
   * the enclosing braces, nor the method declaration.  Just the body
   * text.
   *
   * @param bodyText the text to assign to this method's body
   */
  public void setBodyText(String bodyText)
  {
    // Each setter clears the other form, so only one representation is held at a time.
    methodBodyText = bodyText;
    methodBodyData = null;
    binary = false;
  }
  
  /**
   * Set the body text for this method from lines joined with newlines.
   * This text should not contain the enclosing braces, nor the method
   * declaration.  Just the body text.
   *
   * @param bodyText the text to assign to this method's body
   */
  public void setBodyText(String[] bodyText)
  {
    // An empty array gives "". Lines are joined with "\n" and no trailing newline, so {"a","b"}
    // gives "a\nb".
    if (bodyText.length > 0)
    {
      StringBuffer buff = new StringBuffer(1000);
      
      buff.append(bodyText[0]);
      
      for (int i = 1; i < bodyText.length; i++)
      {
        buff.append("\n");
        buff.append(bodyText[i]);
      }
      
      methodBodyText = buff.toString();
    }
    else
      methodBodyText = "";
    
    methodBodyData = null;
    binary = false;
  }
  
  /**
   * Set the body data for this method.  The binary data should not
   * contain any function declarations.
   *
   * @param bodyData the binary data to assign to this method's body
   */
  public void setBodyData(char[] bodyData)
  {
    // The array reference is stored as given, so later changes made by the caller show through.
    methodBodyData = bodyData;
    methodBodyText = null;
    binary = true;
  }
  
  /**
   * Return the text for this method if any was specified.
   *
   * @return the method body as a text string
   */
  public String getBodyText()
  {
    // Before any setter is called, this returns null rather than throwing.
    if (binary)
      throw new IllegalArgumentException("Method body is not text data");
    return methodBodyText;
  }
  
  /**
   * Return the binary data for this method if any was specified.
   *
   * @return the method body as binary data
   */
  public char[] getBodyBinary()
  {
    // A new body is not binary, so this throws until setBodyData is called.
    if (binary)
      return methodBodyData;
    throw new IllegalArgumentException("Method body is text data, not binary");
  }
  
  private boolean binary;
  private String methodBodyText = null;
  private char[] methodBodyData = null;
}
