/*
 * Lists the encryption a block store can use: none or Blowfish.
 */
package com.dalralin.backup.server.disksafe.blockstore;

public enum EncryptionType {
    NONE, BLOWFISH
}
