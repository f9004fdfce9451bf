/*
 * Holds the details of one product license and checks them on every read. The constructor rejects
 * a null product code, owner or serial number, parses the optional expiry date, and turns the
 * supplied properties into Limit objects. It then validates, so an expired or keyless license
 * cannot be built. Every public getter except toString rechecks validity first, so a license that
 * was built successfully starts throwing LicenseExpiredException once its expiry instant passes.
 * Limits missing from the properties are created on demand as unlimited and kept.
 */
package com.obbetec.licensing;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

public class LicenseImpl implements License
{

    //------------------------------------------------------------------------
//    Variables
    //------------------------------------------------------------------------
    private static final Logger logger = LogControl.getLogger(LicenseImpl.class.getName());


    private String productCode;
    private String registeredTo;
    private String serialNumber;
    private String licenseKey;

    private String expiresWhen;
    /**
     * Null when no expiry was given; otherwise the start of the named day in the default time
     * zone.
     */
    private Date expiresDate;

    /**
     * Maps each limit name to its Limit; filled from the constructor's properties and extended by
     * getLimit.
     */
    private final Properties limits = new Properties();

    //------------------------------------------------------------------------
//    Constants
    //------------------------------------------------------------------------

    private static final boolean defaultToUnlimitedLimit = true;

    /**
     * Each line of toString output ends with a space before the platform line separator.
     */
    private static final String NL = " " + System.getProperty("line.separator");
    private static final String NEVER = "NEVER";

    /**
     * Expects a two-digit day, an English three-letter month abbreviation and a four-digit year,
     * separated by dashes.
     */
    private static final SimpleDateFormat dateParser = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);


    //------------------------------------------------------------------------
//    Constructor
    //------------------------------------------------------------------------

    LicenseImpl(String productCode, String serialNumber, String registeredTo, String expiresWhen, String licenseKey, Properties props) throws LicensingException
    {
        if (productCode == null) throw new LicensingException("null value");
        if (registeredTo == null) throw new LicensingException("null value");
        if (serialNumber == null) throw new LicensingException("null value");

        this.productCode = productCode;
        this.registeredTo = registeredTo;
        this.serialNumber = serialNumber;
        this.licenseKey = licenseKey;

        this.expiresWhen = expiresWhen;
        if (expiresWhen != null)
        {
            // The date is parsed before validate runs so that expiry is taken into account; a date
            // that will not parse fails construction with InvalidLicenseException.
            calculateExpiresDate();
        }

        createLimits(props);

        // Throws if the license key is null or the expiry date has already passed.
        validate();
    }


    private void calculateExpiresDate() throws LicensingException
    {
        try
        {
            expiresDate = dateParser.parse(expiresWhen);
        }
        catch (ParseException pe)
        {
            throw new InvalidLicenseException("Bad expiration date: " + expiresWhen + " - " + pe);
        }
    }


    private void createLimits(Properties props) throws LicensingException
    {
        // With no properties there are no explicit limits, and every later getLimit defaults to
        // unlimited.
        if (props == null) return;

        Limit limiter = null;
        Enumeration e = props.keys();
        while (e.hasMoreElements())
        {
            String limitName = (String) e.nextElement();
            Object limitValue = props.get(limitName);

            // Example: the Integer 10 and the string "10" both give a Limiter of 10; "unlimited"
            // in any case gives an UnlimitedLimiter; "ten" fails the whole license.
            if (limitValue instanceof Integer)
            {
                int val = ((Integer) limitValue).intValue();
                limiter = new Limiter(limitName, val);
            }
            else if (limitValue instanceof String)
            {
                String limitValueStr = (String) limitValue;

                if (UNLIMITED.equalsIgnoreCase(limitValueStr))
                {
                    limiter = new UnlimitedLimiter(limitName);
                }
                else
                {
                    try
                    {
                        int val = Integer.parseInt((String) limitValue);
                        limiter = new Limiter(limitName, val);
                    }
                    catch (NumberFormatException nfe)
                    {
                        logger.error("Bad limit " + limitName + " value: " + limitValue);
                        throw new InvalidLicenseException("Bad limit " + limitName + " value: " + limitValue);
                    }
                }
            }

            if (limiter != null)
            {
            	limits.put(limitName, limiter);
            }
        }
    }

    public String getProductCode() throws LicensingException
    {
        checkLicenseValidity();
        return productCode;
    }



    public String getRegisteredTo() throws LicensingException
    {
        checkLicenseValidity();
        return registeredTo;
    }



    public String getSerialNumber() throws LicensingException
    {
        checkLicenseValidity();
        return serialNumber;
    }

    public String getExpiresWhen() throws LicensingException
    {
        checkLicenseValidity();
        if (expiresWhen != null) return expiresWhen;
        // A license without expiry reports the text NEVER rather than null.
        return NEVER;
    }


    public Date getExpiresDate() throws LicensingException
    {
        checkLicenseValidity();
        // Null when the license does not expire.
        return expiresDate;
    }

    public Limit getLimit(String propertyName) throws LicensingException
    {
        checkLicenseValidity();

        Limit limiter = (Limit) limits.get(propertyName);
        if (limiter == null)
        {
            if (defaultToUnlimitedLimit)
            {
                // The new limit is stored so later calls for the same name return the same object.
                limiter = new UnlimitedLimiter(propertyName);
                limits.put(propertyName, limiter);
            }
        }
        return limiter;
    }

    public Limit getLimit(String propertyName, String displayName) throws LicensingException
    {
        Limit limiter = getLimit(propertyName);
        // The display name is set on the shared, cached Limit, so later callers of either getLimit
        // also see it.
        limiter.setDisplayName(displayName);
        return limiter;
    }


    /**
     * Does not check validity, so it can describe an expired license. Limits appear in the
     * Properties table's enumeration order and include any that getLimit created.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(400);

        sb.append("Product code: ");
        sb.append(productCode);
        sb.append(NL);
        sb.append(NL);

        sb.append("Serial number: ");
        sb.append(serialNumber);
        sb.append(NL);

        sb.append("Registered to: ");
        sb.append(registeredTo);
        sb.append(NL);
        sb.append(NL);

        if (expiresWhen != null || limits.size() != 0)
        {
            sb.append("Restrictions:");
            sb.append(NL);

            if (expiresWhen != null)
            {
                sb.append("  ");
                sb.append("Expires: ");
                sb.append(expiresWhen);
                sb.append(NL);
            }

            Enumeration e = limits.keys();
            while (e.hasMoreElements())
            {
                String limitName = (String) e.nextElement();
                Limit limit = (Limit) limits.get(limitName);
                sb.append("  ");
                sb.append(limitName);
                sb.append(" = ");
                sb.append(limit.getLimitValueAsString());
                sb.append(NL);
            }

        }

        return sb.toString();
    }

    //------------------------------------------------------------------------
//    Public methods
    //------------------------------------------------------------------------

    public void validate() throws InvalidLicenseException
    {
        checkLicenseValidity();
    }

    private void checkLicenseValidity() throws InvalidLicenseException
    {
        // Expiry is tested first so that an expired license gets the more specific exception.
        if (isExpired()) throw new LicenseExpiredException();
        if (isValid() == false) throw new InvalidLicenseException();
    }

    private boolean isValid() throws InvalidLicenseException
    {
        if (productCode == null) return false;

        if (registeredTo == null) return false;

        if (serialNumber == null) return false;

        // A license without a key is invalid, even though the constructor accepts a null key.
        if (licenseKey == null) return false;

        if (expiresWhen != null)
        {
            // Expiry text without a parsed date counts as invalid.
            if (expiresDate == null) return false;

            return isExpired() == false;
        }
        return true;
    }

    //------------------------------------------------------------------------
//    Private methods
    //------------------------------------------------------------------------

    private boolean isExpired() throws InvalidLicenseException
    {
        boolean expired;

        Date now = new Date();

        if (expiresDate != null)
        {
            // The parsed date is midnight at the start of the named day, so the license counts as
            // expired from that midnight on, including the named day itself.
            expired = expiresDate.before(now);
        }
        else
        {
            expired = false;
        }

        return expired;
    }

}
