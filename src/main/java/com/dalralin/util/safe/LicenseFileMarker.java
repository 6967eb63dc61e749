/*
 * Keeps a marker file in the configuration directory. A lazily created singleton holds a
 * LicenseInfo reference, while static helpers create the marker once and report whether it is
 * absent. CryptoUtil.debugMode changes how the absence check treats the file's existence.
 */
package com.dalralin.util.safe;

import com.dalralin.GlobalUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LicenseFileMarker {
    public static int count = 0;
    /**
     * Built once at class initialisation from the configuration directory plus two decoded pieces.
     */
    public static final String licenseFilePath = GlobalUtil.configDir + decode("\u0013") + decode("P\u0018]Q6O\u0014\u0010Y9N\u001a[F");
    LicenseInfo settings = null;  
    
    /**
     * The JVM creates INSTANCE only when getInstance first loads this holder class.
     */
    private static class InstanceHolder {
        private static final LicenseFileMarker INSTANCE = new LicenseFileMarker();
    }
    
    public static LicenseFileMarker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void refreshSettings(){
		settings = LicenseInfo.getInstance();
    }    
    
    public static boolean isLicenseMissing(){
       boolean debug = CryptoUtil.debugMode;
       boolean result = false;
       File activationMarkerFile = new File(licenseFilePath);
       result = activationMarkerFile.exists();
       // Outside debug mode the existence flag is inverted, so a missing file yields true; in
       // debug mode existence is returned as is.
       if (!debug) {
           if (result) {
               result = false;
           } else {
               result = true;
           }
       }
       return result;
    }

    
    public static void writeMarkerFile(){
        boolean debug = CryptoUtil.debugMode;
	File activationMarkerFile = new File(licenseFilePath);
        if(activationMarkerFile.exists())
            return;
        
	FileOutputStream fos = null;
	try {
	  fos = new FileOutputStream(licenseFilePath);
	  // 999 is 0x3E7; byteValue keeps the low byte 0xE7, writing -25.
	  fos.write(new Integer(999).byteValue());
	} catch(FileNotFoundException e){
	  e.printStackTrace();
	  
	} catch(IOException e){
	  e.printStackTrace();
	} finally{
	  if(debug || fos!=null){
	    try {
		fos.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	  }
	}
    }

    /**
     * Each char is XORed with one of five masks, cycling by index modulo 5.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int j = 0, len = chars.length; j < len; j++) {
            switch (j % 5) {
            case 0: chars[j] = (char) (chars[j] ^ 0x3c); break;
            case 1: chars[j] = (char) (chars[j] ^ 0x71); break;
            case 2: chars[j] = (char) (chars[j] ^ 0x3e); break;
            case 3: chars[j] = (char) (chars[j] ^ 0x34); break;
            default: chars[j] = (char) (chars[j] ^ 0x58); break;
            }
        }
        return new String(chars).intern();
    }
   
}
