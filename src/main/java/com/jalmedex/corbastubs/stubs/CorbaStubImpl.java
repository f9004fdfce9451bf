package com.jalmedex.corbastubs.stubs;

import com.jalmedex.corbastubs.api.CorbaStub;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.api.CorbaStubHelper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Method;

import org.omg.CORBA.TypeCode;

/**
 *	Generic CorbaStub implementation class.
 *	Uses a CorbaStubHelper (created directly or obtained through
 *	CorbaStubFactory) to invoke methods on CORBA server components.
 *
 *	This Stub implementation works for any Corba class, as long
 *	as the ClassLoader loads the required Corba classes.
 *
 */
public class CorbaStubImpl
	extends CorbaStubBaseImpl
	implements CorbaStub
{
//------------------------------------------------------------------- Class Static Fields
	private static final String MODULE = "common.corbastubs.CorbaStubImpl";
	
	private static final Logger logger = LogControl.getLogger(MODULE);


//------------------------------------------------------------------- Instance Fields
	private CorbaStubHelper helper = null;
	private ClassLoader loader = null;

//------------------------------------------------------------------- Constructors
	/**
	 *	Empty Constructor -- does nothing.
	 */
	public CorbaStubImpl() {}

	/**
	 *	Constructor takes the same arguments as init (stubName,loader).
	 *	@param stubName fully qualified Stub class name
	 *	@param loader ClassLoader
	 */
	public CorbaStubImpl(String stubName, ClassLoader loader)
		throws CorbaStubException
	{
		init(stubName,loader);
	}

	public CorbaStubImpl(String stubName, ClassLoader loader, CorbaStubFactory factory)
		throws CorbaStubException
	{
		// The factory supplies the helper for this stub name. A null factory throws
		// NullPointerException.
		this(stubName,loader,factory.getHelper(stubName));
	}

	public CorbaStubImpl(String stubName, ClassLoader loader, CorbaStubHelper helper)
		throws CorbaStubException
	{
		init(stubName,loader,helper);
	}

//------------------------------------------------------------------- Public Methods
	/**
	 *	Initializes a Stub object, creating a helper for the Stub class.
	 *	Called by the constructors.
	 */
	public void init(String stubName, ClassLoader loader)
		throws CorbaStubException
	{
		init(stubName,loader,new CorbaStubHelperImpl(stubName,loader));
	}

	public void init(String stubName, ClassLoader loader, CorbaStubHelper helper)
		throws CorbaStubException
	{
		// The base class is initialised first, then the helper and loader are stored.
		super.init(stubName,loader);
		this.helper = helper;
		this.loader = loader;
	}

	/**
	 * Returns the stub name unchanged, with no Holder conversion.
	 */
	protected String stubToClassName(String stubName)
	{
		return stubName;
	}
	
	/**
	 *	CorbaStub interface method.
	 *	Performs a remote method invocation with the given object, method
	 *	name and args.  The object is a standard CORBA object, unbound.
	 *	Directs remote method invocation to server implementation.
	 */
	public Object[] invoke(org.omg.CORBA.Object remoteCorbaObj, String methodName, Object args[])
		throws CorbaStubException
	{
		Object results[] = null;
		// Null args are treated as zero arguments. The method is chosen by name and argument count
		// only.
		int argsLength = (args == null ? 0 : args.length);
		// Get the method matching the count of the args
		Method methodObject = getMethod(methodName,argsLength);
		// values for local reflection method invocation
		Class params[] = methodObject.getParameterTypes();
		
		// convert args to inout Holder instances
		int numInoutParams = 0;
		for ( int i = 0 ; i < argsLength ; i++ )
		{
			if ( CorbaStubHolder.isHolder(params[i]) )
			{
				// The caller's args array is modified in place: each entry for a Holder parameter
				// is replaced by a Holder wrapping the original value.
				args[i] = CorbaStubHolder.createHolder(params[i],args[i]);
				numInoutParams++;
			}
		}
		
		// Run the remote service in target object
		results = new Object[numInoutParams+1];
		results[0] = invokeMethod(helper.narrow(remoteCorbaObj),methodObject,args);

		if (logger.isDebugEnabled())
		{
			logger.debug("return: "+results[0]);
			// This runs before the out values are copied back, so the "out" lines always log null.
			for ( int i = 1 ; i < results.length ; i++ )
			{
				logger.debug("out "+i+": "+results[i]);
			}
		}
		// convert Holder instances to values
		int inoutIndex = 1;
		// This must use the same isHolder test as the wrapping loop so that result slots line up
		// with the Holder arguments.
		for ( int i = 0 ; i < argsLength ; i++ )
		{
			if ( CorbaStubHolder.isHolder(params[i]) )
				results[inoutIndex++] = CorbaStubHolder.getValue(args[i]);
		}
		return results;
	}

	public TypeCode getCorbaType()
		throws CorbaStubException
	{
		return helper.getCorbaType();
	}
	
	public String id() throws CorbaStubException
	{
		return helper.id();
	}


//------------------------------------------------------------------- MAIN
	public static void main(String args[])
	{
	}
}
