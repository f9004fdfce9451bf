package com.obbetec.debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

public class Debug
{
	/**
	 * Sets a static, non-final DEBUG field declared by theClass itself to debugFlag; inherited
	 * fields are not searched. Problems are printed, never thrown.
	 */
	public static void setDebug(Class theClass, boolean debugFlag)
	{
		try
		{
			// returns the DEBUG field declared by the specified class
			Field debugField = theClass.getDeclaredField("DEBUG");
			
			if (debugField == null) // if the debug field doesn't even exist.
			{
				System.out.println("could not set DEBUG flag for " + theClass + " because it does not exist!");
			}
			else if (Modifier.isFinal(debugField.getModifiers())) // if we can't set it, because it's final
			{
				System.out.println("could not set DEBUG flag for " + theClass + " because it is final!");
			}
			else if (!Modifier.isStatic(debugField.getModifiers())) // if we can't set it because it's not static
			{
				System.out.println("could not set DEBUG flag for " + theClass + " because it is not static!");
			}
			else
			{
				debugField.setBoolean(null /* static field */, debugFlag);
			} 
		}
		catch(Exception e)
		{
			System.out.println("Failed to set debug flag on " + theClass + " - " + e);
		}
	}
	
	
	/** 
	 * attach to standard output the full stack trace of the calling method.
	**/
	public static void showStackTrace()
	{
		System.out.println(Debug.getStackTrace());
	}
	
	
	
	/** 
	 * attach to standard output the stack trace of the calling method, limited by maxDepth.
	**/
	public static void showStackTrace(int maxDepth)
	{
		System.out.println(Debug.getStackTrace(maxDepth));
	}
	
	
	
	/** 
	 * attach to standard output just the name of the calling method
	**/
	public static void showMethodName()
	{
		// get the stack trace, parse out the first entry
		String stackTrace = getStackTrace();
		
		int at = stackTrace.indexOf("at ");
		int bracket = stackTrace.indexOf("(", at);
		
		// Trace lines begin with a tab, so a found "at " is past index 0. For example, "\tat
		// com.a.B.run(B.java:5)" prints "com.a.B.run()". Frames of this package are already
		// removed, so this is the caller.
		if (at > 0 && bracket > 0)
		{
			System.out.println(stackTrace.substring(at + 3, bracket) + "()");
		}
		else
			System.out.println("unknown method");
	}
	
	
	
	/** 
	 * constructs and returns a stack trace without the entries of this package,
	 * limited by maxDepth
	**/
	public static String getStackTrace(int maxDepth)
	{
		return _getStackTrace(maxDepth);
	}
	
	
	
	/** 
	 * constructs and returns a stack trace without the entries of this package
	**/
	public static String getStackTrace()
	{
		return _getStackTrace(-1);
	}
	
	
	
	// the actual worker
	private static String _getStackTrace(int maxDepth)
	{
		// A maxDepth of -1 means unlimited; otherwise up to maxDepth + 1 entries are kept, because
		// depth is checked before it is incremented (maxDepth 2 gives 3 lines). Frames from
		// com.obbetec.debug are skipped and not counted.
		try
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			(new DebugException()).printStackTrace(pw);
			pw.close();
			sw.close();
			
			// The trace starts with the "Stack Trace:" header from DebugException; only "at" lines
			// survive parsing.
			StackEntry[] stack = stackAsArray(sw.toString());
			
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			
			int depth = 0;
			for (int i=0; i<stack.length; i++)
			{
				if ((maxDepth == -1 || depth <= maxDepth) &&
					stack[i].getClassName().startsWith("com.obbetec.debug.") == false)
				{
					pw.println(stack[i]);
					
					depth++;
				}
			}
			pw.close();
			sw.close();
			
			return sw.toString();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	
		// Reached only if closing a StringWriter throws.
		return "";
	}
	
	
	
	/** build a stack from a stack trace **/
	public static StackEntry[] stackAsArray(String stackTrace) throws IOException
	{
		String raw = stackTrace.toString();
		BufferedReader r = new BufferedReader(new StringReader(raw));
		
		Vector temp = new Vector();
		for (String line = r.readLine(); line != null; line = r.readLine())
		{		
			// Keeps only frame lines; headers and "... n more" lines are dropped.
			if (line.trim().startsWith("at "))
			{
				// line is a stack entry
				temp.addElement(new StackEntry(line));
			}
		}
		
		StackEntry[] stack = new StackEntry[temp.size()];
		temp.copyInto(stack);
		
		return stack;
	}
	
	
	/** this is a special (un-caught) exception whose stack trace we parse **/
	static class DebugException extends Exception
	{
		public String toString() { return "Stack Trace:"; }
	}
	
	
	/** holds information parsed out of a stack trace "at" line **/
	static class StackEntry
	{
		private String rawInfo;
		private String className;
		private String methodName;
		
		public StackEntry(String text)
		{
			// rawInfo keeps the original indentation and is what toString, and so the printed
			// trace, returns.
			rawInfo = text;
			
			text = text.trim();
			if (text.startsWith("at "))
			{
				// "at com.a.B.run(B.java:5)" gives className "com.a.B" and methodName "run"; the
				// last dot before the parenthesis splits them. Text without "at " leaves both
				// null.
				int paren = text.indexOf('(');
				int dot = text.lastIndexOf('.', paren);
				className = text.substring(3, dot);
				methodName = text.substring(dot + 1, paren);
			}
		}
		
		
		public String toString()
		{
			return rawInfo;
		}
		
		
		public String getClassName()
		{
			return className;
		}
		
		
		public String getMethodName()
		{
			return methodName;
		}
	}
}
