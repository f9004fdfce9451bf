package com.obbetec.licensing;

import com.obbetec.config.ConfigFileFinder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * This class encapsulates the license details for a system.
 * 
 * <p>For further details see {@link com.obbetec.licensing.LicenseManager}.</p>
 * 
 * <PRIVATE API>Do not use this class directly</PRIVATE>
 * 
 * @see com.obbetec.licensing.LicenseManager
 */
class LicenseManagerImpl {


  // License keys.

  private static final String key_product_code    = "product.code";
  private static final String key_registered_to   = "license.owner";
  private static final String key_license_key     = "license.key";
  private static final String key_serial_number   = "serial.number";
  private static final String key_expires_when    = "expiration.date";


  /**
   * One checker instance serves every read and check in this class. Each pass over the properties
   * is bracketed by startProcessing and finishProcessing.
   */
  private static final KeyChecker keyChecker = new CCKeyChecker();



  //------------------------------------------------------------------------


  /**
   * Retrieve the license information for the system.
   * 
   * <p>License information for the system is located through the
   * ConfigFileFinder.  Only the first match will be considered.</p>
   * 
   * @param names             the names to search for
   * @exception NoLicenseFoundException
   *   if the license could not be found
   * @exception InvalidLicenseException
   *   if the license is invalid
   */
  License getLicense(final String[] names)
      throws InvalidLicenseException, LicensingException {

      // Any combined license.txt is split into separate files before the search, so the split
      // files can be found below.
      checkCombinedLicense();


      InputStream is = null;

 
      String product = null;
      String user = null;
      String serial = null;
      String expires = null;
      String licenseKey = null;

      Properties p = new Properties();
      Properties limits = new Properties();

      try {
      
      try {
  
        is = (InputStream)AccessController.doPrivileged(
             new PrivilegedExceptionAction() {
               // run() declares only NoLicenseFoundException, which is what makes the cast in the
               // catch below hold.
               public Object run() throws NoLicenseFoundException {
               
                 return findLicense(names);
               }
             });
             
      } catch (PrivilegedActionException pae) {
        throw (NoLicenseFoundException)pae.getException();
      } catch (SecurityException se) {
        throw se;
      }

      // The stream comes from findLicense. This method owns it and closes it in the finally block.
      p.load(is);



      // The five reserved keys fill the license fields, and every other key is read as a limit.
      Enumeration e = p.keys();

      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();

        if (key_product_code.equals(key)) {
          product = p.getProperty(key);
        } else if (key_registered_to.equals(key)) {
          user = p.getProperty(key);
        } else if (key_serial_number.equals(key)) {
          serial = p.getProperty(key);
        } else if (key_expires_when.equals(key)) {
          expires = p.getProperty(key);
        } else if (key_license_key.equals(key)) {
          licenseKey = p.getProperty(key);
        } else {

          String limitValueStr = p.getProperty(key);

          // The word is matched in any case and stored as "UNLIMITED". For example, "usage.limit =
          // 5" stores Integer 5, while "usage.limit = many" fails the whole license.
          if ("UNLIMITED".equalsIgnoreCase(limitValueStr)) {

            limits.put(key, "UNLIMITED");

          } else {

            try {
    
              int limitValue = Integer.parseInt(limitValueStr);
    
              limits.put(key, new Integer(limitValue));
    
            } catch (NumberFormatException nfe) {
    
              throw new InvalidLicenseException("Bad limit " + key +
                                                " value: " + limitValueStr);
            }
          }
        }
      }

    } catch (IOException ioe) {
       throw new LicensingException(
           "Cannot read license file: " + ioe);

    } finally {

      if (is != null) {
        try {
          is.close();
        } catch (IOException ioe) {
          throw new LicensingException(
              "Error reading license file " + ioe.getMessage());
        }
      }
    }

      // The license key is the signature itself, so it is kept out of the data it signs.
      p.remove(key_license_key);

      // Only the remaining properties reach the checker, in sorted key order, before the key is
      // checked against them.
      processLicenseInfo(p, keyChecker, false);

    keyChecker.checkLicenseKey(licenseKey);

    LicenseImpl license = new LicenseImpl(product, serial, 
                                          user, expires, licenseKey, limits);

    // This validation runs only after the key has matched the file's data.
    license.validate();

    
    return license;
  }
  
  
   /**
    * Returns true only if validation, the key check and license validation all complete without
    * any exception. No failure detail is kept.
    */
   boolean checkLicense(String prodCode, String serialNumber, String registeredTo,
                        String expires, String licenseKey, String cpu, String units) {
       boolean valid = false;

       try {
           validateLicense(prodCode, serialNumber, registeredTo, expires, cpu, units, keyChecker);

           keyChecker.checkLicenseKey(licenseKey);

           Properties limits = new Properties();
           // These limits hold the given Strings as passed, not parsed Integers.
           limits.put("number.of.cpus", cpu);
           limits.put("usage.limit", units);

           LicenseImpl license = new LicenseImpl(prodCode, serialNumber, registeredTo, expires, licenseKey, limits);

           license.validate();

       } catch(InvalidLicenseException ile) {
           return valid;
       } catch (LicensingException le) {
           return valid;
       } catch (Exception ex) {
           return valid;
       }

       valid = true;
       
       return valid;
   }


   /**
    * Writes the same keys that getLicense reads. Line order does not affect the key check, since
    * reading sorts the keys. I/O errors are printed, not thrown, so callers get no failure signal.
    */
   public synchronized void writeLicense(String productCode, String serialNumber, String registeredTo,
                                         String expires, String licenseKey, String units, String cpus, String licenseFileName) {
       try {
           File outFile = new File(licenseFileName);

           Writer fw = new FileWriter(outFile);
           BufferedWriter bfw = new BufferedWriter(fw);

           bfw.write(LICENSE_HEADER.toCharArray());
           String prodCode = "product.code = " + productCode;
           bfw.write(prodCode.toCharArray());
           bfw.newLine();

           String regTo = "license.owner = " + registeredTo;
           bfw.write(regTo.toCharArray());
           bfw.newLine();

           String key = "license.key = " + licenseKey;
           bfw.write(key.toCharArray());
           bfw.newLine();

           String serial = "serial.number = " + serialNumber;
           bfw.write(serial.toCharArray());
           bfw.newLine();

           // With no expiry the line is left out entirely, matching validateLicense, which also
           // skips a null expiry.
           if(expires != null) {
           String expiry = "expiration.date = " + expires;
           bfw.write(expiry.toCharArray());
           bfw.newLine();
           }
           
           String unit = "usage.limit = " + units;
           bfw.write(unit.toCharArray());
           bfw.newLine();

           String cpu =  "number.of.cpus = " + cpus;
           bfw.write(cpu.toCharArray());
           bfw.newLine();
           
           bfw.flush();
           bfw.close();
           fw.close();

       } catch (FileNotFoundException fnfex) {
           fnfex.printStackTrace();
       } catch (IOException ioe) {
           ioe.printStackTrace();
       }
   }



    /**
     * Searches for the specified set of license file names and returns
     * the first one found.
     *
     * @param names the list of names to search for
     * @return an InputStream to the first license file found
     * @exception NoLicenseFoundException
     *  if none of the names can be resolved to a license file
     */
    private InputStream findLicense(String[] names) throws NoLicenseFoundException {

      InputStream is = null;

      // Tries the names in order and stops at the first stream found; a missing name moves on
      // to the next.
      for (int i=0; i<names.length; i++) {
        try {
          is = findLicense(names[i]);
        } catch (NoLicenseFoundException nlfe) {
          is = null;
        }
        if (is != null) {
          // found a license file. Use it.
          break;
        }
      }

      if (is == null) {
        // The first name is the one reported as missing.
        throw new NoLicenseFoundException(names[0]);
      }

      return is;
    }



    /**
     * Locates a license file using the ConfigFileFinder and opens it.
     *  
     * @param name  the name of the license file to search for
     *  
     * @return  an input stream to the License file
     *  
     * @exception NoLicenseFoundException 
     *   if the license file could not be found or read
     *  
     * @see com.obbetec.config.ConfigFileFinder
     */
    private InputStream findLicense(String name) 
        throws NoLicenseFoundException {

        String licenseFilename = null;
        licenseFilename = name;

        // Attempt to load the license file.
  
        File f = null;
        try {
          // A lookup I/O failure is reported as a missing license, so callers see one exception
          // type.
          f = ConfigFileFinder.findConfigFile(licenseFilename);
        } catch (IOException e) {
          throw new NoLicenseFoundException("Cannot find license file! - " + licenseFilename);
        }
  
        InputStream is = null;

        // A null result and a path to a file that does not exist are both treated as not found.
        if ((f != null) && (f.exists())) {
          try {
            is = new FileInputStream(f);
          } catch (Throwable th) {
              f = null;
              is = null;
              throw new NoLicenseFoundException("Can't read license file " +
                                                licenseFilename + " - " + th.getMessage());
          }
        } else {
          throw new NoLicenseFoundException("Can't find license file! - " + licenseFilename);
        }

        return is;
    }



  /**
   * Processes all the license information.
   * 
   * @param props             the license file
   * @param processor         the License processor to validate any 
   *                          information contained in the file
   * @param includeLicenseKey whether the license key entry is passed to
   *                          the processor
   */
  void processLicenseInfo(Properties props, LicenseProcessor processor, 
                          boolean includeLicenseKey) {

    ArrayList list = new ArrayList();

    Enumeration e = props.keys();

    String key;
    String value;

    while (e.hasMoreElements()) {

      key = (String)e.nextElement();
      value = props.getProperty(key);
      list.add(key);
    }

    // Properties enumerate keys in no fixed order. Sorting gives the processor the same sequence
    // for the same content, whatever the file layout.
    Collections.sort(list);

    processor.startProcessing();
     
    Iterator iter = list.iterator();

    while (iter.hasNext()) {

      key = (String)iter.next();
      value = props.getProperty(key);

      // Unlike the exact match in getLicense, this skip ignores case.
      if (key_license_key.equalsIgnoreCase(key)) {
        if (!includeLicenseKey) {
          continue;
        }
      }

      processor.processProperty(key, value);
    }

    processor.finishProcessing();
  }



  /**
   * Passes the given license details to the processor for validation.
   *
   * @param prodCode          the product code
   * @param serialNumber      the serial number
   * @param regTo             the license owner
   * @param expires           the expiration date, or null if none
   * @param cpu               the number of CPUs
   * @param units             the usage limit
   * @param processor         the processor to validate the information
   */
  void validateLicense(String prodCode, String serialNumber, String regTo, String expires, 
                       String cpu, String units, KeyChecker processor) {

      // The calls below follow the same alphabetic key order that processLicenseInfo uses. A
      // checker therefore sees the same sequence as for a file holding exactly these six keys.
      processor.startProcessing();

      if(expires != null) {
          processor.processProperty(key_expires_when, expires);
      }

      processor.processProperty(key_registered_to, regTo);
      processor.processProperty("number.of.cpus", cpu);
      processor.processProperty(key_product_code, prodCode);
      processor.processProperty(key_serial_number, serialNumber);
      processor.processProperty("usage.limit", units);

      processor.finishProcessing();
  }
  


  /**
   * Reads license.txt from the license directory if present and writes its two parts as separate
   * licenses. It then renames the file with a .bak suffix so later calls do not split it again.
   */
  void checkCombinedLicense() throws LicensingException {

      try {

          LicenseLoader loader = new LicenseLoader(true, true);

          File combinedLicense = new File(loader.getLicenseDirectory(), "license.txt");

          if(combinedLicense.exists()) {
              loader.readLicenseFile(combinedLicense.getCanonicalPath());
              loader.writeCCLicense(loader.getCCLicense());
              loader.writeCSLicense(loader.getCSLicense());

              combinedLicense.renameTo(new File(combinedLicense.getCanonicalPath() + ".bak"));
          }

      } catch(IOException ioe) {
          
          // Only the message of the I/O failure is kept.
          throw new LicensingException(ioe.getMessage());
      }

      return;
  }

   //------------------------------------------------------------------------

  // HEADER CONSISTS OF THE FOLLOWING LINES

   private static final String nl = System.getProperty("line.separator");

   /**
    * Every header line starts with '#', so Properties.load treats the header as comments and it
    * never reaches the parsed keys. Lines use the platform separator.
    */
   private static final String LICENSE_HEADER = nl +
             "#" + nl +
             "# License file for CapeConnect Server"+ nl +
             "# -----------------------------------"+ nl+
             "#" + nl +
             "# ==========================================================================" + nl +
             "#  WARNING:"+ nl +
             "#" + nl +
             "#  MAKING *ANY* CHANGES TO THESE ENTRIES WILL INVALIDATE THIS LICENSE FILE!" + nl +
             "#" + nl +
             "# An administration charge will be made for replacement of a damaged license" + nl +
             "# ==========================================================================" + nl +
             "#" + nl;

}
