package com.renvinia.android.add;

import android.nfc.tech.MifareClassic;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the chip of a toy's NFC tag, which Robolectric has no radio for: the tag
 * technologies' connection and commands act on the memory a test writes. READ (0x30) answers 16
 * bytes from the addressed 4-byte page (Ultralight) or 16-byte block (MIFARE Classic); other
 * commands, such as authentication, are accepted.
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
        if (command[0] != 0x30) {
            return new byte[0];
        }
        int start = command[1] * (tech instanceof MifareClassic ? 16 : 4);
        return Arrays.copyOfRange(memory, start, start + 16);
    }
}
