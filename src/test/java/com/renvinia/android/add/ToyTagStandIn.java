package com.renvinia.android.add;

import android.nfc.tech.MifareClassic;
import android.nfc.tech.TagTechnology;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the chip of a toy's NFC tag, which Robolectric has no radio for: the tag
 * technologies' connection and commands act on the memory a test writes. READ (0x30) answers 16
 * bytes from the addressed 4-byte page (Ultralight) or 16-byte block (MIFARE Classic). MIFARE
 * Classic authentication with key A (0x60) succeeds only with the key a Skylander tag holds for the
 * sector; other commands are accepted.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class ToyTagStandIn {

    static byte[] memory = new byte[0];

    @RealObject
    private Object tech;

    @Implementation
    protected void connect() {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void checkConnected() {
    }

    @Implementation
    protected byte[] transceive(byte[] command, boolean raw) {
        if (command[0] == 0x60) {
            byte[] key = keyA(((TagTechnology) tech).getTag().getId(), command[1] / 4);
            return Arrays.equals(key, Arrays.copyOfRange(command, 6, 12)) ? new byte[0] : null;
        }
        if (command[0] != 0x30) {
            return new byte[0];
        }
        int start = command[1] * (tech instanceof MifareClassic ? 16 : 4);
        return Arrays.copyOfRange(memory, start, start + 16);
    }

    /**
     * Key A of a Skylander tag's sector: 73 * 2017 * 560381651 for sector 0; for the others the
     * bytes, lowest first, of a 48-bit CRC (ECMA-182 polynomial, start 2 * 2 * 3 * 1103 *
     * 12868356821) of the UID and the sector number.
     */
    private static byte[] keyA(byte[] uid, int sector) {
        long key = 73L * 2017 * 560381651;
        if (sector > 0) {
            key = 2L * 2 * 3 * 1103 * 12868356821L;
            for (int i = 0; i <= uid.length; i++) {
                key ^= (long) ((i < uid.length ? uid[i] : sector) & 0xff) << 40;
                for (int bit = 0; bit < 8; bit++) {
                    key = ((key & 0x800000000000L) != 0 ? key << 1 ^ 0x42f0e1eba9ea3693L : key << 1) & 0xffffffffffffL;
                }
            }
            key = Long.reverseBytes(key) >>> 16;
        }
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) (key >>> (40 - 8 * i));
        }
        return bytes;
    }
}
