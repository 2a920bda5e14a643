/*
 * Shows the report of the last value update for games. On create it reuses the report fragment
 * that the fragment manager already holds under its tag, or else adds a new one to the content
 * frame. It then reads the saved report XML from the path given by the app's file path helper,
 * parses it into a GameValueUpdateResult and passes that to the fragment.
 */
package com.renvinia.android.main

import android.os.Bundle
import com.renvinia.R
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.util.FilePathHelperGames
import com.renvinia.android.util.GameValueUpdateResult
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import org.apache.commons.io.IOUtils

class ValueUpdateReportActivityGames : ValueUpdateReportActivity() {
  
  private var valueUpdateReportFragment: ValueUpdateReportFragmentGames? = null

  private lateinit var filePathHelperGames: FilePathHelperGames

  override fun onCreate(savedInstanceState: Bundle?) {
    // Assigned before super.onCreate, so the field is already set while the base class runs its
    // creation steps.
    filePathHelperGames = CLZApplicationGames.instance.filePathHelper
    super.onCreate(savedInstanceState)

    // After a configuration change the fragment manager restores the fragment, so it is first
    // looked up by tag, and a new one is added only when none is found; this keeps a second copy
    // from being stacked in the frame.
    supportFragmentManager.let { fragmentManager ->
      fragmentManager.findFragmentByTag("FRAGMENT_TAG_VALUE_UPDATE_REPORT") as? ValueUpdateReportFragmentGames
    }.also {
      valueUpdateReportFragment = it
    } ?: run {
      valueUpdateReportFragment = ValueUpdateReportFragmentGames()
      // commit() runs the transaction later, so a newly added fragment may not be created yet when
      // updateResultSet is assigned below.
      supportFragmentManager
          .beginTransaction()
          .add(
              R.id.acf_content_frame,
              valueUpdateReportFragment!!,
              "FRAGMENT_TAG_VALUE_UPDATE_REPORT"
          )
          .commit()
    }

    val valueUpdateReportXmlPath = filePathHelperGames.lastUpdateValueReportXmlPath
    val resultsFile = File(valueUpdateReportXmlPath)
    // A missing file or an IOException while reading shows an error dialog. Both
    // cases parse an empty string.
    val resultString = if (resultsFile.exists()) {
      try {
        FileInputStream(resultsFile).use {
          IOUtils.toString(it)
        }
      }
      catch (e: IOException) {
        e.printStackTrace()
        ThreeButtonDialogFragment.newInstance("Error", "Error while reading past value update XML.")
            .show(supportFragmentManager)
        ""
      }
    }
    else {
      ThreeButtonDialogFragment.newInstance("Error", "Error while reading past value update XML.")
          .show(supportFragmentManager)
      ""
    }

    val gameValueUpdateResult = GameValueUpdateResult.importFromXml(resultString)
    valueUpdateReportFragment?.apply {
      updateResultSet = gameValueUpdateResult
    }
  }

}
