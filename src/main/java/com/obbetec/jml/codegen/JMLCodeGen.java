/*
 * Generates Java source files from a JML model: writeComponent passes each class of a component to
 * writeClass, which maps the package name to a directory under a root and writes the file through
 * a JMLCodeWriter wrapped around a FileWriter. Each file is written in a fixed order: package,
 * imports, class JavaDoc, declaration, fields, static block, constructors, then methods. Method,
 * constructor and static block bodies are copied from stored body text, split into lines on the
 * platform line separator. The static verbose flag is shared by all callers and only adds a
 * console line per generated file. The main method builds a one-class component, fills a method
 * body by closing a JMLCodeWriter bound to that method, and writes it under "tmp".
 */
package com.obbetec.jml.codegen;

import com.obbetec.jml.dom.JMLCallable;
import com.obbetec.jml.dom.JMLClass;
import com.obbetec.jml.dom.JMLClassRef;
import com.obbetec.jml.dom.JMLComponent;
import com.obbetec.jml.dom.JMLConstructor;
import com.obbetec.jml.dom.JMLField;
import com.obbetec.jml.dom.JMLMember;
import com.obbetec.jml.dom.JMLMethod;
import com.obbetec.jml.dom.JMLParameter;
import com.obbetec.jml.dom.JMLStaticBlock;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class JMLCodeGen
{
	/**
	 * writeMethodBody splits and re-indents only lines that end in exactly this separator; text
	 * using another separator is passed to a single println unchanged.
	 */
	private static final String NL = System.getProperty( "line.separator" );
	private static boolean verbose = false;
	public static void setVerbose(boolean _verbose) { verbose = _verbose; }
	public static boolean getVerbose() { return verbose; }

	/**
	 * The result lines up index by index with the component's class list; an entry is null where
	 * writeClass failed, because writeClass catches and prints its own errors.
	 */
	public static File[] writeComponent(JMLComponent component, File root) throws Exception
	{
		JMLClass[] c = component.getClassList();
		File[] srcFiles = new File[c.length];
		for( int i=0; i<c.length; i++ )
		{
			srcFiles[i] = writeClass( c[i], root );
		}
		return srcFiles;
	}

	/**
	 * Returns null instead of throwing when anything in the try block fails, after printing the
	 * stack trace; a partly written file can be left on disk.
	 */
	public static File writeClass(JMLClass theClass, File root) throws Exception
	{
		try	
		{
			File srcFile = getOutputFile(theClass, root);

			if (verbose) System.out.println("Generating "+srcFile.getAbsolutePath());
			
			// The FileWriter is opened before the inner try, so once it exists the finally below
			// closes it even if a later write throws.
			JMLCodeWriter w = new JMLCodeWriter( new FileWriter( srcFile ));
			try
			{

			//------------------------------------------
			// Write the package statement.
			//------------------------------------------

			String pack = theClass.getPackageName();
			// An empty package name means the default package, so no package statement is written,
			// but the blank line after it still is.
			if( pack.length() > 0 )
			{
				w.print( "package " );
				w.print( pack );
				w.println( ";" );
			}
			w.println();


			//------------------------------------------
			// Write all dependencies.
			//------------------------------------------

			JMLClassRef[] depend = theClass.getDependencyList();
			// Each dependency becomes one import of its full name, written in list order exactly
			// as given.
			for( int i=0; i< depend.length; i++ )
			{
				w.print( "import " );
				w.print( depend[i].getName() );
				w.println( ";" );
			}
			w.println();


			//------------------------------------------
			// Write the class JavaDoc
			//------------------------------------------

			w.javaDoc( theClass.getJavaDoc() );
	
			//------------------------------------------
			// Write all modifiers and names
			//------------------------------------------

			writeClassDeclaration( w, theClass );


			//------------------------------------------
			// Write all the fields
			//------------------------------------------

			w.println();
			w.println( "{" );
			// Indents the members one level inside the class braces; the outdent before the
			// closing brace must match this call.
			w.indent();

			writeFields( w, theClass );
	
			//------------------------------------------
			// Write the static initialization block
			//------------------------------------------

			JMLStaticBlock staticBlock = theClass.getStaticBlock();
			if( staticBlock != null )
				writeStaticBlock( w, staticBlock );
			//------------------------------------------
			// Write the constructors
			//------------------------------------------

			if( !theClass.isInterface() && theClass.getConstructorCount() > 0 )
			{
				// Interfaces never get constructors written, even if the model holds some.
				JMLConstructor[] ctorList = theClass.getConstructorList();
				for (int i=0; i<ctorList.length; i++)
					writeConstructor(w, theClass, ctorList[i]);
			}


			//------------------------------------------
			//write object methods
			//------------------------------------------

			if( theClass.getMethodCount() > 0 )
			{
				// Each declared method goes to writeMethod, which chooses between a signature
				// ending in a semicolon and a full body.
				JMLMethod[] methodList = theClass.getDeclaredMethodList();
				for( int i=0; i<methodList.length; i++ )
				{
					writeMethod( w, theClass, methodList[i] );
				}
			}


			w.println();
			w.outdent();
			w.println( "}" );



			}
			finally
			{
				// Closing here flushes and releases the file on both success and failure; any
				// exception still reaches the outer catch.
				w.close();
			}

			return srcFile;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Writes the header without a trailing newline, for example "public final class Foo extends
	 * Bar implements A, B". Final wins over abstract, and interfaces get neither.
	 */
	protected static void writeClassDeclaration(JMLCodeWriter w, JMLClass theClass)
	{
		//public modifier
		if( theClass.isPublic() )
			w.print( "public " );

		//private and protected not filled in any class
		if( !theClass.isInterface() )
		{
			//final modifier
			if( theClass.isFinal() )
				w.print( "final " );

			//abstract modifier
			else if( theClass.isAbstract() )
				w.print( "abstract " );
		}

		//class or interface declaration
		w.print(theClass.isInterface() ? "interface " : "class ");
		
		//class name
		w.print( theClass.getShortName() );

	
		//------------------------------------------
		//for interfaces, only "extends" can be used
		//------------------------------------------

		if( theClass.isInterface() )
		{
			// An interface's implement list is written after "extends", because interfaces can
			// only extend other interfaces.
			JMLClassRef[] implList = theClass.getImplementList();
			if( implList.length > 0 )
			{
				w.print(" extends ");
				writeImplements(w, implList);
			}
		}


		//------------------------------------------
		//for other classes, can use extends and implements
		//------------------------------------------

		else
		{
			//----------------
			//check for super
			//----------------

			if( theClass.getSuperclass() != null )
			{
				w.print( " extends " );
				w.print( theClass.getSuperclass().getName() );
			}


			//---------------------
			//write any interfaces
			//---------------------

			JMLClassRef[] implList = theClass.getImplementList();
			if( implList.length > 0 )
			{
				w.print(" implements ");
				writeImplements(w, implList);
			}
		}
	}

		
	/**
	 * Turns each dot-separated package segment into a nested directory. For example, package "a.b"
	 * with class Foo under root "out" gives out/a/b/Foo.java. Missing directories are created
	 * before the file path is returned.
	 */
	protected static File getOutputFile(JMLClass entity, File file) 
	{
		String packageName = entity.getPackageName();
	
		while (packageName.length() > 0)
		{
			int i = packageName.indexOf(".");	
			if (i > 0) 
			{
				file = new File(file, packageName.substring(0, i));
				packageName = packageName.substring(i + 1);
			}
			else
			{
				file = new File(file, packageName);
				packageName = "";
			}
		}

		// The result of mkdirs is not checked; if the directory cannot be made, opening the
		// FileWriter fails later and writeClass returns null.
		if (!file.exists())
			file.mkdirs();
	
		file = new File(file, entity.getShortName() + ".java");
		
		return file;
	}
	
		
    protected static void writeFields(JMLCodeWriter w, JMLClass theClass) throws IOException
    {
		// A blank line follows the fields only when at least one field was written.
		if( theClass.getFieldCount() > 0 )
		{
			JMLField[] fieldList = theClass.getFieldList();
			
			for( int i=0; i<fieldList.length; i++ )
				writeField(w, fieldList[i]);
				
			w.println();
			
		}
    }

    /**
     * Modifiers are written in the order access, static, final, transient, volatile. The initial
     * value is written as its toString, so a String value "abc" produces "= abc" with no quotes
     * added.
     */
    protected static void writeField(JMLCodeWriter w, JMLField field) throws IOException
    {
        writeAccessModifier( w, field );

        //static modifier
        if( field.isStatic() )
            w.print( "static " );

        //final modifier
        if( field.isFinal() )
            w.print( "final " );

        //transient modifier
        if( field.isTransient() )
            w.print( "transient " );

        //volatile modifier
        if( field.isVolatile() )
            w.print( "volatile " );

        //type, name
        w.print( field.getType().getName() ); w.print( " " );
        w.print( field.getName() );

        //initial value
        Object initialValue = field.getValue();
        if( initialValue != null )
        {
            w.print( " = " );
            w.print( initialValue.toString() );
        }
        
        w.println( ";" );

    }


	/**
	 * Writes a call expression such as "target.foo(a, b)", passing the callable's parameter names
	 * in order. There is no semicolon or newline, so the caller can embed it in a return or
	 * statement.
	 */
	public static void writeDelegateCall(JMLCodeWriter w, JMLCallable method, String delegateName) throws IOException
	{
		w.print(delegateName);
		w.print(".");
		w.print(method.getName());
		w.print("(");
		JMLParameter param[] = method.getParameterList();
		for (int i=0; i<param.length; i++)
		{
			if( i > 0 )
				w.print(", ");
			w.print(param[i].getName());
		}
		w.print(")");
	}
	
	
	/**
	 * The first paramSkipCount parameters are left out. count, rather than i, decides the commas,
	 * so the first name written has none. For example, params (x, y, z) with skip 1 give "d.m(y,
	 * z)"; a skip of at least the parameter count gives "d.m()".
	 */
	public static void writeDelegateCall(JMLCodeWriter w, JMLCallable method, String delegateName, String delegateMethodName, int paramSkipCount) throws IOException
	{
		w.print(delegateName);
		w.print(".");
		w.print(delegateMethodName);
		w.print("(");
		JMLParameter param[] = method.getParameterList();
		int count = 0;
		for (int i=paramSkipCount; i<param.length; i++)
		{
			if( count++ > 0 )
				w.print(", ");
			w.print(param[i].getName());
		}
		w.print(")");
	}
	
	
	public static void writeDelegateCall(JMLCodeWriter w, JMLCallable method, String delegateName, String delegateMethodName) throws IOException
	{
		writeDelegateCall( w, method, delegateName, delegateMethodName, 0 );
	}
	

    
 	//------------------------------------------
	//method is either a method or abstract method
	//------------------------------------------

	protected static void writeMethod(JMLCodeWriter w, JMLClass theClass, JMLCallable method) throws IOException 
	{
		//------------------------------------------
		//write any javadoc
		//------------------------------------------

		w.javaDoc( method.getJavaDoc() );


		//------------------------------------------
		//write all modifiers and name
		//------------------------------------------

		writeAccessModifier(w, method);


		//--------------------------------------
		//static, synchronized
		//class modifiers not filled in if iface
		//--------------------------------------

		if (method instanceof JMLMethod)
		{
			// Only a JMLMethod carries static, synchronized, final, abstract, native and a return
			// type; any other callable gets just its access modifier and name.
			JMLMethod mm = (JMLMethod)method;

			if (mm.isStatic())
				w.print("static ");

			if (mm.isSynchronized()) 
				w.print("synchronized ");

			//final, abstract
			//class modifiers not filled in if iface
			if( !theClass.isInterface() )
			{
				// Final wins over abstract, and neither is written inside an interface.
				if( mm.isFinal() )
					w.print("final ");
				else if( mm.isAbstract() )
					w.print("abstract ");
			}

			//native
			if (mm.isNative()) 
				w.print("native ");

			//type of return data
			w.print(mm.getReturnType().getName()); 
			w.print(" ");
		}

		
		//method name
		w.print( method.getName() );
		w.print("(");

        // ------------------------------------------------------------------
        // Write the parameters
        // ------------------------------------------------------------------

        writeParameters( w, method.getParameterList() );
		w.print(")");

		
        // ------------------------------------------------------------------
        // Write the exceptions
        // ------------------------------------------------------------------

		JMLClassRef[] excList = method.getExceptionList();
		// The throws clause is written only when the exception list is non-empty; entries are
		// comma separated by writeExceptions.
		if( excList.length > 0 )
		{
			w.print( " throws " );
			writeExceptions( w, excList );
		}
        // ------------------------------------------------------------------
        // For abstracts declarations or methods in an interface,
        // we only need a semicolon.  No method body needs to be written.
        // ------------------------------------------------------------------

		if (method instanceof JMLMethod && (((JMLMethod)method).isAbstract() || theClass.isInterface()))
		{
			// Abstract methods and every JMLMethod of an interface end with a semicolon; callables
			// that are not JMLMethod always get a body.
			w.println(";");
		}
		else
		{
			writeMethodBody( w, method );
		}


        // ------------------------------------------------------------------
        // Write done, add two newlines for neatness.
        // ------------------------------------------------------------------

		w.println();
		// writeMethodBody leaves the closing brace unterminated, so the first println ends that
		// line and the second adds a blank line between methods.
		w.println();
    }
    
    
    /**
     * Opens the body on the signature line with " {", then prints the body text one level deeper.
     * A null body text gives empty braces. The closing brace is printed without a newline, so each
     * caller ends the line itself.
     */
    protected static void writeMethodBody(JMLCodeWriter w, JMLCallable method) throws IOException
    {
        // ------------------------------------------------------------------
        // To make sure that the user generate the body exactly in the format
        // they expect it, we simply paste it in.
        // ------------------------------------------------------------------

		w.println( " {" );
		w.indent();	
		
		int NL_len = NL.length();
		String txt = method.getMethodBodyText();

		if( txt != null )
		{
			int indexOf;
			// For example, with text "x=1;" NL "y=2;", this loop prints "x=1;" and leaves "y=2;",
			// which the check below prints. Text ending in NL leaves nothing over, and two NLs in
			// a row produce an empty line.
			while( (indexOf=txt.indexOf(NL)) > -1 )
			{
				String line = txt.substring( 0, indexOf );
				txt = txt.substring( indexOf+NL_len );
				w.println( line );
			}

			// dump any remaining text if present (no NL terminator).

			if( txt.length() > 0 )
			{
				w.println( txt );
			}
		}

		w.outdent();
		w.print( "}" );
    
	}
	
	
    /**
         * Writes a comma separated list of interfaces.
         */
	protected static void writeImplements(JMLCodeWriter w, JMLClassRef[] implList)
	{
		// done stays false until the first name is written, so commas go only between names.
		boolean done = false;
		for( int i=0; i<implList.length; i++ )
		{
			JMLClassRef impl = implList[i];

			if( done )
				w.print( ", " );

			w.print( impl.getName() );
			done = true;
		}
	}



    /**
     * Uses declaration mode, writing a type before each name.
     */
    protected static void writeParameters(JMLCodeWriter w, JMLParameter[] paramList)
    {
        writeParameters(w, paramList, false);
    }

    /**
     * Writes a comma separated list of parameters.
     * <p>
     * If callMode is true, then only the values will be generated
     * being passed into the method, otherwise declarations
     * will be generated for a method signature.
     */
	protected static void writeParameters(JMLCodeWriter w, JMLParameter[] paramList, boolean callMode)
	{
		// In declaration mode the type is already written before a null name is detected. The
		// IllegalArgumentException is then caught by writeClass, which returns null.
		for( int i=0; i<paramList.length; i++ )
		{
			JMLParameter param = paramList[i];
            String paramName = param.getName();
            
			//leading ,
			if( i > 0 )
				w.print( ", " );

            // Call mode gives "a, b"; declaration mode gives, for example, "final int a, String
            // b".
            if (!callMode)
            {
                if( param.isFinal() )
                    w.print( "final " );
                w.print( param.getType().getName() );
                w.print( " " );
            }

			if( paramName == null )
				throw new IllegalArgumentException( "parameter does not have a name" );

			w.print(paramName);
		}
	}

	
    /**
     * Produces "static {", the body, and "}" followed by three newlines: one ends the brace line
     * and two add blank lines.
     */
    protected static void writeStaticBlock( JMLCodeWriter w, JMLStaticBlock staticBlock ) throws IOException
    {
	    w.print( "static" );

		writeMethodBody( w,	staticBlock );

		w.println();
		w.println();
		w.println();
    }

	
	/**
	 * Uses the class's short name with no return type. Unlike writeMethod, it writes no JavaDoc
	 * and always writes a body.
	 */
	protected static void writeConstructor(JMLCodeWriter w, JMLClass theClass, JMLConstructor ctor) throws IOException
	{
		writeAccessModifier( w, ctor );

		w.print( theClass.getShortName() );
		w.print( "(" );

		writeParameters( w, ctor.getParameterList() );

        w.print( ")" );
	
        // The throws clause is written only when the constructor declares exceptions.
        if( ctor.getExceptionCount() > 0 )
        {
            w.print( " throws " );
			writeExceptions( w, ctor.getExceptionList() );
            
        }
	
		writeMethodBody( w, ctor );
		
		
		w.println();
		w.println();
		w.println();
	}
	

    protected static void writeExceptions(JMLCodeWriter w, JMLClassRef[] excList)
    {
        // doneAny puts a comma before every exception name except the first.
        boolean doneAny = false;
        for( int i=0; i<excList.length; i++ )
        {
            JMLClassRef ex = excList[i];
    
            //leading comma
            if( doneAny )
                w.print( ", " );
                
            w.print( ex.getName() );
            doneAny = true;
        }
    }



	/**
	 * Writes the access modifier (public, private or protected) of the member.
	 */
	protected static void writeAccessModifier(JMLCodeWriter w, JMLMember member)
	{
		//public modifier, nothing for package modifier
		if( member.isPublic() )
			w.print( "public " );

		else if( member.isPrivate() )
			w.print( "private " );

		else if( member.isProtected() )
			w.print( "protected " );
	}

    /**
     * Demo entry point: writes one generated class under a "tmp" directory in the working
     * directory.
     */
    public static void main(String[] args)
    {
        File TEST_DIR = new File("tmp");
        TEST_DIR.mkdirs();

        JMLComponent comp = new JMLComponent();
        JMLClass clazz = new JMLClass();
        clazz.setAbstract(false);
        clazz.setClassName("JMLCodeGen_TEST");

        JMLMethod m = new JMLMethod("m");
        m.setAbstract(false);
        m.setReturnType("void");

        // A writer built on a method collects text in a StringWriter and stores it as the method's
        // body only on close(), so close must come before writeComponent.
        JMLCodeWriter w = new JMLCodeWriter(m);
        // startBlock prints "synchronized(this) {" and indents; endBlock below outdents and prints
        // the closing brace.
        w.startBlock("synchronized(this)");
        w.println("System.out.println( \"Hello\" );");
        w.endBlock();
        w.close();
        clazz.addMethod(m);

        comp.addClass(clazz);

        try
        {
            // writeClass prints its own errors and returns null. This catch handles anything else
            // thrown while writing the component.
            writeComponent(comp,TEST_DIR);
        }
        catch(Throwable err)
        {
            err.printStackTrace();
        }
    }
}
