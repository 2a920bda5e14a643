/*
 * Configures the three-button add dialog for toys with a fixed title, explanation text and prompt,
 * and gives each button an icon, a label and a tab index: list search opens tab 0, barcode
 * scanning opens tab 1 and NFC opens tab 2.
 */
package com.renvinia.android.main

import com.renvinia.R

class TtlChooseAddTabDialogFragment : ChooseAddTabThreeButtonDialogFragment() {
  override fun getLeftButtonTabIndex(): Int {
    return 0
  }

  override fun getTitleText(): String {
    return "Add Toys from CLZ Core"
  }

  override fun getTopText(): String {
    // The explanation is split into three lines with explicit line breaks, and its last line ends
    // with a trailing space.
    return "Adding Toys to the app is done by searching\n" +
        "CLZ Core either by list, barcode or NFC\n" +
        "(amiibo and Skylanders only). "
  }

  override fun getHowToAddText(): String {
    return "How do you want to add Toys?"
  }

  override fun getLeftButtonImageResourceId(): Int {
    return R.drawable.ic_search96
  }

  override fun getLeftButtonText(): String {
    return "by searching the list"
  }

  override fun getMiddleButtonResourceId(): Int {
    return R.drawable.ic_scan3_96
  }

  override fun getMiddleButtonText(): String {
    return "by scanning\nthe barcode"
  }

  override fun getMiddleButtonTabIndex(): Int {
    return 1
  }

  override fun getRightButtonImageResourceId(): Int {
    // This drawable comes from the games module's R class, not com.renvinia.R like the other two
    // buttons.
    return com.renvinia.javamobile.android.games.R.drawable.ic_addbynfc96
  }

  override fun getRightButtonText(): String {
    return "by NFC"
  }

  override fun getRightButtonTabIndex(): Int {
    return 2
  }
}
