package com.jalmedex.invocation.call;

import com.jalmedex.invocation.AnyValue;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.server.RMIClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Container class for parameters and return values for Invocations.
 */
public class DynamicValue implements AnyValue,Cloneable,Serializable
{

    private final static String MODULE = "invocation.call.DynamicValue";
    protected static final Logger logger = LogControl.getLogger(MODULE);


    private final static boolean DEEP_COPY_PARAMS_ON_CLONE = true;

    /**
     * Creates a new DynamicValue
     */
    public DynamicValue()
    {
        super();
    }
    
    public DynamicValue(int type,Object value)
    {
        this.value = value;
        this.type = type;
    }

    /**
     * Creates a new DynamicValue initialised with an Object payload.
     */
    public DynamicValue(Object objVal)
    {
        this(0,objVal);
    }

    /**
     * Creates a new DynamicValue initialised with a String payload
     *
     * @param strRet The new value for the DynamicValue
     */
    public DynamicValue(String strRet)
    {
        this(41,strRet);
    }

    /**
     * Creates a new DynamicValue initialised with an int payload.
     *
     * @param intRet The new value for the DynamicValue
     */
    public DynamicValue(int intRet)
    {
        this(14,new Integer(intRet));
    }

    /**
     * Creates a new DynamicValue initialised with a short payload.
     *
     * @param shortRet The new value for the DynamicValue
     */
    public DynamicValue(short shortRet)
    {
        this(13,new Short(shortRet));
    }

    /**
     * Creates a new DynamicValue initialised with a long payload.
     *
     * @param longRet The new value for the DynamicValue
     */
    public DynamicValue(long longRet)
    {
        this(15,new Long(longRet));
    }

    /**
     * Creates a new DynamicValue initialised with a float payload.
     *
     * @param floatRet The new value for the DynamicValue
     */
    public DynamicValue(float floatRet)
    {
        this(21,new Float(floatRet));
    }

    /**
     * Creates a new DynamicValue initialised with a double payload.
     *
     * @param doubleRet The new value for the DynamicValue
     */
    public DynamicValue(double doubleRet)
    {
        this(22,new Double(doubleRet));
    }

    /**
     * Creates a new DynamicValue initialised with a byte payload.
     *
     * @param byteRet The new value for the DynamicValue
     */
    public DynamicValue(byte byteRet)
    {
        this(11,new Byte(byteRet));
    }

    /**
     * Creates a new DynamicValue initialised with a char payload.
     *
     * @param charRet The new value for the DynamicValue
     */
    public DynamicValue(char charRet)
    {
        this(12,new Character(charRet));
    }

    /**
     * Creates a new DynamicValue initialised with a boolean payload.
     *
     * @param booleanRet The new value for the DynamicValue
     */
    public DynamicValue(boolean booleanRet)
    {
        this(31,new Boolean(booleanRet));
    }

    public int getType()
    {
        return type;
    }

    // Maps wrapper class names to their type codes
    private static final Map anyMap = new HashMap();
    static
    {
        anyMap.put("java.lang.Boolean",new Character('\u001f'));
        anyMap.put("java.lang.Byte",new Character('\u000b'));
        anyMap.put("java.lang.Character",new Character('\f'));
        anyMap.put("java.lang.Short",new Character('\r'));
        anyMap.put("java.lang.Integer",new Character('\u000e'));
        anyMap.put("java.lang.Long",new Character('\u000f'));
        anyMap.put("java.lang.Float",new Character('\u0015'));
        anyMap.put("java.lang.Double",new Character('\u0016'));
        anyMap.put("java.lang.String",new Character(')'));
    }

    protected void setValue(char type, Object objVal)
    {
        this.type = type;
        this.value = objVal;
    }

    /**
     * Sets the value of this DynamicValue
     *
     * @param objVal The new object value for the DynamicValue
     */
    public void setObjectValue(Object objVal)
    {
        if(logger.isDebugEnabled())
            if(objVal!=null && !(objVal instanceof Serializable))
                throw new IllegalArgumentException("DynamicValue type must be Serializable, not "+objVal.getClass().getName());

        value = objVal;
        if(objVal!=null)
        {
            Character mapType = (Character)anyMap.get(objVal.getClass().getName());
            if(mapType!=null)
                type = mapType.charValue();
            else
                type = 0;
        }
        else
            type = 0;
    }

    public void setStringValue(String val)
    {
        this.setValue(')',val);
    }
    public void setIntValue(int val)
    {
        this.setValue('\u000e',new Integer(val));
    }
    public void setShortValue(short val)
    {
        this.setValue('\r',new Short(val));
    }
    public void setLongValue(long val)
    {
        this.setValue('\u000f',new Long(val));
    }
    public void setBooleanValue(boolean val)
    {
        this.setValue('\u001f',new Boolean(val));
    }
    public void setCharValue(char val)
    {
        this.setValue('\f',new Character(val));
    }
    public void setByteValue(byte val)
    {
        this.setValue('\u000b',new Byte(val));
    }
    public void setFloatValue(float val)
    {
        this.setValue('\u0015',new Float(val));
    }
    public void setDoubleValue(double val)
    {
        this.setValue('\u0016',new Double(val));
    }


    /**
     * Retrieves the object payload from this DynamicValue
     *
     * @return The objectValue
     */
    public Object getObjectValue()
    {
        boolean debugLogging = logger.isDebugEnabled();
        Object obj = value;
        if (obj!=null)
        {
            // See if we need to remarshall
            ClassLoader ccl = Thread.currentThread().getContextClassLoader();
            ClassLoader objClassLoader = obj.getClass().getClassLoader();
            if(debugLogging) logger.debug("getObjectValue: contextClassLoader="+ccl+", objectClassLoader="+objClassLoader+", systemClassLoader="+systemClassLoader+", objClass="+obj.getClass().getName());


            if (ccl!=null && objClassLoader!=null &&
                objClassLoader!=systemClassLoader && objClassLoader!=ccl )
            {
                // See if we can load the class in the context ClassLoader
                try
                {
                    ccl.loadClass(obj.getClass().getName() );

                    // we can - remarshall it!
                    if (debugLogging) logger.debug("getObjectValue: remarshalling object of type "+obj.getClass().getName()+", contextClassLoader="+ccl+", systemClassLoader="+systemClassLoader+", objectClassLoader="+objClassLoader,new Throwable("TRACING REMARSHALLING"));

                    MarshalledObject mo = new MarshalledObject<Object>(obj);
                    obj = mo.get();
                    if (debugLogging) logger.debug("remarshall complete with objectClassLoader="+obj.getClass().getClassLoader().toString()+RMIClassLoader.getClassAnnotation(obj.getClass()));

                }
                catch (IOException ioe)
                {
                    throw new RuntimeException("Cannot deserialize paramater object "+obj + " - " + ioe);
                }
                catch (ClassNotFoundException cnfe)
                {
                    if (debugLogging) logger.debug("Cannot remarshall paramater object into current classloader "+obj + " - " + cnfe);
                }
                catch (Throwable t)
                {
                    if (debugLogging) logger.debug("Cannot remarshall parameter object into current ClassLoader "+obj+": "+t.getClass().getName()+": "+t.getMessage());
                }
            }
        }

        return obj;
    }

    /**
     * Retrieves the string payload from this DynamicValue
     *
     * @return The string value of the DynamicValue
     */
    public String getStringValue()
    {
        if(value==null)
            return null;

        if ( value instanceof String)
            return (String)value;
        else
            return String.valueOf(value);
    }

    /**
     * Retrieves the int payload from this DynamicValue
     *
     * @return The intValue
     */
    public int getIntValue()
    {
        if(value==null)
            throw new IllegalArgumentException("Cannot return null value as primitive type int");

        if (value instanceof Number)
            return ((Number)value).intValue();
        else
        {
            int iRet;

            try
            {
                iRet  = (Integer.valueOf(getStringValue())).intValue();
            }
            catch (NumberFormatException ne)
            {
                throw new IllegalArgumentException(ne.getMessage());
            }
            return iRet;
        }
    }

    /**
     * Retrieves the short payload from this DynamicValue
     *
     * @return The shortValue
     */
    public short getShortValue()
    {
        if(value==null)
            throw new IllegalArgumentException("Cannot return null value as primitive type short");

        if (value instanceof Number)
            return ((Number)value).shortValue();
        else
        {
            short sRet;

            try
            {
                sRet  = (Short.valueOf(getStringValue())).shortValue();
            }
            catch (NumberFormatException ne)
            {
                throw new IllegalArgumentException(ne.getMessage());
            }
            return sRet;
        }
    }

    /**
     * Retrieves the long payload from this DynamicValue
     *
     * @return The longValue
     */
    public long getLongValue()
    {
        if(value==null)
            throw new IllegalArgumentException("Cannot return null value as primitive type long");

        if (value instanceof Number)
            return ((Number)value).longValue();
        else
        {
            long longRet;

            try
            {
                longRet  = (Long.valueOf(getStringValue())).longValue();
            }
            catch (NumberFormatException ne)
            {
                throw new IllegalArgumentException(ne.getMessage());
            }
            return longRet;
        }
    }

    /**
     * Retrieves the boolean payload from this DynamicValue
     *
     * @return The boolean
     */
    public boolean getBooleanValue()
    {
        if(value==null)
            throw new IllegalArgumentException("Cannot return null value as primitive type boolean");

        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        else
        {
            boolean bRet;

            try
            {
                bRet  = (Boolean.valueOf(getStringValue())).booleanValue();
            }
            catch (NumberFormatException ne)
            {
                throw new IllegalArgumentException(ne.getMessage());
            }
            return bRet;
        }
    }

    /**
     * Retrieves the float payload from this DynamicValue
     *
     * @return The floatValue
     */
    public float getFloatValue()
    {
        if(value==null)
            throw new IllegalArgumentException("Cannot return null value as primitive type float");

        if (value instanceof Number)
            return ((Number)value).floatValue();
        else
        {
            float fRet;

            try
            {
                fRet  = (Float.valueOf(getStringValue())).floatValue();
            }
            catch (NumberFormatException ne)
            {
                throw new IllegalArgumentException(ne.getMessage());
            }
            return fRet;
        }
    }

    /**
     * Retrieves the double payload from this DynamicValue
     *
     * @return The double value
     */
    public double getDoubleValue()
    {
        if(value==null)
            throw new IllegalArgumentException("Cannot return null value as primitive type double");

        if (value instanceof Number)
            return ((Number)value).doubleValue();
        else
        {
            double dRet;

            try
            {
                dRet  = (Double.valueOf(getStringValue())).doubleValue();
            }
            catch (NumberFormatException ne)
            {
                throw new IllegalArgumentException(ne.getMessage());
            }
            return dRet;
        }
    }

    /**
     * Retrieves the char payload from this DynamicValue
     *
     * @return The charValue
     */
    public char getCharValue()
    {
        if(value==null)
            throw new IllegalArgumentException("Cannot return null value as primitive type char");

        char cRet;
        if ( value instanceof Character)
            cRet = ((Character)value).charValue();
        else
        {
            String strVal = getStringValue();
            if (strVal.length() != 1)
                throw new IllegalArgumentException("Could not convert value "+this+" to Character");
            cRet = strVal.charAt(0);
        }
        return cRet;
    }

    /**
     * Retrieves the byte payload from this DynamicValue
     *
     * @return The byteValue
     */
    public byte getByteValue()
    {
        if(value==null)
            throw new IllegalArgumentException("Cannot return null value as primitive type byte");

        if (value instanceof Number)
            return ((Number)value).byteValue();
        else
        {
            byte bRet;

            try
            {
                bRet  = (Byte.valueOf(getStringValue())).byteValue();
            }
            catch (NumberFormatException ne)
            {
                throw new IllegalArgumentException(ne.getMessage());
            }
            return bRet;
        }
    }

    public Object clone()
    {
        DynamicValue clone = null;
        try
        {
            clone  = (DynamicValue)super.clone();
        }
        catch(CloneNotSupportedException cnse)
        {
            throw new RuntimeException("DynamicValue failed to clone: "+cnse);
        }
        if(DEEP_COPY_PARAMS_ON_CLONE && value!=null && !isImmutableValue(value))
        {
            if(logger.isDebugEnabled()) logger.debug("perfoming deep copy of "+value.getClass().getName()+", contextClassLoader="+Thread.currentThread().getContextClassLoader()+", systemClassLoader="+systemClassLoader+", objectClassLoader="+value.getClass().getClassLoader());
            try
            {
                MarshalledObject mo = new MarshalledObject<Object>(value);
                clone.value = mo.get();
            }
            catch (Throwable error)
            {
                logger.error("cloning DynValue return object",error);
                throw new RuntimeException("Error cloning return object: "+error);
            }
        }

        return clone;
    }

    /**
     * Detemine if the value is an Immutable type payload.
     * @param obj The value of the DynamicValue
     * @return true if type is Immutable
     */
    protected final boolean isImmutableValue(Object obj)
    {
        if (obj instanceof String || 
            (obj instanceof Number && obj.getClass().getName().startsWith("java.lang")) ||
            obj instanceof Boolean )
        {
            return true;
        } 
        return false;
    }

    public String getTypeName()
    {
        return getTypeName(type);
    }

    public static String getTypeName(int typeCode)
    {
        switch(typeCode)
        {
            case 11: return "byte";
            case 12: return "char";
            case 13: return "short";
            case 14: return "int";
            case 15: return "long";
            case 21: return "float";
            case 22: return "double";
            case 31: return "boolean";
            case 41: return "String";

            default:
                return "Object";
        }
    }

    public String getValueAsString()
    {
        if (type == 41)
            return (String)value;
        if(value==null)
            return "null";
        return String.valueOf(value);
    }


    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    public int hashCode()
    {
        return type+(value==null?0:(value.getClass().isArray()?Arrays.deepHashCode(new Object[]{value}):value.hashCode()));
    }

    public boolean equals(Object obj)
    {
        if(obj instanceof DynamicValue)
        {
            DynamicValue dv = (DynamicValue)obj;
            if(type!=dv.type) return false;
            if(value==null)
            {
                return dv.value==null;
            }
            if(value.getClass().isArray())
            {
                if(dv.value==null || !dv.value.getClass().isArray()) return false;
                return Arrays.deepEquals(new Object[]{value},new Object[]{dv.value});
            }
            return value.equals(dv.value);
        }
        return false;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(300);

        String typeName = getTypeName();
        String valueStr = getValueAsString();

        sb.append(" ").append(typeName).append("=");
        if(type==0 || type==41)
            sb.append("[");
        sb.append(valueStr);
        if(type==0 || type==41)
            sb.append("]");
        return sb.toString();
    }


    private static final ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();

    private int type;
    private Object value;

}
