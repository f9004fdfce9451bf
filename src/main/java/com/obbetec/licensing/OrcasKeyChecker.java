/*
 * Checks license data against its signature with a fixed DSA public key. checkLicenseData builds
 * the key from entry 0 of the static keyData array and gets a fresh SHA1withDSA Signature through
 * getSignatureEngine. It then feeds in the license bytes and verifies the supplied signature
 * bytes. A signature that does not match gives false. Any failure to set up the key or engine, or
 * a malformed signature, is logged and rethrown as an unchecked SecurityException. No state is
 * kept between calls.
 */
package com.obbetec.licensing;

import com.jalmedex.logger.Log;
import com.obbetec.licensing.util.HexUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Responsible for checking license data against its signature using the
 * licensing public key.
 * @see LicenseProcessor
 */
class OrcasKeyChecker extends KeyCheckerImpl {

    /**
     * The DSA half of this algorithm name must agree with the DSA KeyFactory used to build the
     * key; a mismatched key type would make initVerify throw InvalidKeyException.
     */
    private static final String signatureEngine      = "SHA1withDSA";

    
    /**
     * Checks a license key against the specific license data.
     * @param licenseData the data to check the key against.
     * @param keyData the license key.
     * @return true if the data and the key are consistant. False is returned
     * otherwise.
     * @exception SecurityException if an unexpected exception occurrs.
     */
    boolean checkLicenseData(byte[] licenseData, byte[] keyData) {

        // Only a well-formed signature that does not match returns false; every checked exception
        // below becomes a SecurityException, so callers never see a false verdict for a broken key
        // or engine.
        try {

            // Index 0 picks the first of the four hex entries; an index past the end would throw
            // ArrayIndexOutOfBoundsException, which none of the catch blocks here handle.
            PublicKey publicKey = getLicensingPublicKey(0);

            Signature s = getSignatureEngine(signatureEngine);

            // initVerify must come before update and verify; calling those on an uninitialised
            // Signature throws SignatureException.
            s.initVerify(publicKey);

            // The bytes must be exactly those that were signed, so any change in content, order or
            // character encoding makes verification fail.
            s.update(licenseData);

            // Here keyData is the byte[] parameter, which hides the static hex array of the same
            // name. verify returns false for a mismatch but throws SignatureException if the bytes
            // are not a valid DSA signature encoding.
            boolean verified = s.verify(keyData);

            return verified;

        } catch (NoSuchAlgorithmException nsae) {

          // The cause is logged before rethrowing because the SecurityException keeps only its
          // text, not the original exception object.
          Log.exception(nsae, "getting signature engine " + signatureEngine, true);

            throw new SecurityException("Cannot find expected signature engine: " +
                                        signatureEngine + " : " + nsae);

        } catch (InvalidKeyException ike) {

            Log.exception(ike, "initialising license checking", true);

            throw new SecurityException("Bad licensing key : " + ike);

        } catch (InvalidKeySpecException ikse) {

            // Raised by generatePublic when the decoded bytes do not form a valid X.509 DSA public
            // key.
            Log.exception(ikse, "initialising license key checking", true);

            throw new SecurityException("Bad licensing key : " + ikse);

        } catch (SignatureException se) {

            // This also covers signature bytes that cannot be parsed, not only tampered license
            // data.
            Log.exception(se, "checking license", true);

            throw new SecurityException("Bad license data : " + se);

        }
    }


    /**
     * Returns the specified SignatureEngine to verify the elements of the
     * license file.
     *
     * @param signatureEngine   the signature method
     * @return Signature        the Signing engine
     * @exception NoSuchAlgorithmException
     */
    private Signature getSignatureEngine(String signatureEngine)
                      throws NoSuchAlgorithmException {

        // getInstance returns a new Signature object on each call, so separate verifications share
        // no engine state.
        return Signature.getInstance(signatureEngine);

    }


    /**
     * Generates the public key that is used to verify all licensing information.
     *
     * @param i                 the id marker for the derived key data
     * @exception NoSuchAlgorithmException
     * @exception InvalidKeySpecException
     */
    private PublicKey getLicensingPublicKey(int i)
                        throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The key must be built as DSA to suit the SHA1withDSA engine; a provider without DSA
        // gives NoSuchAlgorithmException.
        KeyFactory keyFactory = KeyFactory.getInstance("DSA");

         // The hex text of entry i is turned into the DER bytes that X509EncodedKeySpec expects.
         byte[] encodedKeyData = HexUtils.decode(keyData[i]);

         X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encodedKeyData);

         // A fresh PublicKey is rebuilt on every check rather than cached.
         PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);

         return pubKey;
    }

    // X.509 encoded DSA public keys, as hex strings.

    private static final String keyData[] = {
        "308201B83082012C06072A8648CE3804013082011F02818100FD7F53811D75122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D402251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14801C70215009760508F15230BCCB292B982A2EB840BF0581CF502818100F7E1A085D69B3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBAD4594FE67107108180B449167123E84C281613B7CF09328CC8A6E13C167A8B547C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A01243BCCA4F1BEA8519089A883DFE15AE59F06928B665E807B552564014C3BFECF492A0381850002818100B2E18AA351112DB097E6CC6A0B95E96F98C2183CA64CDD893F6634CA9C87F4367340E744EF6DE381D1B1DAAB89A244EBE26B6816D66ACBAB5CEED80CB7F363B3EC6CCDA18702FE30B6CF1552B84D5872B76A60B34014A9133D38DB0F0A4DA7889CA46594EADB8C54BE784C59CBD87CC1912B1E35044F227E72049406DB9186F5",
        "308201B83082012C06072A8648CE3804013082011F02818100FD7F53811D75122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D402251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14801C70215009760508F15230BCCB292B982A2EB840BF0581CF502818100F7E1A085D69B3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBAD4594FE67107108180B449167123E84C281613B7CF09328CC8A6E13C167A8B547C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A01243BCCA4F1BEA8519089A883DFE15AE59F06928B665E807B552564014C3BFECF492A0381850002818100A626E11E688BBDEBE0BE2B20D4A79135387B410E6815743CA60FB81A727148810656A7CA30B946BC77C9ABE9EAB812E22C4FAD0D7B158FAAD4990ABF76D2DDF6519B7A65489378F6E44EC11D98059448559F95B1103B7422CBA982C2BAB137689602914DAD453F63FCB9AA8DE33E6F02274FAD31248EC7F59A2B9DC46C16685F",
        "308201B73082012C06072A8648CE3804013082011F02818100FD7F53811D75122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D402251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14801C70215009760508F15230BCCB292B982A2EB840BF0581CF502818100F7E1A085D69B3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBAD4594FE67107108180B449167123E84C281613B7CF09328CC8A6E13C167A8B547C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A01243BCCA4F1BEA8519089A883DFE15AE59F06928B665E807B552564014C3BFECF492A038184000281801784ED19E239600339237D5528EF4231D1CFB08558AB8AF10FEAFAE2F26EF6A11E65C3A48F3DBE0153A2F71CDFD5B4736D52187B6CE69F3E2AEE68A442E00F2ED372C4B76203B41B8DE45B2E495E0CDE6CCC69ABCDED9A6F3F400D01CF51B9CFF4DEEC2D29D87102D40A1051016615C7E8A0F9EC33C4CE7A7F09C5AE408066D7",
        "308201B83082012C06072A8648CE3804013082011F02818100FD7F53811D75122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D402251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14801C70215009760508F15230BCCB292B982A2EB840BF0581CF502818100F7E1A085D69B3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBAD4594FE67107108180B449167123E84C281613B7CF09328CC8A6E13C167A8B547C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A01243BCCA4F1BEA8519089A883DFE15AE59F06928B665E807B552564014C3BFECF492A0381850002818100A41FE60323CEF22A26BCA59C775370368845AF8BB44963F5A9D83C4AB5E931B79422AD6DD455C028C29C93103B681568AE3CA8F66A3F44AC1B22E312969F44E09F22D52754E6BD9CBABC852585540690256E649010AD261FB7496EC9F6576A7241FFEC62041DDEE6CC5C5C9E610F5F0F3D36255F615E05D3AA9E02AA343209E9"
    };
}
