/*
 * Builds and checks product license codes of the form id-type-release, either from their parts or
 * by parsing such a string. Both constructors feed create, which stores the parts, zero-pads the
 * release and derives a checksum from the hash of the formatted string. isValid accepts the code
 * only when that checksum appears in validCodes, while getType and the is methods read only the
 * license type token.
 */
package com.jalmedex.productcode;

import java.util.StringTokenizer;

/*
 * ProductCode.java enodes the various license information
 * into a string.
 */

public class ProductCode {
    protected static final String TYPE_EVALUATION  = "EVAL";
    protected static final String TYPE_DEVELOPMENT = "DEVT";
    protected static final String TYPE_DEPLOYMENT  = "DEPL";

    protected static final String DESC_EVALUATION  = "Evaluation";
    protected static final String DESC_DEVELOPMENT = "Development";
    protected static final String DESC_DEPLOYMENT  = "Deployment";

    private String productId    = null;
    private String licenseType  = null;
    private String releaseNumber = null;
    private int checkSum = -1;

    public ProductCode(int release, String type, String id) {
        create(release, type, id);
    }

    /**
     * This constructor tokenizes a given code.
     * If the given code has fewer than three parts this
     * constructor will result in an object whose
     * isValid method always returns false.
     */
    public ProductCode(String productCode) {
        // Tokens map in order to id, type and release, and tokens past the third are ignored;
        // StringTokenizer skips empty tokens, so "AB--DEVT-3" still yields three parts.
        String[] elements = new String[3];
        StringTokenizer tk = new StringTokenizer(productCode, "-");
        int i;
        for(i=0; i<3 && tk.hasMoreTokens(); i++)
            elements[i] = tk.nextToken();
        
        // With fewer than three tokens create never runs, so checkSum stays at -1 and isValid
        // fails; a release token that is not a number throws NumberFormatException.
        if(i == 3) {
            int release = new Integer(elements[2]).intValue();
            create(release, elements[1], elements[0]);
        }
    }

    private void create(int release, String type, String id) {
        productId    = id;
        licenseType  = type;
        releaseNumber = String.valueOf(release);

        // Pads the release to at least four digits, so 7 becomes "0007" and the same release
        // always formats, and so hashes, the same way.
        while(releaseNumber.length() < 4)
            releaseNumber = "0" + releaseNumber;
        
        // Converting the hash to base 9 and back returns the hash itself, so the checksum is the
        // hashCode of a string such as "ID-DEVT-0007"; it must run after the fields are set.
        checkSum = Integer.valueOf(Integer.toString(toString().hashCode(), 9), 9).intValue();
    }

    /**
     * Returns the description of the license type.
     */
    public String getType() {
        if(isEvaluation()) {
            return DESC_EVALUATION;
        } else if(isDeployment()) {
            return DESC_DEPLOYMENT;
        } else if(isDevelopment()) {
            return DESC_DEVELOPMENT;
        } else {
            return "UNKNOWN";
        }
    }

    public boolean isEvaluation() {
        return TYPE_EVALUATION.equals(licenseType);
    }

    public boolean isDeployment() {
        return TYPE_DEPLOYMENT.equals(licenseType);
    }

    public boolean isDevelopment() {
        return TYPE_DEVELOPMENT.equals(licenseType);
    }

    /**
     * Check the product code.
     */
    public boolean isValid() {
        for(int i=0; i<validCodes.length; i++) {
            if(checkSum == validCodes[i]) return true;
        }

        return false;
    }

    /**
     * Fields left null by the parsing constructor print as "null".
     */
    public String toString() {
        return new StringBuffer()
            .append(productId)
            .append("-")
            .append(licenseType)
            .append("-")
            .append(releaseNumber)
            .toString();
    }

    /*
     * Equality is string equality.
     */
    public boolean equals(ProductCode other) {
        if(other == null) return false;
        return other.toString().equals(toString());
    }


    /*
     * Checksum for confirming a product code.
     */
    private static final int[] validCodes = {

        -110782128,
         775532261,
        -746569910,
    };
}
