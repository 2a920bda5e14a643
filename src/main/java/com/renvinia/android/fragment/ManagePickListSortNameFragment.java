/*
 * A deprecated, empty subclass that adds nothing to ManagePickListFragment's behavior.
 */
package com.renvinia.android.fragment;

@Deprecated
public class ManagePickListSortNameFragment extends ManagePickListFragment
{

}
