package com.obbetec.licensing;

import com.obbetec.licensing.util.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.CRC32;

class CCKeyChecker extends KeyCheckerImpl
{
    //------------------------------------------------------------------------
//    Constants
    //------------------------------------------------------------------------

    private static final String messageDigestEngine = "MD5";


    boolean checkLicenseData(byte[] licenseData, byte[] keyData)
    {
        try
        {
            byte[] digest = computeDigest(licenseData);
            return HexUtils.compareData(digest, keyData);
        }
        catch (NoSuchAlgorithmException nsae)
        {
            logger.error("getting digest engine", nsae);
            throw new SecurityException("Cannot find expected signature engine : " + nsae);
        }
    }
    
    
    /**
     * Convert the key in to a byte array.
     *
     * We do this by removing all the dashes, which are there to make it
     * easier for human's to handle the key, and then converting the
     * ASCII data in to bytes.
     */
    byte[] decodeLicenseKey(String licenseKey)
    {
        for (int pos = licenseKey.indexOf('-'); pos >= 0; pos = licenseKey.indexOf('-'))
        {
            licenseKey = licenseKey.substring(0, pos) + licenseKey.substring(pos+1);
        }
        return HexUtils.decode(licenseKey);
    }



    public void processProperty(String key, String value)
    {
        String inputString=value;

        // Generate a crc value representing the input string
        // to seed the random letters
        CRC32 crc=new CRC32();
        crc.update(inputString.getBytes());
        long seed=crc.getValue();
        Random randy=new Random(seed);
        for(int i=0;i<inputString.length();i++)
        {
            // add a lower case letter
            buff.append((char)(Math.abs(randy.nextInt()%26)+0x61));
            // add the next character
            buff.append(inputString.charAt(i));
            // add an upper case letter
            buff.append((char)(Math.abs(randy.nextInt()%26)+0x41));
        }
     }


    public static final byte[] computeDigest(byte[] inputData) throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance(messageDigestEngine);
        byte[] data = md.digest(inputData);
        return data;
    }

}
