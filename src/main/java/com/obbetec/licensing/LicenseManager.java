/*
 * Exposes licensing operations as static methods that forward their arguments unchanged to one
 * LicenseManagerImpl created when the class loads, so all callers share that instance.
 * LicenseLoader.validateLicense calls checkLicense as its last step, after its own product-code
 * and expiry checks pass.
 */
package com.obbetec.licensing;

import java.util.Properties;

/**
 * Static entry point that delegates licensing operations to a shared
 * LicenseManagerImpl.
 */
public class LicenseManager {

    /**
     * Built once during class initialization; every static method depends on it.
     */
    private final static LicenseManagerImpl manager = new LicenseManagerImpl();

    /**
     * These three names match LicenseLoader's LICENSE_FILE, CC_LICENSE_FILE and CS_LICENSE_FILE
     * values.
     */
    public static final String COMBINED_LICENSE_FILE = "license.txt";

    public static final String CAPECONNECT_LICENSE_FILE = "cclicense.txt";

    public static final String CAPESTUDIO_LICENSE_FILE = "cslicense.txt";

    public static License getLicense(String name)
        throws InvalidLicenseException, LicensingException {

        // Wraps the single name in a one-element array so both overloads go through the same
        // array-based call.
        return manager.getLicense(new String[] { name });
    }

    public static License getLicense(String[] names)
        throws InvalidLicenseException, LicensingException {

        return manager.getLicense(names);
    }

    public static void processLicenseInfo(
        Properties licenseProps,
        LicenseProcessor processor,
        boolean includeLicenseKey) {

        manager.processLicenseInfo(licenseProps, processor, includeLicenseKey);
    }

    public static boolean checkLicense(
        String prodCode,
        String serialNumber,
        String registeredTo,
        String expires,
        String licenseKey,
        String cpus,
        String units) {

        return manager.checkLicense(prodCode, serialNumber, registeredTo, expires, licenseKey, cpus, units);
    }

    /**
     * Takes units before cpus, the reverse of checkLicense, and passes them on in that same order.
     */
    public static void writeLicense(
        String productCode,
        String serialNumber,
        String registeredTo,
        String expires,
        String licenseKey,
        String units,
        String cpus,
        String licenseFileName) {

        manager.writeLicense(
            productCode,
            serialNumber,
            registeredTo,
            expires,
            licenseKey,
            units,
            cpus,
            licenseFileName);
    }

    public static void checkCombinedLicense() throws LicensingException {

        manager.checkCombinedLicense();
    }
}
