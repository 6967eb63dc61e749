package com.dalralin.util.safe;

import com.dalralin.GlobalUtil;
import com.dalralin.backup.server.facade.ServerException;
import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.util.key.Activation;
import com.dalralin.util.key.KeyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

public class LicenseActivator {

   private static final Logger log = LoggerFactory.getLogger(LicenseActivator.class);
   @I18NMessage("Activation Failed.")
   public static final String activationFailedMessage = decode("ptn\u0003\u0012F(Q\r\t[(}\u000f\u0014\\p}\u0018\tZh1\n\u0001\\jy\u0008");
   private static String status = "";
   private static final String[] messages = { decode("vBLL3Ptj\t\u0012"), decode("~ce)\u0018Vcl\u0018\tZh"), decode("Yo\u007f\t\u000eFc2\u0007\u0005L") };

   public static String getStatus() {
	   return status;
   }

   public boolean activate(String activationKey, String registrationKey, long refNumber) throws ServerException {
      status = "";

      try {
         ActivationFactory.getInstance().getActivation();
      } catch (ActivationException e) {
         throw new ServerException(e, activationFailedMessage);
      }

      UUID uuid = new UUID(activationKey);

      byte[] licenseData = null;
      try {
         Activation swAct = ActivationFactory.getInstance().getActivation();
         String hwKey = HardwareIdProvider.getHardwareKey();
         licenseData = swAct.activateV3(uuid.toString(), hwKey, CryptoUtil.loadKeyPairFromProperty().getPublic(), registrationKey, 65793L, messages[0], refNumber);
         writeLicenseFile(licenseData);
      } catch (KeyException e) {
         throw new ServerException(e, activationFailedMessage);
      } catch (ServerException e) {
         throw new ServerException(e, activationFailedMessage);
      } catch (ActivationException e) {
         throw new ServerException(e, activationFailedMessage);
      } catch (Exception e) {
         throw new ServerException(e, activationFailedMessage);
      }

      LicenseInfo.getInstance().reload();
      return true;
   }

   public static String getCauseMessage(Throwable e) {
      String message = "";
      if (e == null) return message;
      Throwable cause = e;
      while (cause != null) {
         if (cause.getClass().getName().endsWith(messages[1])) {
            break;
         } else {
            cause = cause.getCause();
         }
      }
      if (cause != null)
         message = cause.getLocalizedMessage();

      return message;
   }

   public static boolean verified = false;

   public static void writeLicenseFile(byte[] licenseData) throws IOException {
      boolean debug = CryptoUtil.debugMode;
      if (licenseData == null)
         return;
      File licenseDir = new File(GlobalUtil.configDir);
      File licenseFile = new File(licenseDir, messages[2]);

      OutputStream fos = null;

      try {
         ConfigFileLock.fileLock.lock();

         fos = new FileOutputStream(licenseFile);
         fos.write(licenseData);

      } finally {
         if (debug || fos != null) {
            try {
               fos.close();
            } catch (IOException e){
               // a failed close is ignored
            }
         }

         ConfigFileLock.fileLock.unlock();
      }
   }

   private static String decode(String text) {
      char[] chars = text.toCharArray();
      for (int j = 0, len = chars.length; j < len; j++) {
         switch (j % 5) {
         case 0: chars[j] = (char) (chars[j] ^ 0x35); break;
         case 1: chars[j] = (char) (chars[j] ^ 0x06); break;
         case 2: chars[j] = (char) (chars[j] ^ 0x1c); break;
         case 3: chars[j] = (char) (chars[j] ^ 0x6c); break;
         default: chars[j] = (char) (chars[j] ^ 0x60); break;
         }
      }
      return new String(chars).intern();
   }

}
