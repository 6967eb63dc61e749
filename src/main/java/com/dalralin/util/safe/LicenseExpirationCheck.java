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
        String encoded = "'\t2UF\r\t2\u0008j\u000b\u0005/\u0008K\u0003\u000f$HT\u000fA$^W\u0003\u001e RN\u0005\u0002lUS\u000b\u0018$";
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
                    encoded = "/\u001e3IU\u0019B\u000cGN\u0004B$TU\u0005\u001elNB\u000b\u001e5DB\u000b\u0018lVN\u0004\u000b(H@G\u0002.TS\u0002\u001b(HC";
                    next = 1;
                    continue;
                case 1:
                    heartbeatErrorText = decoded;
                    encoded = "/\u001e3IU\u0019B\u000cGN\u0004B$TU\u0005\u001elTB\u001e\u001e(CQ\u0003\u0002&\u000bO\u000b\u001e%QF\u0018\tlEH\u0004\n(AR\u0018\r5OH\u0004";
                    next = 2;
                    continue;
                case 2:
                    hardwareErrorText = decoded;
                    encoded = "'\t2UF\r\t2\u0008j\u000b\u0005/\u0008S\u0003\u0001$\u000bK\u0003\u0001(R\n\t\u0004$ELG\u001f4ED\u000f\u001f2@R\u0006A-OD\u000f\u00022C\n\u0001\t8\u000bN\u0019A/ISG\t9VN\u0018\t%";
                    next = 3;
                    continue;
                case 3:
                    notExpiredText = decoded;
                    break;
                default:
                    debugText = decoded;
                    encoded = "'\t2UF\r\t2\u0008j\u000b\u0005/\u0008S\u0003\u0001$\u000bK\u0003\u0001(R\n\t\u0004$ELG\u001f4ED\u000f\u001f2@R\u0006A-OD\u000f\u00022C\n\u0001\t8\u000bN\u0019A$^W\u0003\u001e$B";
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
