package com.obbetec.licensing;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.obbetec.licensing.util.HexUtils;

abstract class KeyCheckerImpl implements KeyChecker
{
    //------------------------------------------------------------------------
//    Variables
    //------------------------------------------------------------------------
    protected static final Logger logger = LogControl.getLogger(KeyChecker.class.getName());

    protected byte[] licenseData;
    protected StringBuffer buff = new StringBuffer(1000);

    
    //------------------------------------------------------------------------
//    Public methods (LicenseProcessor interface)
    //------------------------------------------------------------------------

    public void startProcessing()
    {
        buff = new StringBuffer(1000);
    }


    public void processProperty(String key, String value)
    {
        buff.append(key);
        buff.append("=");
        buff.append(value);
        buff.append(" ");
    }


    public void finishProcessing()
    {
        licenseData = buff.toString().getBytes();
        buff.setLength(0);
    }
    
    
    public byte[] getLicenseData()
    {
        return licenseData;
    }
    
    
    public final void checkLicenseKey(String licenseKey) throws InvalidLicenseException
    {
        try
        {
            byte[] keyData = decodeLicenseKey(licenseKey);
            boolean valid = checkLicenseData(licenseData, keyData);
            if (!valid) throw new InvalidLicenseException("Illegal license modification detected.");
        }
        catch (IllegalArgumentException ilaex)
        {
            throw new InvalidLicenseException("License key contains Illegal character - " + ilaex.getMessage());
        }
    }


    /**
     * Convert the key in to a byte array by decoding its hex characters.
     */
    byte[] decodeLicenseKey(String licenseKey)
    {
        return HexUtils.decode(licenseKey);
    }


    /**
     * Check the license data produces the same type of data as the key given.
     * If the two match, then the key is valid.
     */
    abstract boolean checkLicenseData(byte[] licenseData, byte[] keyData);

}
