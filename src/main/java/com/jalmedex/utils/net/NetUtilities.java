package com.jalmedex.utils.net;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.IOException;
import java.net.InetAddress;
import java.security.Security;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * General purpose Net utilities.
 */
public class NetUtilities
{
    /** Cached class object of this class, used for the logger name. */
    static Class netUtilitiesClass;

    /**
     * The logger is named after this class. The class object is looked up by name and cached in
     * netUtilitiesClass.
     */
    static final Logger logger = LogControl.getLogger((netUtilitiesClass == null? (netUtilitiesClass = loadClass("com.jalmedex.utils.net.NetUtilities")): netUtilitiesClass).getName());

    private static final String PROTOCOL_HANDLER_PKG_PROP = "java.protocol.handler.pkgs";
    /** JSSE protocol handler package */
    private static final String JSSE_PROTOCOL_HANDLER_PKG = "com.sun.net.ssl.internal.www.protocol";

    /**
     * Host names and textual addresses that isLocalAddress treats as this machine. The set is
     * filled in the static block and only read afterwards.
     */
    private static final Set localAddresses = new HashSet();

	static
    {
        // add useful things to the list of aliases for 127.0.0.1
        // fine tuning to figure out what machines we are running on
        // is done using the isLocalAddress method
        localAddresses.add("localhost");
        localAddresses.add("127.0.0.1");

        // Any failure while resolving the host is logged and swallowed. The class still loads,
        // with only the loopback entries.
        try
        {
            InetAddress localhostAddress = InetAddress.getLocalHost();
            String hostname = localhostAddress.getHostName();
            localAddresses.add(hostname);

            // Every address the host name resolves to is added both as text and by name, so either
            // form matches later.
            InetAddress[] locals = InetAddress.getAllByName(hostname);
            for(int i = 0; i < locals. length; i++)
            {
                InetAddress addr = locals[i];
                if(addr.getHostAddress() != null){
                    localAddresses.add(addr.getHostAddress());
                }

                if(addr.getHostName() != null){
                    localAddresses.add(addr.getHostName());
                }
            }
        }
        catch(Exception e)
        {
            logger.error("failed to work out local addresses", e);
        }
    }

    /**
     * hidden constructor.
     */
    private NetUtilities()
    {
    }

    /**
     * registers the SunJSSE security provider <code>com.sun.net.ssl.internal.ssl.Provider</code>
     * and all possible java.protocol.handler.pkgs.
     */
    public static void initSSL()
    {
        Provider provider = new com.sun.net.ssl.internal.ssl.Provider();
        String name = provider.getName();

        // Adds the provider at most once per provider name, so repeated calls add no duplicates.
        if(Security.getProvider(name) == null)
        {
            Security.addProvider(provider);

            if (logger.isDebugEnabled())
            {
                logger.debug("added Security provider " + name);
            }
        }

        String protocolHandlerPkgs = System.getProperty(PROTOCOL_HANDLER_PKG_PROP);
        // An unset or blank property becomes just the JSSE package. Otherwise the package is
        // appended after a '|' unless it is already an exact token, so repeated calls leave the
        // value unchanged.
        if ((protocolHandlerPkgs == null) || (protocolHandlerPkgs.trim().length() == 0))
        {
            protocolHandlerPkgs = JSSE_PROTOCOL_HANDLER_PKG;
        }
        else
        {
            StringTokenizer st = new StringTokenizer(protocolHandlerPkgs, "|");
            boolean contains = false;
            while (st.hasMoreTokens())
            {
                if (JSSE_PROTOCOL_HANDLER_PKG.equals(st.nextToken()))
                {
                    contains = true;
                    break;
                }
            }

            if (!contains)
            {
                protocolHandlerPkgs += "|" + JSSE_PROTOCOL_HANDLER_PKG;

            if (logger.isDebugEnabled())
            {
                logger.debug("added protocol handler " + JSSE_PROTOCOL_HANDLER_PKG);
            }
            }
        }
        System.setProperty(PROTOCOL_HANDLER_PKG_PROP, protocolHandlerPkgs);
    }


    /**
     * Checks to see of the provided <code>InetAddress</code> is a local address of this machine.
     *
     * @param  inetAddress networked <code>InetAddress</code> to be checked.
     * @return true if the <code>InetAddress</code> is a local address of this machine.
     * @throws IOException when local resolution of addresses fails.
     */
    public static boolean isLocalAddress(InetAddress inetAddress)
    	throws IOException
    {
        if (logger.isDebugEnabled()){
        	logger.debug("Checking whether InetAddress=[" + inetAddress + "] is local");
    	}

        boolean isLocal = false;
        // Null and multicast addresses are never treated as local.
        if (inetAddress == null)
        {
            isLocal = false;
        } else if (inetAddress.isMulticastAddress()) {
    		isLocal = false;
        } else {
        	String addr = inetAddress.getHostAddress();
        	if (addr != null && localAddresses.contains(addr))
        	{
        		isLocal = true;
        	} else {
	        	// Falls back to the host name, which may need a reverse lookup, when the textual
	        	// address is not in the set.
	        	String name = inetAddress.getHostName();
	      		isLocal = (name != null && localAddresses.contains(name));
        	}
        }

        if (logger.isDebugEnabled()){
        	logger.debug("Checked InetAddress=[" + inetAddress + "] isLocal=" + isLocal);
    	}

        return isLocal;
    }

	/**
	 * Internal wrapper around <code>Class.forName(String)</code>.
	 * @param className The name of the class to be loaded.
	 */
    static Class loadClass(String className)
    {
    	try
    	{
    		return Class.forName(className);
    	}
    	catch(ClassNotFoundException cnfe)
    	{
    		// A missing class surfaces as an Error, which fails this class's static
    		// initialisation.
    		throw new NoClassDefFoundError(cnfe.getMessage());
    	}
    }

}
