package com.obbetec.licensing;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
* Reads, validates and writes the Cape Studio and Cape Connect license files.
*
*/
public class LicenseLoader
{

    /**
     * The Class is resolved once and cached in licenseLoaderClass while this initializer runs.
     * That field has no initializer of its own, so the value stored here is not reset afterwards.
     */
    private static Logger logger =
        LogControl.getLogger(
            ((LicenseLoader.licenseLoaderClass == null)
                ? (licenseLoaderClass =
                    classForName("com.obbetec.licensing.LicenseLoader"))
                : LicenseLoader.licenseLoaderClass));

    /**
     * The file names below are repeated in LicenseManager, so both sets must stay in step.
     */
    public static final String LICENSE_FILE = "license.txt";
    public static final String CS_LICENSE_FILE = "cslicense.txt";
    public static final String CC_LICENSE_FILE = "cclicense.txt";

    // Valid field names
    public static final String PRODUCT_CODE = "product.code";
    public static final String SERIAL_NUMBER = "serial.number";
    public static final String REGISTERED_TO = "license.owner";
    public static final String EXPIRES = "expiration.date";
    public static final String UNITS = "usage.limit";
    public static final String CPU = "number.of.cpus";
    public static final String LICENSE_KEY = "license.key";

    /**
     * Product codes are matched by prefix, so a code only has to start with one of these values.
     * For example "CPS-DEV-1" counts as a development code.
     */
    private static final String CAPESTUDIO_PRODUCT_PREFIX = "CPS";            
    private static final String CAPESTUDIO_DEVELOPMENT_CODE = "CPS-DEV";           
    private static final String CAPESTUDIO_EVALUATION_CODE = "CPS-EVL";
    private static final String CAPESTUDIO_EDUCATION_CODE = "CPS-EDU";
    private static final String CAPESTUDIO_NOT_FOR_RESALE_CODE = "CPS-NFR";
   
    private static final String CAPECONNECT_PRODUCT_PREFIX = "CPC";
    private static final String CAPECONNECT_DEVELOPMENT_CODE = "CPC-DEV";
    private static final String CAPECONNECT_EVALUATION_CODE = "CPC-EVL";
    private static final String CAPECONNECT_ENTERPRISE_CODE = "CPC-ENT";
    private static final String CAPECONNECT_STANDARD_CODE = "CPC-STD";
    private static final String CAPECONNECT_PROJECT_CODE = "CPC-PRJ";
    private static final String CAPECONNECT_DEPLOYMENT_CODE = "CPC-DPL";
    private static final String CAPECONNECT_EDUCATION_CODE = "CPC-EDU";
    private static final String CAPECONNECT_NOT_FOR_RESALE_CODE = "CPC-NFR";

    /**
     * These defaults are filled in only when a field is absent.
     */
    private final static String DEFAULT_SERIAL_NUMBER = "000";
    private final static String DEFAULT_CPU = "1";
    private final static String DEFAULT_UNITS = "10";
 
    private Properties capeStudioLicense = null;
    private Properties capeConnectLicense = null;

    static Class licenseLoaderClass;

    /**
     * Only the requested products are read, and an unreadable or missing file is silently ignored.
     */
    LicenseLoader(boolean checkStudioLicense, boolean checkConnectLicense)
    {
            init(checkStudioLicense, checkConnectLicense);
    }
    
    private void init(boolean loadStudioLicense, boolean loadConnectLicense)
    {
        String directory = getLicenseDirectory();
        
        if (loadStudioLicense) 
        {
            String filename = directory + File.separator + CS_LICENSE_FILE;
            try 
            {
                 // This may fill either product's slot, because assignLicense picks the slot from
                 // the product code prefix and not from the file name.
                 readLicenseFile(filename);
            } 
            catch (Exception e) 
            {
            }
            // getDaysLeft returns 0 when the license has expired or its date cannot be parsed, and
            // 999 when no license was loaded. So the file is emptied only for a loaded license
            // that has expired or has a bad date, whether or not it is an evaluation license.
            if (getDaysCSLeft() == 0) writeBlankLicense(filename);    
        }
        
        if (loadConnectLicense) 
        { 
            String filename = directory + File.separator + CC_LICENSE_FILE;
            try 
            {
                 readLicenseFile(filename);
            } 
            catch (Exception e) 
            {
            }
            if (getDaysCCLeft() == 0) writeBlankLicense(filename);    
        }        
    }
    
    /**
     * Returns the license file path.
     * This method looks for the property "cs.home" first and if this property 
     * is not set, then the property "capeconnect.home" is used. If the latter
     * property is not set, then "." (ie current directory) is used as the 
     * install directory. The "../Licenses" directory relative to it is used
     * as the license file directory.
     * 
     * @return The license file path.
     */
    String getLicenseDirectory() 
    {
        String home = System.getProperty("cs.home");
        // An empty property counts as unset.
        if (home == null || home.length() == 0) {
            home = System.getProperty("capeconnect.home");
        }
        if (home == null || home.length() == 0) {
            home = ".";
        }
        
        // With cs.home=/opt/cs/bin the result is /opt/cs/Licenses. If canonicalisation fails, the
        // raw path containing ".." is returned instead.
        String path = home + File.separator + ".." + File.separator + "Licenses";
        File directory = new File(path);
        try {
            return directory.getCanonicalPath();
        } catch (Exception e) {
        }
        return path;
    }  

    /**
     * Checks to see whether there is a license present for Cape Studio
     *
     * @return true if there is a license present
     */
    boolean licenseCSExists()
    {
        return (new File(getLicenseDirectory() + File.separator + CS_LICENSE_FILE)).exists();
    }

    /**
     * Checks to see whether there is a license present for Cape Connect
     *
     * @return true if there is a license present
     */
    boolean licenseCCExists()
    {
        return (new File(getLicenseDirectory() + File.separator + CC_LICENSE_FILE)).exists();
    }

    /**
     * Determines if a valid license was found.
     * 
     * @return true if a valid license was found.
     */
    boolean isLicenseCSValid()
    {
        return validateLicense(capeStudioLicense, true);
    }

    /**
     * Determines if a valid license was found.
     * @return true if a valid license was found.
     */
    public boolean isLicenseCCValid()
    {
        return validateLicense(capeConnectLicense, false);
    }

    boolean isEvaluationCSLicense()
    {
        return (capeStudioLicense!=null)
                && (capeStudioLicense.get(LicenseLoader.PRODUCT_CODE)!=null)
                && (capeStudioLicense.get(LicenseLoader.PRODUCT_CODE).toString().startsWith(CAPESTUDIO_EVALUATION_CODE));
    }
    
    boolean isEvaluationCCLicense()
    {
        return (capeConnectLicense!=null)
                && (capeConnectLicense.get(LicenseLoader.PRODUCT_CODE)!=null)
                && (capeConnectLicense.get(LicenseLoader.PRODUCT_CODE).toString().startsWith(CAPECONNECT_EVALUATION_CODE));
    }
   
    /**
     * This accepts either product's evaluation code, whichever slot the license came from.
     */
    private boolean isEvaluationLicense(Properties license)
    {
        return (license!=null)
                && (license.get(LicenseLoader.PRODUCT_CODE)!=null)
                && ((license.get(LicenseLoader.PRODUCT_CODE).toString().startsWith(CAPESTUDIO_EVALUATION_CODE))
                    ||   (license.get(LicenseLoader.PRODUCT_CODE).toString().startsWith(CAPECONNECT_EVALUATION_CODE)));
    }
    
    /**
     * Returns the number of days left on this Cape Studio license
     *
     * @return number of days
     */
    int getDaysCSLeft()
    {
        return getDaysLeft(capeStudioLicense);
    }

    /**
     * Returns the number of days left on this Cape Connect license
     *
     * @return number of days
     */
    int getDaysCCLeft()
    {
        return getDaysLeft(capeConnectLicense);
    }

    /**
     * Gets the Cape Studio License
     *
     * @return Cape Studio License
     */
    Properties getCSLicense()
    {
        return capeStudioLicense;
    }

    /**
     * Gets the Cape Connect License
     *
     * @return Cape Connect License
     */
    Properties getCCLicense()
    {
        return capeConnectLicense;
    }
   
    
    /**
     * One file may hold several licenses in sequence. A field name seen a second time marks the
     * start of the next license. Each finished block is assigned by its product code, and a later
     * block with the same prefix replaces an earlier one.
     */
    void readLicenseFile(String filename) throws FileNotFoundException, IOException{
        Properties license = new Properties();
        String line;
        BufferedReader licenseProperties =
            new BufferedReader(new FileReader(filename));  
        try {
            while ((line = licenseProperties.readLine()) != null) {
                if (loadProperty(line, license)) {
                    assignLicense(license, line);
                    // The line that was rejected as a duplicate now becomes the first entry of the
                    // new block. It cannot be a duplicate in an empty Properties.
                    license = new Properties();
                    // there was a duplicate entry so try loading again as it wont have failed before. 
                    loadProperty(line, license);
                }
            }

            // The last block is always assigned, so an empty file, or one with only comments,
            // throws "No product code found".
            assignLicense(license, null);
        } finally {
            licenseProperties.close();
        }
    }
    
    void writeCSLicense(Properties license) throws IOException{
        writeLicense(license, true);
        // The in-memory license is replaced only after the write succeeds, so an IOException
        // leaves the old one in place.
        capeStudioLicense = license;
    }
    
    void writeCCLicense(Properties license)throws IOException {
        writeLicense(license, false);
        capeConnectLicense = license;
    }
 
    private void writeLicense(Properties license, boolean isCapeStudio) throws IOException {
        String directory = getLicenseDirectory();
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String productName;
        String filename;
        if (isCapeStudio) {
            productName = "CapeStudio";
            filename = directory + File.separator + CS_LICENSE_FILE;
        } else {
            productName = "CapeConnect";
            filename = directory + File.separator + CC_LICENSE_FILE;
        }
        
        File file = new File(filename);
        // Only one backup is kept: any earlier ".old" file is deleted before the current file is
        // renamed onto it.
        if (file.exists()) {
            File oldfile = new File(filename + ".old");
            if (oldfile.exists()) {
                oldfile.delete();
            }            
            file.renameTo(oldfile);
        }
        String separator = System.getProperty("line.separator", "\r\n");        
        String header = "# ---------------------------" + separator + 
            "# License file for " + productName + separator + 
            "# ---------------------------" + separator + 
            "#" + separator + 
            "# ==========================================================================" + separator + 
            "# WARNING:" + separator + "#" + separator + 
            "# MAKING *ANY* CHANGES TO THESE ENTRIES WILL INVALIDATE THIS LICENSE FILE!" + separator + "#" + separator + 
            "# An administration charge will be made for replacement of a damaged license" + separator + 
            "# ==========================================================================" + separator + separator;       
        // Properties.store writes the header as comment lines.
        FileOutputStream outputStream = new FileOutputStream(filename);
        try {
            license.store(outputStream, header);
        } finally {
            outputStream.close();
        }
    }
    
    /**
     * Returns the number of days left on this installed license.
     *
     * @return number of days
     */
    private int getDaysLeft(Properties license)
    {
        String expires = null;
        if (license!=null) {
            expires = (String)license.get(EXPIRES);
        }

        // If no expiry date exists return "something"
        if (expires == null)
        {
            // A missing expiry date means the license never runs out. 999 keeps it well clear of
            // the 0 that triggers blanking and rejection.
            return 999;
        }

        try {
            Date todaysDate = new Date();
            // The expiry is read as dd-MMM-yyyy with UK month abbreviations and is taken as
            // midnight at the start of that day. On the expiry day itself the difference is
            // therefore negative and the result is 0.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);

            Date expiryDate = sdf.parse(expires);

            long difference = (expiryDate.getTime() - todaysDate.getTime());

            if (difference < 0){
                return 0;
            }
            // The division is done in long arithmetic and truncates before the double conversion.
            // For example, 36 hours left gives 1, returned as 2, and 1 hour left gives 0, returned
            // as 1.
            double daydiff = ((difference) / (1000 * 60 * 60 * 24));

            // Since the we don't round up by default, if the license hasn't
            // expired we're going to add on one to the return value.  This
            // way someone with an evaluation license that expires the
            // server date won't get kicked out of the repository connection
            // because the DaysLeft returns 0.
            return (int)daydiff + 1;
        } catch (Exception ex) {
            logger.error("Error parsing expiry date.", ex);
        }
        // A parse failure is treated the same as expiry.
        return 0;
    }
    
    
    
    boolean updateCSLicense(String productCode, String serialNumber, String registeredTo, String expires,
                                String licenseKey, String cpu, String units) throws IOException{
        Properties license = newLicense(productCode, serialNumber, registeredTo, expires, licenseKey, cpu, units);
        
        // An invalid license is neither written nor stored in memory.
        if (!validateLicense(license, true)) {
            return false;
        }
            
        writeCSLicense(license);
        return true;
    }
        
    boolean updateCCLicense(String productCode, String serialNumber, String registeredTo, String expires,
                                String licenseKey, String cpu, String units) throws IOException{
        Properties license = newLicense(productCode, serialNumber, registeredTo, expires, licenseKey, cpu, units);
        
        if (!validateLicense(license, false)) {
            return false;
        }
        
        writeCCLicense(license);
        return true;
    }
    
    /**
     * Returns the installation directory.
     * This method looks for the property "cs.home" first and if this property 
     * is not set, then the property "capeconnect.home" is used. If the latter
     * property is not set, then "." (ie current directory) is used as the 
     * install directory and "./.." is used as the installation directory. 
     * @return The installation directory
     */
    static String getInstallDirectory(){
        String home = System.getProperty("cs.home");
        if (home == null || home.length() == 0) {
            home = System.getProperty("capeconnect.home");
        }
        if (home == null || home.length() == 0) {
            home = ".";
        }
        // With cs.home=/opt/cs/bin the result is /opt/cs. The lookup order matches
        // getLicenseDirectory.
        String path = home + File.separator  + "..";
        File directory = new File(path);
        try {
            return directory.getCanonicalPath();
        } catch (Exception e) {
        }
        return path;
    }
      
    private Properties newLicense(String productCode, 
                                  String serialNumber,
                                  String registeredTo,
                                  String expires,
                                  String licenseKey,
                                  String cpu,
                                  String units) {
                                  
        // Null fields are left out, except that serial number, cpu and units fall back to the
        // defaults.
        Properties license = new Properties();

        if (productCode != null){
            license.put(PRODUCT_CODE, productCode);
        }
        if (serialNumber != null){
            license.put(SERIAL_NUMBER, serialNumber);
        } else {
            license.put(SERIAL_NUMBER, DEFAULT_SERIAL_NUMBER);
        }
        if (registeredTo != null){
            license.put(REGISTERED_TO, registeredTo);
        }
        if (expires != null){ 
            license.put(EXPIRES, expires);
        }
        if (licenseKey != null) {           
            license.put(LICENSE_KEY, licenseKey);
        }
        if (cpu != null) {         
            license.put(CPU, cpu);
        } else {
            license.put(CPU, DEFAULT_CPU);
        } 
        if (units != null) {            
            license.put(UNITS, units);
        } else {
            license.put(UNITS, DEFAULT_UNITS);
        }       
        return license;
    }
    
    /**
     * Overwrites the given license file with an empty file; used when the
     * license has no days left.
     * 
     * @param filename  name of the file to be overwritten.
     */
    private void writeBlankLicense(String filename) {
        try {
            // This truncates the file to zero length, so the next read finds no product code and
            // no license is loaded.
            FileWriter blankFile = new FileWriter(filename);
            blankFile.write("");
            blankFile.close();
        } catch (IOException e) {
            // do nothing as the worst case is that this check may occur again,
            // not a big deal.
        }
    }    
      
    /**
     * Validates the specified license.
     *
     * @return true if there license is valid else false
     */
    private boolean validateLicense(Properties license, boolean isCapeStudio)
    {
        // The checks run from cheapest to most expensive. Required fields come first, then the
        // product code prefix, then evaluation expiry, and LicenseManager.checkLicense runs last.
        if (license == null) {
            return false;
        }
        try {
            if (logger.isDebugEnabled()) {
                // Only whether a license key is present is logged, never its value.
                logger.debug("Validating license: "
                        + "productcode=" + license.get(PRODUCT_CODE)
                        + ", serialnumber=" + license.get(SERIAL_NUMBER)
                        + ", registeredto=" +        license.get(REGISTERED_TO)
                        + ", expires=" + license.get(EXPIRES)
                        + ", licenseKey=" + (license.get(LICENSE_KEY) != null ? "****" : null)
                        + ", cpu=" + license.get(CPU)
                        + ", units=" + license.get(UNITS)
                );
            }
            
            String productCode =  (String)license.get(PRODUCT_CODE);
            String registeredTo = (String)license.get(REGISTERED_TO);
            String licenseKey = (String)license.get(LICENSE_KEY);
            // Serial number, expiry, cpu and units are not required here. They are passed on as
            // they are, possibly null.
            if ((productCode == null) || (productCode.length() == 0)
                || (registeredTo == null)
                || (licenseKey == null)) 
            {
                return false;
            }
            
            if (isCapeStudio) {
                if (!checkProductCode(productCode, CAPESTUDIO_DEVELOPMENT_CODE)
                            && !checkProductCode(productCode, CAPESTUDIO_EVALUATION_CODE)
                            && !checkProductCode(productCode, CAPESTUDIO_EDUCATION_CODE)
                            && !checkProductCode(productCode, CAPESTUDIO_NOT_FOR_RESALE_CODE)) {
                    return false;
                }
            } else {
                if (!checkProductCode(productCode, CAPECONNECT_DEVELOPMENT_CODE)
                            && !checkProductCode(productCode, CAPECONNECT_EVALUATION_CODE)
                            && !checkProductCode(productCode, CAPECONNECT_ENTERPRISE_CODE)
                            && !checkProductCode(productCode, CAPECONNECT_STANDARD_CODE)
                            && !checkProductCode(productCode, CAPECONNECT_PROJECT_CODE)
                            && !checkProductCode(productCode, CAPECONNECT_DEPLOYMENT_CODE)
                            && !checkProductCode(productCode, CAPECONNECT_EDUCATION_CODE)
                            && !checkProductCode(productCode, CAPECONNECT_NOT_FOR_RESALE_CODE)) {
                    return false;
                }
            }
            
            // Only evaluation licenses are rejected for expiry here. Any expiry of other licenses
            // is left to checkLicense.
            if (isEvaluationLicense(license)) {
                if (getDaysLeft(license)==0){
                    return false;
                } 
            }
         
            return LicenseManager.checkLicense(
                (String)license.get(PRODUCT_CODE),
                (String)license.get(SERIAL_NUMBER),
                (String)license.get(REGISTERED_TO),
                (String)license.get(EXPIRES),
                (String)license.get(LICENSE_KEY),
                (String)license.get(CPU),
                (String)license.get(UNITS)
            );
            
        } catch (Exception ex) {
            // Exceptions are logged and any other Throwable is swallowed. In both cases the
            // license is reported invalid.
            logger.error("Exception occurred in checking license.", ex);
        } catch (Throwable ex) {
          // Any other throwable is treated as an invalid license
       } 
        return false;
     }

    private boolean checkProductCode(String productCode, String checkAgainst)
    {
        return (productCode.startsWith(checkAgainst));
    }

    private String getValue(String line) 
    {
        // The value is whatever follows the last "=". For example "a=b=c" gives name "a=b" and
        // value "c". An empty value yields null and is not stored.
        String value = line.substring(line.lastIndexOf("=")+1).trim();
        if (value.length() == 0) {
            return null;
        }
        return value;
    }

    private String getName(String line) {
        return line.substring(0, line.lastIndexOf("=")).trim();
    }

    private boolean loadProperty(String line, Properties license) {
        // Blank lines, lines without "=" and lines starting with "#" are skipped without ending
        // the current block.
        if ((line != null) && (line.length() != 0) && (line.indexOf("=") != -1) && (!line.startsWith("#"))) {
            String name = getName(line);
            // Returns true when the name is already present, which signals the start of a new
            // license. The value on that line is not stored here.
            if (license.getProperty(name) != null) {
                return true;
            }
            String value = getValue(line);
            if (value!=null) {
                license.put(name, value);
            }
        }
        return false;
    }

    private void assignLicense(Properties license, String line) throws IOException {
        
        String productCode = (String)license.get(PRODUCT_CODE); 
        
        if (productCode != null) {
            // Missing serial, cpu and unit fields are filled with defaults only for Cape Studio
            // licenses. Cape Connect licenses read from a file keep them null.
            if (productCode.startsWith(CAPESTUDIO_PRODUCT_PREFIX)) {
                if (license.get(SERIAL_NUMBER)==null) {
                    license.put(SERIAL_NUMBER, DEFAULT_SERIAL_NUMBER);  
                }
                if (license.get(CPU)==null) {
                    license.put(CPU, DEFAULT_CPU);  
                }
                if (license.get(UNITS)==null) {
                    license.put(UNITS, DEFAULT_UNITS);
                }
                capeStudioLicense = license;
            } else if (productCode.startsWith(CAPECONNECT_PRODUCT_PREFIX)) {
                capeConnectLicense = license;
            }
        } else {
            // A null line means end of file. Otherwise a duplicate field ended a block that had no
            // product code.
            if (line==null) {
                throw new IOException("Invalid license file: No product code found.");
            } else {
                throw new IOException("Invalid license file, a second occurrence of "+getName(line)+" was found before the product code."); 
            }
        }
    }

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so that this can be called from a static
            // initializer.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
