package com.renvinia.android.add

/**
 * Key A of a sector of a Skylander tag. Sector 0 has one fixed key (73 * 2017 * 560381651). Every
 * other sector's key is a 48-bit CRC, most significant bit first, of the UID bytes followed by the
 * sector number, with the ECMA-182 polynomial cut to 48 bits and 2 * 2 * 3 * 1103 * 12868356821
 * as the start value; the key is the CRC's bytes, lowest first.
 */
object SkylanderKeys {

    fun calculateKeyA(uidHex: String, sector: Int): String {
        if (sector == 0) {
            return "%012x".format(73L * 2017 * 560381651)
        }
        var crc = 2L * 2 * 3 * 1103 * 12868356821
        for (byte in uidHex.hexToByteArray() + sector.toByte()) {
            crc = crc xor ((byte.toLong() and 0xff) shl 40)
            repeat(8) {
                crc = (if (crc and 0x800000000000 != 0L) (crc shl 1) xor 0x42f0e1eba9ea3693 else crc shl 1) and 0xffffffffffff
            }
        }
        return (0 until 6).joinToString("") { "%02x".format((crc shr (8 * it)) and 0xff) }
    }
}
