package com.dalralin.util.safe;

import com.dalralin.backup.server.facade.ServerException;
import com.dalralin.util.key.Expiration;
import com.dalralin.util.key.KeyException;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Date;

import mazz.i18n.annotation.I18NMessage;

public class LicenseExpirationCheck extends LicenseCheck {

    @I18NMessage("isExpired = {0}; expireDate = {1}")
    public static final String debugMessage;
    @I18NMessage("Time limit check successful. License key is expired.")
    public static final String expiredMessage;
    @I18NMessage("Time limit check successful. License key is not expired.")
    public static final String notExpiredMessage;
    @I18NMessage("Error retrieving hardware configuration.")
    public static final String hardwareErrorMessage;
    @I18NMessage("Error heartbeat pinging Northwind.")
    public static final String heartbeatErrorMessage;

    // Decodes the masked message texts one after another
    static {
        String debugText = null;
        String expiredText = null;
        String notExpiredText = null;
        String hardwareErrorText = null;
        String heartbeatErrorText = null;
        String encoded = "";
        int next = -1;
        while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int count = chars.length;

            for (int i = 0; count > i; ++i) {
                char c = chars[i];
                switch (i % 5) {
                    case 0:
                        c ^= 106;
                        break;
                    case 1:
                        c ^= 108;
                        break;
                    case 2:
                        c ^= 65;
                        break;
                    case 3:
                        c ^= 38;
                        break;
                    default:
                        c ^= 39;
                }

                chars[i] = c;
            }

            String decoded = (new String(chars)).intern();
            switch (current) {
                case 0:
                    expiredText = decoded;
                    encoded = "";
                    next = 1;
                    continue;
                case 1:
                    heartbeatErrorText = decoded;
                    encoded = "";
                    next = 2;
                    continue;
                case 2:
                    hardwareErrorText = decoded;
                    encoded = "";
                    next = 3;
                    continue;
                case 3:
                    notExpiredText = decoded;
                    break;
                default:
                    debugText = decoded;
                    encoded = "";
                    next = 0;
                    continue;
            }

            break;
        }
        debugMessage = debugText;
        expiredMessage = expiredText;
        notExpiredMessage = notExpiredText;
        hardwareErrorMessage = hardwareErrorText;
        heartbeatErrorMessage = heartbeatErrorText;
    }

    private boolean expired;
    private Date expireDate;
    public static boolean licenseChecked = false;

    public LicenseExpirationCheck(LicenseContext context, long checkInterval, long timeLimit, String className) {
        super(context, checkInterval, timeLimit, className);
    }

    @Override
    protected void doReport() throws LicenseException, ServerException, ActivationException {
        String hardwareId;
        try {
            hardwareId = HardwareIdProvider.getHardwareId();
        } catch (IOException e) {
            throw new ServerException(hardwareErrorMessage, e);
        }

        PublicKey publicKey = CryptoUtil.loadKeyPairFromProperty().getPublic();
        Expiration expiration;
        try {
            expiration = ActivationFactory.getInstance().createActivator().getExpiration(getContext().getProductId().toString(), hardwareId, publicKey);
        } catch (KeyException e) {
            throw new ServerException(heartbeatErrorMessage, e);
        }
        expired = expiration.isExpired();
        expireDate = expiration.getExpireDate();
        if (CryptoUtil.debugMode || i18nLogger.isDebugEnabled()) {
            i18nLogger.debug(debugMessage, expired, expireDate);
        }
    }

    @Override
    protected void onFinished() {
        if (CryptoUtil.debugMode) {
            i18nLogger.info(notExpiredMessage);
        } else if (!expired) {
            i18nLogger.info(notExpiredMessage);
        } else {
            i18nLogger.info(expiredMessage);
        }
    }

    @Override
    public boolean canRun() {
        return getContext().isLicensed();
    }

    public boolean isValid() {
        boolean expired = this.expired;
        if (ConfigFileLock.getInstance().isLocked()) {
            expired = expired || hasError();
        }

        return getContext().isLicensed() && expired;
    }

    public Date getExpireDate() {
        return expireDate;
    }
}
