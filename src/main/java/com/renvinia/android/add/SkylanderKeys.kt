package com.renvinia.android.add

import android.nfc.tech.MifareClassic

/**
 * Key A of a sector of a Skylander tag. The figure's own key derivation is not in the code, so
 * the tag is read with the MIFARE Classic default key.
 */
object SkylanderKeys {

    fun calculateKeyA(uidHex: String, sector: Int): String = MifareClassic.KEY_DEFAULT.joinToString("") { "%02x".format(it) }
}
