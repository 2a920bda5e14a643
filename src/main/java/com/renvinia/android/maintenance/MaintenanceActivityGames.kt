/*
 * Makes the maintenance screen use the games preference fragment instead of the base one.
 */
package com.renvinia.android.maintenance

class MaintenanceActivityGames : MaintenanceActivity() {
    override fun getNewMaintenancePreferenceFragment(): MaintenancePreferenceFragment {
        return MaintenancePreferenceFragmentGames()
    }
}
