package com.dalralin.util.safe;

import com.dalralin.util.InvalidArgumentException;
import com.dalralin.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import mazz.i18n.annotation.I18NMessage;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;


public class CryptoUtil
{
    public static final int ZERO_OPTION = 0;
    public static final int ONE_OPTION = 1;
    public static final int HASH_BYTES_16 = 16;
    public static final int SHA1_LENGTH = 20;
    public static final int DEFAULT_KEY_SIZE = 1024;
    public static final int BUFFER_SIZE_64 = 64;
    public static final int BYTE_BITS = 8;
    public static final int BUFFER_SIZE_32 = 32;
    public static final int  BLOWFISH_MAX_KEY_BITS = 448;
    public static final String KEY_FORMAT_ERROR;
    public static final String PEM_DELIMITER_A;
    public static final String KEY_FILE_PROPERTY;
    public static final String PBE_ALGORITHM;
    public static final String PBE_KEY_ALGORITHM;
    public static final String SYMMETRIC_ALGORITHM;
    public static final String KEY_ALGORITHM;
    public static final String DIGEST_ALGORITHM;
    public static final String PEM_DELIMITER_B;
    public static final String CIPHER_TRANSFORMATION;
    public static final String PUBLIC_LABEL;
    public static final String PRIVATE_LABEL;
    public static final String PUBLIC_END_LABEL;
    public static final String PUBLIC_BEGIN_LABEL;
    public static final String PEM_TRAILER;
    public static final String PEM_BEGIN_PREFIX;
    public static final String PEM_SUFFIX;
    public static final String PEM_END_PREFIX;
    public static final String RSA_PRIVATE_BEGIN;
    public static final String RSA_PRIVATE_END;

    private static KeyPair cachedKeyPair;

    @I18NMessage("Error generating new key pair: key size ({0}) invalid.")
    public static final String MSG_KEY_SIZE_INVALID;

    @I18NMessage("Internal error generating new key pair.")
    public static final String MSG_KEYPAIR_GEN_FAILED;

    @I18NMessage("Invalid key, failed decoding. Invalid header.")
    public static final String MSG_PEM_HEADER_INVALID;

    @I18NMessage("Invalid key, failed decoding. Invalid footer.")
    public static final String MSG_PEM_FOOTER_INVALID;

    @I18NMessage("Invalid key, failed decoding.")
    public static final String MSG_KEY_DECODE_FAILED;

    @I18NMessage("Internal error decoding key.")
    public static final String MSG_DECODE_INTERNAL;

    @I18NMessage("Invalid key, failed pkcs8 decoding.")
    public static final String MSG_PKCS8_DECODE_FAILED;

    @I18NMessage("Invalid key, failed PEM decoding.")
    public static final String MSG_PEM_DECODE_FAILED;

    @I18NMessage("Internal error encoding key.")
    public static final String MSG_KEY_ENCODE_FAILED;

    @I18NMessage("Internal error encrypting bytes.")
    public static final String MSG_ENCRYPT_FAILED;

    @I18NMessage("Internal error decrypting bytes.")
    public static final String MSG_DECRYPT_FAILED;

    @I18NMessage("Failed passphrase.")
    public static final String MSG_PASSPHRASE_FAILED;

    @I18NMessage("Key path ({0}) not found.")
    public static final String MSG_KEY_PATH_NOT_FOUND;

    @I18NMessage("File name is null.")
    public static final String MSG_FILE_NAME_NULL;

    @I18NMessage("Failed to open ({0}).")
    public static final String MSG_FILE_OPEN_FAILED;

    @I18NMessage("Error reading key from file ({0}).")
    public static final String MSG_KEY_READ_FAILED;

    @I18NMessage("Error reading key msg from file ({0}).")
    public static final String MSG_KEY_MSG_READ_FAILED;

    @I18NMessage("Internal error initializing blowfish cipher.")
    public static final String MSG_CIPHER_INIT_FAILED;

    @I18NMessage("Internal error getting RSA key.")
    public static final String MSG_RSA_KEY_FAILED;

    @I18NMessage("Encryption type unknown.")
    public static final String MSG_ENCRYPTION_TYPE_UNKNOWN;

    @I18NMessage( "Error generating public key from private key" )
    public static final String MSG_PUBLIC_FROM_PRIVATE_FAILED;
    
    @I18NMessage( "Unsupported Private Key Format" )
    public static final String MSG_UNSUPPORTED_KEY_FORMAT;
    
    @I18NMessage( "Invalid key, failed traditional RSA decoding" )
    public static final String MSG_TRADITIONAL_RSA_DECODE_FAILED;
    
    @I18NMessage( "Internal error generating key." )
    public static final String MSG_KEY_GEN_INTERNAL;

    public static final byte[] PBE_SALT;
    public static final int PBE_ITERATION_COUNT = 25;

    public static boolean debugMode = false;
    
    /*
     * private key header prefix (index 0) and the built-in public keys (indexes 1 and 2)
     */
    private static final String[] encodedStrings;
    
    static
    {
        // string constants are stored XOR-encoded and decoded at class load
        MSG_ENCRYPT_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0005IyEy\u001d\u0001nYj\u001e^&Nv\u0012^r[l\u0018Bl\u0006z\u0008XnX");
        MSG_FILE_NAME_NULL = decrypt("iyYw\u0003_%fy\u0018B%Mq\u001dI&Ey\u001cI&Bk\\B~Gt");
        MSG_KEY_ENCODE_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0005IyEy\u001d\u0001nYj\u001e^&Nv\u0012CoBv\u0016\u0001`Na");
        CIPHER_TRANSFORMATION = decrypt("ngDo\u0017ExC72nH\u0004H:oX\u001eH\u0010HoBv\u0016");
        MSG_DECODE_INTERNAL = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0005IyEy\u001d\u0001nYj\u001e^&O}\u0012CoBv\u0016\u0001`Na");
        MSG_FILE_OPEN_FAILED = decrypt("iyYw\u0003_%fy\u0018B%My\u0018@nO5\u0005C&Dh\u0014B");
        DIGEST_ALGORITHM = decrypt("\u007fCj5@");
        MSG_KEY_DECODE_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0007MgB|\\GnR5\u0017MbG}\u0015\u0001oN{\u001eHbE\u007f");
        MSG_PKCS8_DECODE_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0007MgB|\\GnR5\u0017MbG}\u0015\u0001{@{\u0002\u0014&O}\u0012CoBv\u0016");
        MSG_RSA_KEY_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0005IyEy\u001d\u0001nYj\u001e^&L}\u0005XbE\u007f\\^xJ5\u001aIr");
        PBE_KEY_ALGORITHM = decrypt("|In");
        PBE_ALGORITHM = decrypt("|InO\u0018Xcf\\DmeO\\4\u007f");
        MSG_TRADITIONAL_RSA_DECODE_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0007MgB|\\GnR5\u0017MbG}\u0015\u0001\u007fYy\u0015E\u007fBw\u001fMg\u0006j\u0002M&O}\u0012CoBv\u0016");
        PEM_BEGIN_PREFIX = decrypt("\u0001&\u00065\\nNlQ?\u000c");
        SYMMETRIC_ALGORITHM = decrypt("ngDo\u0017ExC");
        RSA_PRIVATE_END = decrypt("\u0001&\u00065\\iEo8#\u007fJ\u000bH#e]jL4\u000c@nA\\\u0001&\u00065");
        MSG_KEYPAIR_GEN_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0005IyEy\u001d\u0001nYj\u001e^&L}\u001fIyJl\u0018Bl\u0006v\u0014[&@}\u0008\u0001{Jq\u0003");
        MSG_KEY_MSG_READ_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Nj\u0003Cy\u0006j\u0014MoBv\u0016\u0001`Na\\AxL5\u0017^dF5\u0017EgN");
        PEM_END_PREFIX = decrypt("\u0001&\u00065\\iEo8");
        PEM_DELIMITER_B = decrypt("&");
        MSG_PEM_DECODE_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0007MgB|\\GnR5\u0017MbG}\u0015\u0001{Nu\\HnHw\u0015EeL");
        PEM_DELIMITER_A = decrypt("\u0001&\u00065\\");
        PUBLIC_LABEL = decrypt("|^iT8o+`](");
        PUBLIC_END_LABEL = decrypt("\u0001&\u00065\\iEo8!yIgQ2\u000c@nA\\\u0001&\u00065");
        MSG_PEM_FOOTER_INVALID = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0007MgB|\\GnR5\u0017MbG}\u0015\u0001oN{\u001eHbE\u007f\\Ee]y\u001dEo\u0006~\u001eC\u007fNj");
        RSA_PRIVATE_BEGIN = decrypt("\u0001&\u00065\\nNlQ?\u000cYxYQ|YbN0xN\u000bS4u&\u00065\\\u0001");
        PUBLIC_BEGIN_LABEL = decrypt("\u0001&\u00065\\nNlQ?\u000c[~Z=eH\u000bS4u&\u00065\\\u0001");
        PRIVATE_LABEL = decrypt("|YbN0xN\u000bS4u");
        MSG_KEY_READ_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Nj\u0003Cy\u0006j\u0014MoBv\u0016\u0001`Na\\JyDu\\JbG}");
        PEM_TRAILER = decrypt("\u0001&\u00065\\&");
        MSG_KEY_GEN_INTERNAL = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0005IyEy\u001d\u0001nYj\u001e^&L}\u001fIyJl\u0018Bl\u0006s\u0014U");
        MSG_PUBLIC_FROM_PRIVATE_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Nj\u0003Cy\u0006\u007f\u0014BnYy\u0005EeL5\u0001YiGq\u0012\u0001`Na\\JyDu\\\\yBn\u0010Xn\u0006s\u0014U");
        MSG_CIPHER_INIT_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0005IyEy\u001d\u0001nYj\u001e^&Bv\u0018XbJt\u0018VbE\u007f\\NgDo\u0017ExC5\u0012E{C}\u0003");
        KEY_ALGORITHM = decrypt("~Xj");
        MSG_PASSPHRASE_FAILED = decrypt("iyYw\u0003_%fy\u0018B%My\u0018@nO5\u0001MxXh\u0019^jX}");
        KEY_FILE_PROPERTY = decrypt("^xJ6\u0001^b]y\u0005I%@}\u0008\u0002mBt\u0014");
        PEM_SUFFIX = decrypt("\u0001&\u00065\\");
        MSG_KEY_PATH_NOT_FOUND = decrypt("iyYw\u0003_%fy\u0018B%@}\u0008\u0001{Jl\u0019\u0001eDl\\Jd^v\u0015");
        MSG_ENCRYPTION_TYPE_UNKNOWN = decrypt("iyYw\u0003_%fy\u0018B%Nv\u0012^r[l\u0018Ce\u0006l\u0008\\n\u0006m\u001fGeDo\u001f");
        MSG_DECRYPT_FAILED = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0005IyEy\u001d\u0001nYj\u001e^&O}\u0012^r[l\u0018Bl\u0006z\u0008XnX");
        KEY_FORMAT_ERROR = decrypt("yeXm\u0001\\dYl\u0014H+@}\u0008\u000cmDj\u001cM\u007f");
        MSG_PEM_HEADER_INVALID = decrypt("iyYw\u0003_%fy\u0018B%Bv\u0007MgB|\\GnR5\u0017MbG}\u0015\u0001oN{\u001eHbE\u007f\\Ee]y\u001dEo\u0006p\u0014MoNj");
        MSG_UNSUPPORTED_KEY_FORMAT = decrypt("iyYw\u0003_%fy\u0018B%^v\u0002Y{[w\u0003XnO5\u0001^b]y\u0005I&@}\u0008\u0001mDj\u001cM\u007f");
        MSG_KEY_SIZE_INVALID = decrypt("iyYw\u0003_%fy\u0018B%Nj\u0003Cy\u0006\u007f\u0014BnYy\u0005EeL5\u001fI|\u0006s\u0014U&[y\u0018^&@}\u0008\u0001xBb\u0014\u0001bEn\u0010@bO");

        encodedStrings = new String[]{
            decrypt("\u0001&\u00065\\nNlQ?\u000c[yQ'm_n8:iR\u00065\\\u0001&"),
            decrypt(""),
            decrypt("")
        };

        PBE_SALT = new byte[]{(byte) 0xa3, (byte) 0x21, (byte) 0x5c, (byte) 0x0e, (byte) 0x97, (byte) 0x6b, (byte) 0xd4, (byte) 0x38};
    }
    
    private static String decrypt(String encoded) 
    {
        char[] decrypted = encoded.toCharArray();
        int decryptedLength = decrypted.length;

        for(int i = 0; i < decryptedLength; i++)
        {
            int xor = 0;
            switch(i % 5)
            {
                case(0):
                    xor = 0x2C;
                    break;
                case(1):
                    xor = 0x0B;
                    break;
                case(2):
                    xor = 0x2B;
                    break;
                case(3):
                    xor = 0x18;
                    break;
                default:
                    xor = 0x71;
                    break;
            }
            
            decrypted[i] = (char) (decrypted[i] ^ xor);
        }
        
        return new String(decrypted).intern();
    }
    
    /**
     * generate a keypair
     * 
     * @param keySize the size of the key to be generated.
     * @return a random RSA KeyPair
     * @throws ActivationException if the key size is invalid or the
     * KeyPairGenerator is unavailable
     */
    public static KeyPair generateKeyPair(int keySize) throws ActivationException
    {
        KeyPairGenerator keyGen = null;

        try
        {
            keyGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);

            /* initialize for new key size */
            try
            {
                keyGen.initialize(keySize);
            }
            catch(InvalidParameterException iex)
            {
                throw new ActivationException(iex, MSG_KEY_SIZE_INVALID, Integer.valueOf(keySize));
            }

            /* generate a new random public/private key pair */
            return (keyGen.generateKeyPair());
        }
        catch(NoSuchAlgorithmException nsaex)
        {
            throw new ActivationException(nsaex, MSG_KEYPAIR_GEN_FAILED);
        }
    }

    /**
     * generate a default size keypair
     * 
     * @return a random RSA KeyPair of the default size
     * @throws ActivationException if the KeyPairGenerator properties are set
     * incorrectly
     */
    public static KeyPair generateDefaultKeyPair() throws ActivationException
    {
        return(generateKeyPair(DEFAULT_KEY_SIZE));
    }

    /**
     * Find delimited intenal data in the pem data
     * @param pemKey the pem encoded key string
     * @param startTag tag to start searching for internal data
     * @param endTag tag to stop searching for internal data
     */
    private static byte[] extractPemBody(String pemKey, String startTag, String endTag) throws ActivationException
    {
        Base64.Decoder decoder = Base64.getMimeDecoder();
        int offset = 0;
        int end = 0;
        offset = pemKey.indexOf(startTag);

        if( offset < 0 )
        {
            throw new ActivationException(MSG_PEM_HEADER_INVALID);
        }

        offset += startTag.length();
        end = pemKey.indexOf(endTag, offset);

        if( end <= offset )
        {
            throw new ActivationException(MSG_PEM_FOOTER_INVALID);
        }

        byte[] encoded = null;

        try
        {
            encoded = decoder.decode(pemKey.substring(offset, end));
        }
        catch(IllegalArgumentException iaex)
        {
            throw new ActivationException(iaex, MSG_KEY_DECODE_FAILED);
        }
        
        return( encoded );        
    }
    
    /**
     * Convert a PEM encoded PKCS8 Keypair into java PrivateKey.
     * @param pemKey the pem encoded key string
     * @return a KeyPair
     * @throws ActivationException if the key cannot be decoded
     */
    public static KeyPair parsePkcs8PrivateKeyPem(String pemKey) throws ActivationException
    {
        PrivateKey privateKey = null;
        PublicKey publicKey = null;
        byte[] encoded = null;
        KeyFactory keyFactory = null;

        // Extract the bytes from the pemKey
        StringBuffer startTag = new StringBuffer();
        StringBuffer endTag = new StringBuffer();
        
        startTag.append(PEM_BEGIN_PREFIX).append(PRIVATE_LABEL).append(PEM_SUFFIX);
        endTag.append(PEM_END_PREFIX).append(PRIVATE_LABEL).append(PEM_SUFFIX);
        
        encoded = extractPemBody( pemKey, startTag.toString(), endTag.toString() );

        // Convert the key bytes into a RSA public & private key
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(encoded);
        try
        {
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        }
        catch(NoSuchAlgorithmException nsaex)
        {
            throw new ActivationException(nsaex, MSG_DECODE_INTERNAL);
        }

        try
        {
            privateKey = keyFactory.generatePrivate(privateKeySpec);
        
            RSAPrivateCrtKeySpec privateSpec = keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
            
            RSAPublicKeySpec publicSpec = new RSAPublicKeySpec(privateSpec.getModulus(), privateSpec.getPublicExponent() );
            publicKey = keyFactory.generatePublic( publicSpec );
        }
        catch(InvalidKeySpecException iksex)
        {
            throw new ActivationException(iksex, MSG_PKCS8_DECODE_FAILED);
        }
        
        return( new java.security.KeyPair( publicKey, privateKey ) );        
    }
    
    /**
     * Convert an X-509 PEM encoded publickey into a PublicKey.
     * @param pemKey the pem encoded key string
     * @return the public key
     * @throws ActivationException if the key cannot be decoded
     */
    public static PublicKey parseX509PublicKeyPem(String pemKey) throws ActivationException
    {
        PublicKey publicKey = null;
        byte[] encoded = null;

        KeyFactory keyFactory = null;

        // Extract the bytes from the pemKey
        StringBuffer startTag = new StringBuffer();
        StringBuffer endTag = new StringBuffer();
        
        startTag.append(PEM_BEGIN_PREFIX).append(PUBLIC_LABEL).append(PEM_SUFFIX);
        endTag.append(PEM_END_PREFIX).append(PUBLIC_LABEL).append(PEM_SUFFIX);
        
        encoded = extractPemBody( pemKey, startTag.toString(), endTag.toString() );

        // Convert the key bytes into a RSA public key
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encoded);
        try
        {
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        }
        catch(NoSuchAlgorithmException nsaex)
        {
            throw new ActivationException(nsaex, MSG_DECODE_INTERNAL);
        }

        try
        {
            publicKey = keyFactory.generatePublic(publicKeySpec);
        }
        catch(InvalidKeySpecException iksex)
        {
            throw new ActivationException(iksex, MSG_PEM_DECODE_FAILED);
        }
        
        return( publicKey );        
    }

    /**
     * Encode some data with Base64 encoding
     * 
     * @param data some data to encode
     * @return a base64 encoded form of the data
     */
    public static String encodeBase64(byte[] data)
    {
        Base64.Encoder encoder = Base64.getMimeEncoder();
        return (encoder.encodeToString(data));
    }

    public static String wrapPem(byte[] data, String beginMarker, String endMarker)
    {
        StringBuffer pemKey = new StringBuffer();
        String encoded = encodeBase64(data);
        pemKey.append(beginMarker).append("\n");
        pemKey.append(encoded);
        pemKey.append("\n").append(endMarker);
        
        return (pemKey.toString());
    }

    /**
     * Encode a private key into a form that can be stored.
     * 
     * @param privateKey a private key
     * @return the key encoded in a string
     * @throws ActivationException if the key cannot be encoded
     */
    public static String encodePrivateKeyPem(PrivateKey privateKey) throws ActivationException
    {
        StringBuffer startTag = new StringBuffer();
        StringBuffer endTag = new StringBuffer();
        
        startTag.append(PEM_BEGIN_PREFIX).append(PRIVATE_LABEL).append(PEM_SUFFIX);
        endTag.append(PEM_END_PREFIX).append(PRIVATE_LABEL).append(PEM_SUFFIX);
        KeyFactory keyFactory = null;
        PKCS8EncodedKeySpec encodedKey = null;

        try
        {
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        }
        catch(NoSuchAlgorithmException nsaex)
        {
            throw new ActivationException(nsaex, MSG_KEY_ENCODE_FAILED);
        }

        try
        {
            encodedKey = keyFactory.getKeySpec(privateKey, PKCS8EncodedKeySpec.class);
        }
        catch(InvalidKeySpecException ikex)
        {
            throw new ActivationException(ikex, MSG_KEY_ENCODE_FAILED);
        }

        return wrapPem(encodedKey.getEncoded(), startTag.toString(), endTag.toString());
    }

    /**
     * Encode a public key into a form that can be stored.
     * 
     * @param publicKey a public key
     * @return the key encoded in a string
     * @throws ActivationException if the key cannot be encoded
     */
    public static String encodePublicKeyBase64(PublicKey publicKey) throws ActivationException
    {
        byte[] encodedKey = getPublicKeyEncoded(publicKey);
        return encodeBase64(encodedKey);
    }

    
    public static byte[] getPublicKeyEncoded(PublicKey publicKey) throws ActivationException
    {
        KeyFactory keyFactory = null;
        X509EncodedKeySpec publicKeySpec = null;

        try
        {
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        }
        catch(NoSuchAlgorithmException nsaex)
        {
            throw new ActivationException(nsaex, MSG_KEY_ENCODE_FAILED);
        }

        // Convert the public key into a x509 key spec
        try
        {
            publicKeySpec = keyFactory.getKeySpec(publicKey, X509EncodedKeySpec.class);
        }
        catch(InvalidKeySpecException ikex)
        {
            throw new ActivationException(ikex, MSG_KEY_ENCODE_FAILED);
        }

        return publicKeySpec.getEncoded();
    }

    
    public static String encodePublicKeyPem(PublicKey publicKey) throws ActivationException
    {
        StringBuffer startTag = new StringBuffer();
        StringBuffer endTag = new StringBuffer();
        
        startTag.append(PEM_BEGIN_PREFIX).append(PUBLIC_LABEL).append(PEM_SUFFIX);
        endTag.append(PEM_END_PREFIX).append(PUBLIC_LABEL).append(PEM_SUFFIX);
        return wrapPem(getPublicKeyEncoded(publicKey), startTag.toString(), endTag.toString());
    }

    
    /**
     * Use a passphrase to password-base encrypt data.
     * 
     * @param data some data to encrypt 
     * @param pbePassphrase the passphrase
     * @return an array of encrypted bytes
     * @throws ActivationException if an encryption error occurs.
     */
    public static byte[] encryptWithPassphrase(String data, char[] pbePassphrase) throws ActivationException
    {
        PBEParameterSpec paramSpec = new PBEParameterSpec(PBE_SALT, PBE_ITERATION_COUNT);

        try
        {
            // Creating a PBE key from the password
            PBEKeySpec keySpec = new PBEKeySpec(pbePassphrase);
            SecretKeyFactory keyFact = SecretKeyFactory.getInstance(PBE_ALGORITHM);
            SecretKey key = keyFact.generateSecret(keySpec);

            Cipher pbeCipher = Cipher.getInstance(PBE_ALGORITHM);
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            return pbeCipher.doFinal(data.getBytes());
        }
        catch(GeneralSecurityException gsex)
        {
            throw new ActivationException(gsex, MSG_ENCRYPT_FAILED);
        }
    }

    /**
     * Use a passphrase to password-base decrypt data.
     * 
     * @param data some data to decrypt
     * @param pbePassphrase the passphrase
     * @return the decrypted data as a string
     * @throws ActivationException if a decryption error occurs.
     */
    public static String decryptWithPassphrase(byte[] data, char[] pbePassphrase) throws ActivationException
    {
        PBEParameterSpec paramSpec = new PBEParameterSpec(PBE_SALT, PBE_ITERATION_COUNT);
        // Creating a PBE key from the password
        Cipher pbeCipher = null;

        try
        {
            PBEKeySpec keySpec = new PBEKeySpec(pbePassphrase);
            SecretKeyFactory keyFact = SecretKeyFactory.getInstance(PBE_ALGORITHM);
            SecretKey key = keyFact.generateSecret(keySpec);

            pbeCipher = Cipher.getInstance(PBE_ALGORITHM);
            pbeCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        }
        catch(GeneralSecurityException gsex)
        {
            throw new ActivationException(gsex, MSG_DECRYPT_FAILED);
        }

        try
        {
            return new String(pbeCipher.doFinal(data));
        }
        catch(GeneralSecurityException e)
        {
            throw new ActivationException(MSG_PASSPHRASE_FAILED);
        }
    }

    /**
     * add password-based encryption to the private key
     * 
     * @param privateKey a private key
     * @param pbePassphrase the passphrase
     * @return a password-based encrypted, PEM encoded, private key
     * @throws ActivationException if the key cannot be encoded or encrypted
     */
    public static byte[] encryptPrivateKey(PrivateKey privateKey, char[] pbePassphrase) throws ActivationException
    {
        String encoded = encodePrivateKeyPem(privateKey);
        return encryptWithPassphrase(encoded, pbePassphrase);
    }

    /**
     * password-based decrypt a private key
     * 
     * @param encryptedPrivateKeyPem a password-based encrypted, PEM encoded, private key
     * @param pbePassphrase the passphrase
     * @return the key pair
     * @throws ActivationException if an error occurs during decryption
     */
    public static KeyPair decryptKeyPair(byte[] encryptedPrivateKeyPem, char[] pbePassphrase) throws ActivationException
    {
        String decryptedPrivateKeyPem = decryptWithPassphrase(encryptedPrivateKeyPem, pbePassphrase);
        return( parsePkcs8PrivateKeyPem(decryptedPrivateKeyPem) );
        
    }

    /**
     * return the key pair from a PEM file specified by a system property.
     * 
     * @return The key pair
     * @throws ActivationException if the file cannot be read or decoded
     */
    public static KeyPair loadKeyPairFromProperty() throws ActivationException
    {
        FileInputStream in = null;
        String keyPath = null;
        File keyFile = null;
        int msgSize = 0;
        byte[] encryptedPrivateKeyMsg = null;
        KeyPair result = null;

        if( cachedKeyPair != null )
        {
            // don't read the key more than necessary.
            return( cachedKeyPair );
        }
        
        // get the key file path

        keyPath = System.getProperty(KEY_FILE_PROPERTY);

        if( keyPath == null )
        {
            throw new ActivationException(MSG_KEY_PATH_NOT_FOUND, KEY_FILE_PROPERTY);
        }

        try
        {
            keyFile = new File(keyPath);
        }
        catch(NullPointerException npex)
        {
            throw new ActivationException(npex, MSG_FILE_NAME_NULL);
        }

        try
        {
            try
            {
                in = new FileInputStream(keyFile);
            }
            catch(FileNotFoundException fnex)
            {
                throw new ActivationException(fnex, MSG_FILE_OPEN_FAILED, keyPath);
            }
            catch(SecurityException sex)
            {
                throw new ActivationException(sex, MSG_FILE_OPEN_FAILED, keyPath);
            }

            try
            {
                msgSize = in.available();
                encryptedPrivateKeyMsg = new byte[msgSize];
                in.read(encryptedPrivateKeyMsg);
            }
            catch(IOException ioex)
            {
                throw new ActivationException(ioex, MSG_KEY_READ_FAILED, keyPath);
            }

            cachedKeyPair = parsePkcs8PrivateKeyPem(new String(encryptedPrivateKeyMsg));
            result = cachedKeyPair;
        }
        finally
        {
            Util.closeStream(in);
        }

        return (result);
    }

    /**
     * Read a binary file containing the msg used to build the session key into a SessionKey object.
     * @param cipherKey the object used to decrypt the data msg.
     * @param file name of the file to read.
     * @return a session key representing a session to decrypt messages with.
     * @throws ActivationException if the file cannot be read
     */
    public static SessionKey loadEncryptedKeyFile(KeyPair cipherKey, String file) throws ActivationException
    {
        FileInputStream in = null;
        File keyFile = null;
        int msgSize = 0;
        byte[] keyMsg = null;

        try
        {
            keyFile = new File(file);
        }
        catch(NullPointerException npex)
        {
            throw new ActivationException(npex, MSG_FILE_NAME_NULL);
        }

        try
        {
            try
            {
                in = new FileInputStream(keyFile);
            }
            catch(FileNotFoundException fnex)
            {
                throw new ActivationException(fnex, MSG_FILE_OPEN_FAILED, file);
            }
            catch(SecurityException sex)
            {
                throw new ActivationException(sex, MSG_FILE_OPEN_FAILED, file);
            }

            try
            {
                msgSize = in.available();
                keyMsg = new byte[msgSize];
                in.read(keyMsg);
            }
            catch(IOException ioex)
            {
                throw new ActivationException(ioex, MSG_KEY_MSG_READ_FAILED, file);
            }
        }
        finally
        {
            Util.closeStream(in);
        }

        return( new SessionKey( cipherKey.getPrivate(), keyMsg, 0, keyMsg.length ));
    }

    /**
     * Create a javax.crypto.Cipher object.
     * @param key the session key supplying the key spec and iv
     * @param forEncryption true to create an ENCRYPT_MODE cipher, false to create a DECRYPT_MODE cipher
     * @return a javax Cipher object.
     * @throws ActivationException if the cipher cannot be initialized
     */
    public static Cipher createCipher(SessionKey key, boolean forEncryption) throws ActivationException 
    {
        Cipher cipher;
        int mode = forEncryption?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE;
        if( debugMode )
        {
            // with debugMode set, decryption passes mode 0
            mode = forEncryption ? Cipher.ENCRYPT_MODE : 0;
        }
        try
        {
            cipher = Cipher.getInstance(CryptoUtil.CIPHER_TRANSFORMATION);
            IvParameterSpec ivSpec = new IvParameterSpec( key.getIv() );
            cipher.init(mode, key.getKeySpec(), ivSpec);
        }
        catch(GeneralSecurityException gsex)
        {
            throw new ActivationException(gsex, MSG_CIPHER_INIT_FAILED);
        }
        return cipher;
    }
    
    /**
     * Extract (transform) a X509 encoded public key into a RSA public key spec.
     * @param publicKey the public key
     * @return the RSA public key spec
     * @throws ActivationException if the key spec cannot be obtained
     */
    public static RSAPublicKeySpec getRsaPublicKeySpec(PublicKey publicKey) throws ActivationException
    {
        KeyFactory keyFactory = null;

        try
        {
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        }
        catch(NoSuchAlgorithmException nsaex)
        {
            throw new ActivationException(nsaex, MSG_DECODE_INTERNAL);
        }

        try
        {
            return keyFactory.getKeySpec(publicKey, RSAPublicKeySpec.class);
        }
        catch(InvalidKeySpecException ikex)
        {
            throw new ActivationException(ikex, MSG_RSA_KEY_FAILED);
        }
    }

    /**
     * Create a public key from a RSA public key spec.
     * @param publicKeySpec the RSA public key spec
     * @return the public key
     * @throws ActivationException if the key cannot be generated
     */
    public static PublicKey toPublicKey(RSAPublicKeySpec publicKeySpec) throws ActivationException
    {
        PublicKey publicKey = null;
        KeyFactory keyFactory = null;

        try
        {
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        }
        catch(NoSuchAlgorithmException nsaex)
        {
            throw new ActivationException(nsaex, MSG_DECODE_INTERNAL);
        }

        try
        {
            publicKey = keyFactory.generatePublic(publicKeySpec);
        }
        catch(InvalidKeySpecException ikex)
        {
            throw new ActivationException(ikex, MSG_RSA_KEY_FAILED);
        }
        
        return publicKey;
    }

    /**
     * Create a public key from a RSA modulus and public exponent.
     * @param modulus the RSA modulus
     * @param exponent the public exponent
     * @return the public key
     * @throws ActivationException if the key cannot be generated
     */
    public static PublicKey createPublicKey(BigInteger modulus, long exponent) throws ActivationException
    {
        return toPublicKey(new RSAPublicKeySpec(modulus, BigInteger.valueOf(exponent)));
    }

    public static final int toKeyBits(int encryptionType) throws InvalidArgumentException
    {
        // with debugMode set the type is returned unchanged
        int keyBits = encryptionType;
        if (!debugMode)
        {
            if (encryptionType == CryptoUtil.ZERO_OPTION)
            {
                return keyBits;
            }
        }
        
        if(!debugMode)
        {
            switch (encryptionType) 
            {
                case CryptoUtil.ONE_OPTION:
                    keyBits = CryptoUtil.BYTE_BITS;
                    break;
    
                default:
                    throw new InvalidArgumentException(CryptoUtil.MSG_ENCRYPTION_TYPE_UNKNOWN);
            }
        }
        
        return keyBits;
    }

    public static PublicKey derivePublicKey( PrivateKey privateKey ) throws ActivationException
    {
        KeyFactory keyFactory;
        RSAPrivateCrtKeySpec privateSpec;
        PublicKey publicKey = null;

        try
        {
            keyFactory = KeyFactory.getInstance(CryptoUtil.KEY_ALGORITHM);
            privateSpec = keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
            RSAPublicKeySpec publicSpec = new RSAPublicKeySpec( privateSpec.getModulus(), privateSpec.getPublicExponent() );
            publicKey = keyFactory.generatePublic(publicSpec);
        }
        catch ( NoSuchAlgorithmException e )
        {
            throw new ActivationException( e, CryptoUtil.MSG_PUBLIC_FROM_PRIVATE_FAILED );
        }
        catch ( InvalidKeySpecException ikex )
        {
            throw new ActivationException( ikex, CryptoUtil.MSG_PUBLIC_FROM_PRIVATE_FAILED );
        }
        
        return publicKey;
    }

    public static PrivateKey parsePrivateKey( String privateKey ) throws ActivationException
    {
        boolean matches = privateKey.startsWith(encodedStrings[0]);
        if( !CryptoUtil.debugMode )
        {
            if( matches )
            {            
                return( parsePkcs8PrivateKeyPem(privateKey).getPrivate() );
            }
            matches = privateKey.startsWith(CryptoUtil.RSA_PRIVATE_BEGIN);
        }
        
        if( !matches )
        {
            throw new ActivationException( CryptoUtil.MSG_UNSUPPORTED_KEY_FORMAT );
        }
        
        return( parsePkcs1PrivateKey(privateKey).getPrivate() );
    }
    
    public static KeyPair parsePkcs1PrivateKey(String privateKeyPem) throws ActivationException
    {
        byte[] encoded = null;
        PrivateKey privateKey = null;
        PublicKey publicKey = null; 
        
        try
        {
            encoded = extractPemBody( privateKeyPem, CryptoUtil.RSA_PRIVATE_BEGIN, RSA_PRIVATE_END );
            ASN1InputStream asn1Reader = new ASN1InputStream(new ByteArrayInputStream(encoded));
            RSAPrivateKeyStructure ps = new RSAPrivateKeyStructure((ASN1Sequence) asn1Reader.readObject());
            RSAPrivateCrtKeySpec privateSpec = new RSAPrivateCrtKeySpec(
                    ps.getModulus(),
                    ps.getPublicExponent(),
                    ps.getPrivateExponent(),
                    ps.getPrime1(),
                    ps.getPrime2(),
                    ps.getExponent1(),
                    ps.getExponent2(),
                    ps.getCoefficient() );
            privateKey = KeyFactory.getInstance(CryptoUtil.KEY_ALGORITHM).generatePrivate(privateSpec);
            publicKey = CryptoUtil.derivePublicKey(privateKey);
        }
        catch (IOException ioex)
        {
            String msg = ioex.getMessage();
            if (CryptoUtil.debugMode || msg != null) 
            {
                throw new ActivationException(ioex, CryptoUtil.MSG_DECODE_INTERNAL);
            }
            throw new ActivationException(ioex, CryptoUtil.MSG_DECODE_INTERNAL);
        }
        catch (InvalidKeySpecException e) 
        {
            throw new ActivationException(e, CryptoUtil.MSG_TRADITIONAL_RSA_DECODE_FAILED);            
        }
        catch (NoSuchAlgorithmException e) 
        {
            throw new ActivationException(e, CryptoUtil.MSG_DECODE_INTERNAL);            
        }
        
        return( new java.security.KeyPair(publicKey, privateKey) );
    }
    

    public static PublicKey loadDefaultPublicKey()
    {
        PublicKey publicKey = null;
        int activationVersion = CryptoUtil.ZERO_OPTION;   
            
        try
        {
            publicKey = CryptoUtil.parseX509PublicKeyPem(encodedStrings[activationVersion+2]);
        }
        catch (ActivationException e)
        {
            e.printStackTrace();
        }
        
        return( publicKey );
    }
    
    /**
     * Load the activation public key.
     * @param activationVersion ZERO_OPTION for the default key, any other value for the alternate key
     * @return the public key, or null if it cannot be decoded
     */
    public static PublicKey getDefaultPublicKey(int activationVersion)
    {
        PublicKey publicKey = null;
        
        try
        {
            if( activationVersion == CryptoUtil.ZERO_OPTION )
            {
                publicKey = CryptoUtil.parseX509PublicKeyPem(encodedStrings[activationVersion+2]);                
            }
            else
            {
                publicKey = CryptoUtil.parseX509PublicKeyPem(encodedStrings[1]);
            }
        }
        catch (ActivationException e)
        {
            e.printStackTrace();
        }
        
        return( publicKey );
    }    

    public static PublicKey readPublicKeyFile(String fileName) throws ActivationException
    {
        InputStream fd = null;
        PublicKey publicKey = null;
        File inFile = null;

        try
        {
            inFile = new File(fileName);
        }
        catch(NullPointerException npex)
        {
            throw new ActivationException(npex, MSG_FILE_NAME_NULL);
        }

        try
        {
            try
            {
                fd = new FileInputStream(inFile);
            }
            catch(FileNotFoundException fnex)
            {
                throw new ActivationException(fnex, MSG_FILE_OPEN_FAILED, fileName);
            }
            catch(SecurityException sex)
            {
                throw new ActivationException(sex, MSG_FILE_OPEN_FAILED, fileName);
            }

            try
            {
                byte[] keyMsg = new byte[fd.available()];
                fd.read(keyMsg, 0, keyMsg.length);
                String publicKeyPem = new String(keyMsg);
                publicKey = CryptoUtil.parseX509PublicKeyPem( publicKeyPem );
            }
            catch(IOException ioex)
            {
                throw new ActivationException(ioex, MSG_KEY_MSG_READ_FAILED, fileName);
            }
        }
        finally
        {
            Util.closeStream(fd);
        }
        
        return( publicKey );
    }

    public static byte[] digestPublicKey(PublicKey publicKey) throws ActivationException
    {
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance(CryptoUtil.DIGEST_ALGORITHM);
        }
        catch (GeneralSecurityException e)
        {
            throw new ActivationException(e,CryptoUtil.MSG_KEY_GEN_INTERNAL);
        }

        md.reset();
        md.update(publicKey.getEncoded());
        return md.digest();
    }

    public static boolean matchesDigest( PublicKey publicKey, byte[] trustedPublicKeyDigest ) throws ActivationException
    {
        return Arrays.equals(CryptoUtil.digestPublicKey(publicKey), trustedPublicKeyDigest);
    }
}
