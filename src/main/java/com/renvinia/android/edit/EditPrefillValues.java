package com.renvinia.android.edit;

import java.io.Serializable;

/**
 * Values handed to the edit screen when adding manually; subclasses hold the fields.
 */
public class EditPrefillValues implements Serializable {
}
