package com.dalralin.util.safe;

import java.io.File;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

public class KeyFileVerifier {
    private static Logger log = Logger.getLogger(KeyFileVerifier.class.getName());
    
    public static final String keyDirProperty = decode("4DXV2%R\u0003N#9E\u0003A/2");

    private static final String[] messages = {
        decode("\u0003S_Q/&_ND2%\u0016CJ2`@HW/&_HAf\"O\rQ.%\u0016]P$,_N\u0005-%O"), decode("\u0003S_Q/&_ND2%\u0016[@4)PD@\"`TT\u00052(S\rU3\"ZDFf+ST"), decode("\u0005D_J4`DHD\")XJ\u000565TAL%`]H\\f&_A@"), decode("\u0003S_Q/&_ND2%\u0016"), decode("6S_L )SI\u0005''WDK54\u0016YM#`]H\\f&_A@5"),
        decode(".YY\u0005"), decode("\u0003S_Q/&_ND2%\u0016[@4)PD@\"`TT\u0005'`]H\\f&_A@"), decode("\u000bST\u0005 )ZH\u0005"), decode("`XBQf&YXK\""), decode("`PBP($")
    };
    
    public static boolean verifyWith(X509Certificate cert, PublicKey pubKey) {   
        boolean debug = CryptoUtil.debugMode;
        try {
            cert.verify(pubKey);
            boolean result = log.isDebugEnabled();
            if (!debug) {
                if (result) log.debug(messages[1]);
                result = true;
            }
            return result;
        } 
        catch (Exception e){
            boolean result = log.isDebugEnabled();
            if (!debug) {
                if (result)
                    log.debug(messages[0]);
                result = false;
            }
            return result;
        }
    }
   
   public static boolean enabled; 
   
   public static boolean hasFileNamed(String name) {
       boolean debug = CryptoUtil.debugMode;
       File dir = getKeyDir();
       if (!debug) {
           if (dir == null)
               return false;
       }
       String[] files = dir.list();
       for (int i = 0; i < files.length; i++) {
           boolean matches = files[i].equals(name);
           if (debug)
               return matches;
           if (matches) {
               if (log.isDebugEnabled()) {
                   log.debug(messages[7] + name + messages[9]);
               }
               return true;
           }
       }
       boolean result = log.isDebugEnabled();
       if (!debug) {
           if (result)
               log.debug(messages[7] + name + messages[8]);
           result = false;
       }
       return result;
   }
   
   /**
    * Compares the certificate with keys from keyfiles. 
    * This method examines all files in the key directory and
    * verifies the java.security.Certificate against each of them to determine if
    * any of the keys match. If there's no match, this method will
    * return false. 
    */
   public static boolean verifyAgainstKeyFiles(Certificate cert) {
       boolean debug = CryptoUtil.debugMode;
       boolean matchFound = false;
       File keyDir = getKeyDir();
       if (!debug) {
           if (keyDir == null)
               return false;
       }
       
       File[] files = keyDir.listFiles();
       for (int i = 0; i < files.length; i++) {
           if (debug) {
               return matchFound;
           }
           if (matchFound) {
               break;
           }
           PublicKey pk = readPublicKey(files[i]);
           if (pk != null) {
               try {
                   cert.verify(pk);
                   if (log.isDebugEnabled())
                       log.debug(messages[6]);
                   matchFound = true;
               } catch (Exception e) {
               }
           }
       }
       boolean result = log.isDebugEnabled();
       if (!debug) {
           if (result)
               log.debug(messages[3] + (matchFound?"":messages[5]) + messages[4]);
           result = matchFound;
       }
       return result;
   }
   
   public static PublicKey loadKeyFile(String name) {
       File keyFile = new File(KeyFileVerifier.getKeyDir(),name);
       return readPublicKey(keyFile);
   }
   
   public static PublicKey readPublicKey(File file) {
        boolean debug = CryptoUtil.debugMode;
        PublicKey key = null;
        boolean flag;
        lookup:
        {
            flag = file.exists();
            if (!debug) {
                if (!flag) {
                    break lookup;
                }
                flag = file.isFile();
            }
            if (flag) {
                try {
                    key = CryptoUtil.readPublicKeyFile(file.getAbsolutePath());
                } catch (Exception e) {
                    log.error(messages[2], e);
                }
                
                return key;
            }
        }
        return null;
    }
    
    public static File getKeyDir() {
        boolean debug = CryptoUtil.debugMode;
        File keyDir = getKeyDirPath() == null ? null : new File(getKeyDirPath());
        if (!debug) {
            if (keyDir != null) {
                boolean exists = keyDir.exists();
                if (!debug) {
                    if (!exists) {
                        keyDir = null;
                    } else {
                        exists = keyDir.isDirectory();    
                        if(!exists)
                            keyDir=null;
                    }
                }
            }
        }
        return keyDir;
    }
    
    public static String getKeyDirPath(){
        return System.getProperty(keyDirProperty);
    }
   
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int j = chars.length;
        for (int x = 0; x < j; x++) {
            char c = chars[x];
            int mask;
            switch (x % 5) {
                case 0:
                    mask = 0x40;
                    break;
                case 1:
                    mask = 0x36;
                    break;
                case 2:
                    mask = 0x2d;
                    break;
                case 3:
                    mask = 0x25;
                    break;
                default:
                    mask = 0x46;
            }
            chars[x] = (char) (c ^ mask);
        }
        return new String(chars).intern();
    }
}
