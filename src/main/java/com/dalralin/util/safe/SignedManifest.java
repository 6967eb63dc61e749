package com.dalralin.util.safe;

import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.util.CDP3Feature;
import com.dalralin.util.Util;
import com.dalralin.util.UtilException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public final class SignedManifest implements Activatable {
    static Logger logger = Logger.getLogger(SignedManifest.class.getName());
    public static final String primaryKeyName;
    public static final String secondaryKeyName;
    public static final String unknownTypeMessage;
    private PublicKey primaryKey;
    private PublicKey secondaryKey;
    private UUID uuid;
    private long entryCount;
    private long type;
    private long flags;
    private List<CDP3Feature> features;
    private List<Base64Codec> entries;
    private int position;
    private int remaining;
    private byte[] buffer;
    private List<String> warnings;
    public static int counter;
    private static final long id1 = 3974882809L;
    private static final long id2 = 3974882810L;
    private static final long id3 = 3974882811L;
    private static final long id4 = 3974882812L;
    private static final long id5 = 3974882813L;
    private static final long id6 = 3974882814L;
    private static final String[] strings;

    static {
        secondaryKeyName = decode("");
        primaryKeyName = decode("");
        unknownTypeMessage = decode("dC\u000fg\u007fFCDeyRH\nzu\u0011Y\u001dyu\u0011\u0005");
        String[] encoded = {
            "ri4)QU[\u0005gsTIDLtXY\rf~", "ri4)U_Y\u0001{`CD\u0017l0tI\r}y^C", "ri4)CEL\nmqCIDLtXY\rf~", "ri4)UGL\u0008|qED\u000bg", "ri4)RP_\u0001$]TY\u0005e0pI\u0000$__", "ri4)]H~5E0pI\u0000$__", "ri4)GXC\u0000fgB\r%nu_Y",
            "ri4)\\XC\u0011q0pJ\u0001gd", "ri4)S^C\u0010{\u007f]\r4h~TADD\u007fUX\u0008l", "dC\u000fg\u007fFCDeyRH\nzu\u0011_\u0001j\u007fCID}iAHD!", "\u001d\r\u0001q`TN\u0010lt\u0011", "}D\u0007l~BHDmyVH\u0017}0\\D\u0017dqEN\u000c)8RB\tyeEH\u0000)", "}D\u0007l~BHDmqELD}bDC\u0007hdTIJ", "\u0011H\u001c}bP\r\u0006pdT^J",
            "}D\u0007l~BHDmyVH\u0017}0\\D\u0017zy_JJ", "}D\u0007l~BHDmqELDaqB\r", "\u0018", "be%$!", "}D\u0007l~BHDauPI\u0001{0E_\u0011gsPY\u0001m>", "t_\u0016fb\u0011I\u0001j\u007fUD\nn0]D\u0007l~BHJ", "dC\u0017|`AB\u0016}uU\r\u0008`sTC\u0017l0GH\u0016zy^CD!",
            "dC\u000fg\u007fFCDeyRH\nzu\u0011K\u0001hdD_\u0001)yU\rL", "}D\u0007l~BHDzyVC\u0005}eCHD}bDC\u0007hdTIJ", "c~%&UroKY[r~UYqUI\rgw", "xC\u0012h|XIDeyRH\nzu\u0011H\n}bH\r\u0007fe_YJ", "wH\u0005}eCH\u00173\u001a", "wA\u0005nc\u000b\r", "dx-M*\u0011",
            "eT\u0014l*\u0011", "tC\u0010{yT^^\u0003", "tC\u0010{i\u0011N\u000b|~E\u0017D", "xC\u0012h|XIDeyRH\nzu\u0011K\u0008hwB\u0003", "dC\u0001q`TN\u0010lt\u0011A\rju_^\u0001)vXH\u0008m0XID!", "}D\u0007l~BHDoyTA\u0000)yU\r\u0010{e_N\u0005}uU\u0003", "sA\u000b~vX^\u000c&SsnKY[r~QYqUI\rgw",
            "sA\u000b~vX^\u000c", "dC\u000fg\u007fFCDeyRH\nzu\u0011H\n}bH\r\rm0\u0019", "}D\u0007l~BHDl~E_\rlc\u0011Y\u0016|~RL\u0010lt\u001f", "xC\u0012h|XIDeyRH\nzu\u0011H\n}bH\r\u0008l~VY\u000c)8", "dy\"$(", "dy\"$(\u0011H\nj\u007fUD\nn0DC\u0017|`AB\u0016}uU\u0003", "xC\u0012h|XIDeyRH\nzu\u0011K\u0001hdD_\u0001)s^X\n}>"
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
            strings[index] = decode(encoded[index]);
    }

    // Stored strings are XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public SignedManifest(byte data[], int offset, int length) throws LicenseException, ActivationException {
        warnings = new Vector<>();
        loadPrimaryKey();
        loadSecondaryKey();
        parseHeader(data, offset, length);
    }

    /** reads a record signed with the given key instead of the maker's (the server's own records, such as the trial) */
    public SignedManifest(byte data[], int offset, int length, PublicKey key) throws LicenseException, ActivationException {
        warnings = new Vector<>();
        primaryKey = key;
        secondaryKey = key;
        parseHeader(data, offset, length);
    }

    private void expectUnsigned32(long expected) throws LicenseException, UtilException {
        long actual = 0L;
        if (remaining < 4)
            throw new LicenseException(strings[33]);
        actual = Util.readUnsigned32(buffer, position);
        position += 4;
        remaining -= 4;
        if (actual != expected)
            throw new LicenseException(strings[32] + actual + strings[16]);
        else
            return;
    }

    private void checkEntryCount() throws LicenseException {
        if (entryCount < 0L)
            throw new LicenseException(strings[24]);
        else
            return;
    }

    private void checkFlags() throws LicenseException {
        if (flags < 0L)
            throw new LicenseException(strings[31]);
        else
            return;
    }

    private void checkType() throws LicenseException {
        boolean flag = false;
        int i = 0;
        for(i = 0; i < knownTypes.length; i++)
            if(knownTypes[i] != type)
                continue;
            else{
                flag = true;
                break;
            }
        if(!flag)
            throw new LicenseException(unknownTypeMessage + type + strings[16]);
    }

    private void checkKnownId(long id) throws LicenseException {
        boolean flag = false;
        int i = 0;
        for(i = 0; i < knownIds.length; i++)
            if(knownIds[i] != id)
                continue;
            else{
                flag = true;
                break;
            }
        if(!flag)
            throw new LicenseException(strings[36] + id + strings[16]);
    }

    private void checkFeatureId(long featureId) throws LicenseException {
        boolean flag = false;
        int i = 0;
        for(i = 0; i < knownfeatureIds.length; i++)
            if(knownfeatureIds[i] != featureId)
                continue;
            else{
                flag = true;
                break;
            }
        if(!flag)
            addWarning(strings[21] + Long.toHexString(featureId).toUpperCase() + strings[16]);
    }

    private void readEntries() throws LicenseException, UtilException {
        expectUnsigned32(3974882815L);
        if(remaining < 2)
            throw new LicenseException(strings[37]);
        int count = Util.readUnsigned16(buffer, position);
        position += 2;
        remaining -= 2;
        entries = new Vector<>(count);
        for(int i = 0; i < count; i++){
            if(remaining < 4)
                throw new LicenseException(strings[37]);
            long id = Util.readUnsigned32(buffer, position);
            position += 4;
            remaining -= 4;
            checkKnownId(id);
            if(remaining < 2)
                throw new LicenseException(strings[37]);
            int textLength = Util.readUnsigned16(buffer, position);
            position += 2;
            remaining -= 2;
            if(textLength < 0 || textLength > 1024)
                throw new LicenseException(strings[38] + textLength + strings[16]);
            if(remaining < textLength)
                throw new LicenseException(strings[37]);
            byte textBytes[] = new byte[textLength];
            System.arraycopy(buffer, position, textBytes, 0, textLength);
            position += textLength;
            remaining -= textLength;
            String text;
            try {
                text = new String(textBytes, strings[39]);
            }
            catch (UnsupportedEncodingException unsupportedencodingexception) {
                throw new LicenseException(strings[40], unsupportedencodingexception);
            }
            Base64Codec entry = new Base64Codec(id, text);
            entries.add(entry);
        }
    }

    private void readFeatures() throws LicenseException, UtilException {
        expectUnsigned32(3974882817L);
        if(remaining < 2)
            throw new LicenseException(strings[37]);
        int count = Util.readUnsigned16(buffer, position);
        position += 2;
        remaining -= 2;
        if(count < 0)
            throw new LicenseException(strings[41]);
        features = new Vector<>(count);
        for(int i = 0; i < count; i++){
            if(remaining < 4)
                throw new LicenseException(strings[37]);
            long featureId = Util.readUnsigned32(buffer, position);
            position += 4;
            remaining -= 4;
            checkFeatureId(featureId);
            if(remaining < 4)
                throw new LicenseException(strings[37]);
            long value = Util.readUnsigned32(buffer, position);
            position += 4;
            remaining -= 4;
            CDP3Feature cdp3feature = new CDP3Feature(featureId, value);
            features.add(cdp3feature);
        }
    }

    protected long readInt32(byte[] data, int offset) throws UtilException {
        return Util.readUnsigned32(buffer, position);
    }

    private void parseHeader(byte data[], int offset, int length) throws LicenseException, ActivationException {
        position = offset;
        remaining = length;
        try {
            if(remaining < 4)
                throw new LicenseException(strings[18]);
            long magic = Util.readUnsigned32(data, position);
            position += 4;
            remaining -= 4;
            if(magic != id1)
                throw new LicenseException(strings[9] + magic + strings[16]);
            if(remaining < 4)
                throw new LicenseException(strings[18]);
            long version = Util.readUnsigned32(data, position);
            position += 4;
            remaining -= 4;
            if(version != 65792L && version != 65793L)
                throw new LicenseException(strings[20] + version + strings[16]);
            buffer = decrypt(version, data);
            remaining = buffer.length;
            position = 0;
            expectUnsigned32(id2);
            if(remaining < 8)
                throw new LicenseException(strings[12]);
            long lowBits = Util.readUnsigned64(buffer, position);
            position += 8;
            remaining -= 8;
            expectUnsigned32(id3);
            if(remaining < 8)
                throw new LicenseException(strings[12]);
            long highBits = Util.readUnsigned64(buffer, position);
            position += 8;
            remaining -= 8;
            uuid = new UUID(highBits, lowBits);
            expectUnsigned32(id4);
            if(remaining < 4)
                throw new LicenseException(strings[12]);
            entryCount = Util.readUnsigned32(buffer, position);
            position += 4;
            remaining -= 4;
            checkEntryCount();
            expectUnsigned32(id5);
            if(remaining < 4)
                throw new LicenseException(strings[12]);
            type = Util.readUnsigned32(buffer, position);
            position += 4;
            remaining -= 4;
            checkType();
            expectUnsigned32(id6);
            if(remaining < 4)
                throw new LicenseException(strings[12]);
            flags = Util.readUnsigned32(buffer, position);
            position += 4;
            remaining -= 4;
            checkFlags();
            readEntries();
            readFeatures();
        } catch (UtilException e) {
            throw new LicenseException(strings[19], e);
        }
        if (remaining < 20) {
            throw new LicenseException(strings[14]);
        }
        byte[] expectedDigest = new byte[20];
        System.arraycopy(buffer, position, expectedDigest, 0, 20);
        position += 20;
        remaining -= 20;
        if (remaining != 0) {
            throw new LicenseException(strings[15] + remaining + strings[13]);
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(strings[17]);
        } catch (GeneralSecurityException generalsecurityexception) {
            throw new ActivationException(strings[19], generalsecurityexception);
        }
        digest.update(buffer, 0, position - 20);
        byte[] actualDigest = digest.digest();
        if (!Arrays.equals(expectedDigest, actualDigest)) {
            throw new ActivationException(strings[11] + Util.toHex(actualDigest) + strings[10] + Util.toHex(expectedDigest) + strings[16]);
        } else {
            return;
        }
    }

    protected byte[] decrypt(long version, byte data[]) throws ActivationException, UtilException {
        if (version <= 65792L) {
            return decryptRsa(data);
        } else {
            return decryptSession(data);
        }
    }

    protected byte[] decryptRsa(byte[] data) throws ActivationException, UtilException {
        if (remaining < 2) {
            throw new LicenseException(strings[18]);
        }
        int length = Util.readUnsigned16(data, position);
        position += 2;
        remaining -= 2;
        if (remaining < length) {
            throw new LicenseException(strings[22]);
        }
        try {
            Cipher cipher = Cipher.getInstance(strings[23]);
            cipher.init(2, primaryKey);
            return cipher.doFinal(data, position, length);
        } catch (GeneralSecurityException minorException) {
            try {
                Cipher cipher = Cipher.getInstance(strings[23]);
                cipher.init(2, secondaryKey);
                return cipher.doFinal(data, position, length);
            } catch (GeneralSecurityException anotherMinorException) {
                throw new ActivationException(strings[19], anotherMinorException);
            }
        }
    }

    protected byte[] decryptSession(byte[] data) throws ActivationException, UtilException {
        int k;
        int headerLength = Util.readUnsigned16(data, position);
        position += 2;
        remaining -= 2;

        if (remaining < headerLength || headerLength != 264) {
            System.out.println(remaining + " " + headerLength);
            throw new LicenseException(strings[22]);
        }
        byte[] encryptedKey = new byte[256];
        for (k = 0; k < encryptedKey.length; k++) {
            if (remaining <= 0) {
                throw new LicenseException(strings[22]);
            }
            encryptedKey[k] = data[position++];
            remaining--;
        }
        byte[] iv = new byte[8];
        for (k = 0; k < iv.length; k++) {
            if (remaining <= 0) {
                throw new LicenseException(strings[22]);
            }
            iv[k] = data[position++];
            remaining--;
        }
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(strings[23]);
            cipher.init(2, primaryKey);
        } catch (GeneralSecurityException e) {
            throw new ActivationException(strings[19], e);
        }
        byte keyBytes[];
        try {
            keyBytes = cipher.doFinal(encryptedKey);
        } catch (GeneralSecurityException e) {
            try {
                cipher = Cipher.getInstance(strings[23]);
                cipher.init(2, secondaryKey);
                keyBytes = cipher.doFinal(encryptedKey);
            } catch (GeneralSecurityException anotherMinorException) {
                throw new ActivationException(strings[19], anotherMinorException);
            }
        }
        SecretKeySpec secretkeyspec = new SecretKeySpec(keyBytes, strings[35]);
        try {
            cipher = Cipher.getInstance(strings[34]);
            cipher.init(2, secretkeyspec, new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            throw new ActivationException(strings[19], e);
        }
        int payloadLength = Util.readUnsigned16(data, position);
        position += 2;
        remaining -= 2;
        if (remaining < payloadLength) {
            throw new LicenseException(strings[22]);
        }
        try {
            return cipher.doFinal(data, position, payloadLength);
        } catch (GeneralSecurityException e) {
            throw new ActivationException(strings[19], e);
        }
    }

    private void loadPrimaryKey() throws ActivationException {
        primaryKey = CryptoUtil.parseX509PublicKeyPem(primaryKeyName);
    }

    private void loadSecondaryKey() throws ActivationException {
        secondaryKey = CryptoUtil.parseX509PublicKeyPem(secondaryKeyName);
    }

    private void addWarning(String s) {
        addWarning(s, null);
    }

    private void addWarning(String s, Throwable throwable) {
        logger.warn(s, throwable);
        warnings.add(s);
    }

    public static long typeIdFromName(String s) {
        boolean debug = CryptoUtil.debugMode;
        boolean equals = s.equals(strings[1]);
        if (!debug) {
            if (equals) {
                return 3974885627L;
            }
            equals = s.equals(strings[0]);
        }
        if (!debug) {
            if (equals) {
                return 3974885629L;
            }
            equals = s.equals(strings[2]);
        }
        if (!debug) {
            if (equals) {
                return 15873123L;
            }
            equals = s.equals(strings[5]);
        }
        if (!debug) {
            if (equals) {
                return 15873124L;
            }
            equals = s.equals(strings[4]);
        }
        if (!debug) {
            if (equals) {
                return 15873120L;
            }
            equals = s.equals(strings[8]);
        }
        if (!debug) {
            if (equals) {
                return 15873113L;
            }
            equals = s.equals(strings[7]);
        }
        if (!debug) {
            if (equals) {
                return 13L;
            }
            equals = s.equals(strings[6]);
        }
        if (!debug) {
            if (equals) {
                return 131L;
            }
            equals = s.equals(strings[3]);
        }
        if (equals) {
            return 132L;
        } else {
            return -1L;
        }
    }

    public static String typeNameFromId(long l) {
        boolean debug = CryptoUtil.debugMode;
        boolean matches = l == 3974885627L;
        if (!debug) {
            if (matches) {
                return strings[1];
            }
            matches = l == 3974885629L;
        }
        if (!debug) {
            if (matches) {
                return strings[0];
            }
            matches = l == 15873123L;
        }
        if (!debug) {
            if (matches) {
                return strings[2];
            }
            matches = l == 15873124L;
        }
        if (!debug) {
            if (matches) {
                return strings[5];
            }
            matches = l == 15873113L;
        }
        if (!debug) {
            if (matches) {
                return strings[8];
            }
            matches = l == 15873120L;
        }
        if (!debug) {
            if (matches) {
                return strings[4];
            }
            matches = l == 13L;
        }
        if (!debug) {
            if (matches) {
                return strings[7];
            }
            matches = l == 131L;
        }
        if (!debug) {
            if (matches) {
                return strings[6];
            }
            matches = l == 132L;
        }
        if (matches) {
            return strings[3];
        } else {
            return new String(new Long(l).toString());
        }
    }

    public static String hexString(long l) {
        return Long.toHexString(l);
    }

    @Override
	public String toString() {
        boolean debug = CryptoUtil.debugMode;
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(strings[27]).append(uuid.toString()).append("\n");
        stringbuffer.append(strings[30]).append(entryCount).append("\n");
        stringbuffer.append(strings[28]).append(typeNameFromId(type)).append("\n");
        stringbuffer.append(strings[26]).append(hexString(flags)).append("\n");
        stringbuffer.append(strings[29]);
        Iterator iterator = entries.iterator();
        do {
            if (iterator.hasNext()) {
                Base64Codec entry = (Base64Codec) iterator.next();
                stringbuffer.append("\t").append(entry).append("\n");
            } else {
                stringbuffer.append(strings[25]);
                break;
            }
            if(debug)
                break;
        } while(true);

        Iterator iterator1 = features.iterator();
        while (iterator1.hasNext()) {
            CDP3Feature cdp3feature = (CDP3Feature) iterator1.next();
            stringbuffer.append("\t").append(cdp3feature).append("\n");
            if(debug)
                break;
        }
        return stringbuffer.toString();
    }

    public List<Base64Codec> getEntries() {
        return entries;
    }

    public List<CDP3Feature> getFeatures() {
        return features;
    }

    public UUID getUuid() {
        return uuid;
    }

    public long getFlags() {
        return flags;
    }

    public long getType() {
        return type;
    }

    public long getEntryCount() {
        return entryCount;
    }

    public List<String> getWarnings() {
        return warnings;
    }

}
