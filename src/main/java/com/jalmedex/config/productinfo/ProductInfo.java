package com.jalmedex.config.productinfo;

import com.obbetec.config.ConfigFileFinder;
import com.obbetec.config.properties.ConfigProperties;

import java.io.IOException;
import java.util.Properties;

/**
 * Contains information about the "product" - typically, the version
 * information, and could be used to store other strings to be displayed
 * in an AboutBox, console/file headers etc
 *
 */
public final class ProductInfo {
	//Ident filename
	private static final String PRODUCT_IDENT_FILENAME = "product.info";

	//Property key constants
	private static final String KEY_PRODUCT_NAME = "product.name";
	private static final String KEY_PRODUCT_DESC = "product.desc";
	private static final String KEY_PRODUCT_VERSION = "product.version";
	private static final String KEY_PRODUCT_BUILD_NUM = "product.build";
	private static final String KEY_PRODUCT_COPYRIGHT = "product.copyright";
	private static final String KEY_PRODUCT_HOMEPAGE = "product.homepage";
	private static final String KEY_PRODUCT_CREDITS = "product.credits";
	private static final String KEY_PRODUCT_PATCH_LEVEL = "product.patch.level";
	private static final String KEY_PRODUCT_PATCHES = "product.patches";
	private static final String KEY_SHOW_VERSION = "show.version";

	//Product details
	private String productName;
	private String productDesc;
	private String productCopyright;
	private String productHomepage;

	private String productVersion;
	private String productBuildNumber;

	private boolean showProductVersion = true;

	private String[] credits;
	private String productPatchLevel;
	private String[] patches;

	// Quiet flag passed when reading list properties
	private static final boolean QUIET = true;


	/**
	 * Instances are only created through loadProductIdent.
	 */
	private ProductInfo() {}

	/**
	 * Returns this product's details in a formatted string, useful for
	 * reporting version information to users
	 * @return String containing the product results
	 * @throws IOException
	 */
	public static String getProductDetails() throws IOException {
		// The ident file is loaded again on every call; nothing is cached.
		ProductInfo productInfo = ProductInfo.loadProductIdent();
		StringBuffer productDetails = new StringBuffer(100);
		productDetails.append(productInfo.getProductName());
		productDetails.append(" Version ");
		productDetails.append(productInfo.getProductVersion());
		String patchLevel = productInfo.getPatchLevel();
		// The patch level is joined with a dot only when it is not blank. For example, version
		// "4.5", patch level "2" and build "123" give "Name Version 4.5.2 (build: 123)". A missing
		// version or build is appended as the text "null".
		if (patchLevel != null && !patchLevel.trim().equals("")) {
			productDetails.append(".");
			productDetails.append(patchLevel);
		}
		productDetails.append(" (build: ");
		productDetails.append(productInfo.getBuildNumber());
		productDetails.append(")");
		return productDetails.toString();

	}

	/**
	 * Loads the product.info ident file, returning a reference to the filled in
	 * ProductInfo object
	 * @return ProductInfo object set with the details from the product.info file
	 * @throws IOException if the file cannot be found/read
	 */
	public static ProductInfo loadProductIdent() throws IOException {
		ProductInfo productInfo = new ProductInfo();
		Properties identProps = ConfigFileFinder.loadProperties(PRODUCT_IDENT_FILENAME);
		 ConfigProperties productIdentData = new ConfigProperties(identProps);
		 productInfo.parseServerIdentData(productIdentData);
		 return productInfo;
	}

	/**
	 * Method which takes variables containing properties to use to
	 * populate the fields in the class
	 * @param productIdent ConfigProperties object holding the read properties
	 */
	protected void parseServerIdentData(ConfigProperties productIdent) {
		productName = productIdent.getString(KEY_PRODUCT_NAME);
		productDesc = productIdent.getString(KEY_PRODUCT_DESC);
		productCopyright = productIdent.getString(KEY_PRODUCT_COPYRIGHT);
		productHomepage = productIdent.getString(KEY_PRODUCT_HOMEPAGE);

		productVersion = productIdent.getString(KEY_PRODUCT_VERSION, null);
		// A blank version is treated as absent, so getIdentShort leaves it out.
		if (productVersion != null && productVersion.trim().length() <= 0) {
			productVersion = null;
		}

		// Build number and patch level are kept as read, including blank values.
		productBuildNumber = productIdent.getString(KEY_PRODUCT_BUILD_NUM, null);

		productPatchLevel = productIdent.getString(KEY_PRODUCT_PATCH_LEVEL, null);
		patches = productIdent.getStringList(KEY_PRODUCT_PATCHES, QUIET);

		credits = productIdent.getStringList(KEY_PRODUCT_CREDITS, QUIET);

		// The version is shown unless show.version explicitly turns it off.
		showProductVersion = productIdent.getBoolean(KEY_SHOW_VERSION, true);

	}

	/**
	 * Returns the product name
	 * @return String product name
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * Returns the product description string
	 * @return String containing product description
	 */
	public String getProductDescription() {
		return productDesc;
	}

	/**
	 * Returns the product copyright string
	 * @return String product copyright information
	 */
	public String getProductCopyrightString() {
		return productCopyright;
	}

	/**
	 * Returns the product homepage URL as a string
	 * @return String containing product homepage
	 */
	public String getProductHomePage()	{
		return productHomepage;
	}

	/**
	 * Returns the defined product's version as a String
	 * @return String containing product version
	 */
	public String getProductVersion() {
		return productVersion;
	}

	/**
	 * Returns the defined product's build number as a String
	 * @return String containing product build number
	 */
	public String getBuildNumber() {
		return productBuildNumber;
	}

	/**
	 * Returns the defined product's patch level as a String
	 * @return String containing product patch level
	 */
	public String getPatchLevel() {
		return productPatchLevel;
	}

	/**
	 * Returns a String array of the defined product's patch names
	 * @return String array containing the patch identifiers for this product's patches
	 */
	public String[] getPatchList() {
		// Returns the stored array itself, so changes made by a caller are visible to this object.
		return patches;
	}

	/**
	 * Returns a flag denoting whether the product version string should be displayed
	 * to users. Note that this depends on the state of the show.version property in
	 * the ProductInfo file
	 * @return boolean denoting whether the product version string should be displayed
	 */
	public boolean getShowVersionFlag() {
		return showProductVersion;
	}

	/**
	 * Returns the product credits for display
	 * @return String containing all the product credits
	 */
	public String[] getProductCredits() {
		// Returns the stored array itself, not a copy.
		return credits;
	}

	/**
	 * Returns the product identifier, as a string. Includes version information,
	 * but does not include other strings such as the description, copyright, etc
	 * @return String representing the product information
	 */
	public String getIdentShort() {
		// The version is appended only when display is enabled and a non-blank version was read.
		if (showProductVersion && productVersion != null) {
			return new StringBuffer().append(productName).append(" ").append(productVersion).toString();
		} else
		{
			return productName;
		}
	}

	/**
	 * Returns as a string, the long identification string for this server, including
	 * full credits
	 * @return String containing the long server identification
	 */
	public String getIdentLong() {
		StringBuffer sb = new StringBuffer(500);

		//Append server name + version
		sb.append(getIdentShort());

		//Append description:
		sb.append("\n");
		sb.append(productDesc);

		//Append copyright
		sb.append("\n");
		sb.append(productCopyright);

		//Append homepage
		sb.append("\n");
		sb.append(productHomepage);

		//Credits
		for (int i=0; i<credits.length; i++) {
			sb.append("\n");
			sb.append(credits[i]);
		}
		return sb.toString();
	}

	/**
	 * Returns as a formatted string full version information, including
	 * version, build, patch level, patch listing
	 * @return String containing the product's full version information
	 */
	public String getFullVersionInfo() {
		StringBuffer sb = new StringBuffer(200);
		sb.append(getIdentShort());
		sb.append(" Build ");
		sb.append(productBuildNumber);
		sb.append(" Patch level ");
		sb.append(productPatchLevel);
		// The patch line is added only when there are patches, comma separated. For example,
		// {"P1","P2"} gives "Patches: P1, P2".
		if (patches.length > 0) {
			sb.append("\n");
			sb.append("Patches: ");
			for (int i=0; i<patches.length; i++) {
				if (i>0) {
					sb.append(", ");
				}
				sb.append(patches[i]);
			}
		}
		return sb.toString();
	}
}
