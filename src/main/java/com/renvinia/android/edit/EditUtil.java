/*
 * Static helpers grouped as set and clear, safe reads, comparisons with a collectible, and
 * comparisons with the defaults of a manual add. The safe reads turn a null field into an empty
 * value: null text, 0, an empty list, In Collection, or a valid date. The comparisons pass their
 * result through equal or different, which return it unchanged and only add a debug log.
 */
package com.renvinia.android.edit;

import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.renvinia.CLZUtils;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.view.EditDateView;
import com.renvinia.android.view.MultipleValueAutoComplete;
import com.renvinia.android.view.RatingSliderView;
import com.renvinia.android.view.SingleValueAutoComplete;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Moves values between the fields of the older edit sections and a collectible, and compares
 * them. Text compares with null and empty alike. Each comparison that finds a difference logs the
 * field's label.
 */
public class EditUtil
{
  private static final String LOG = "EditUtil";

  // set / clear

  public static void set(EditText editText, String value)
  {
    editText.setText(value);
  }

  public static void set(EditText editText, int value)
  {
    // 0 is written as "0", unlike EditNumberField, which shows 0 as empty; safeGetInt reads both
    // back as 0.
    editText.setText(String.valueOf(value));
  }

  public static void set(SingleValueAutoComplete view, String value)
  {
    view.setValue(value);
  }

  public static void set(MultipleValueAutoComplete view, List<String> values)
  {
    view.setValues(values);
  }

  public static void set(EditDateView view, int year, int month, int day)
  {
    view.setDate(year, month, day);
  }

  /**
   * A position below 0, e.g. of a status the spinner doesn't list, leaves the selection.
   */
  public static void set(Spinner spinner, int position)
  {
    if (position >= 0) {
      spinner.setSelection(position);
    }
  }

  public static void set(RatingSliderView view, int rating)
  {
    view.setCurrentRating(rating);
  }

  public static void set(CheckBox checkBox, boolean checked)
  {
    checkBox.setChecked(checked);
  }

  public static void clear(EditText editText)
  {
    // Empty text, which every text comparison here treats the same as null.
    editText.setText("");
  }

  public static void clear(SingleValueAutoComplete view)
  {
    view.setValue(null);
  }

  public static void clear(MultipleValueAutoComplete view)
  {
    view.setValues(Collections.emptyList());
  }

  public static void clear(EditDateView view)
  {
    view.clearValue();
  }

  public static void clear(Spinner spinner)
  {
    spinner.setSelection(0);
  }

  public static void clear(RatingSliderView view)
  {
    view.setCurrentRating(0);
  }

  public static void clear(CheckBox checkBox)
  {
    checkBox.setChecked(false);
  }

  // reading

  /**
   * The text as typed, spaces included; null without a field.
   */
  public static String safeGetString(EditText editText)
  {
    return editText != null ? editText.getText().toString() : null;
  }

  public static String safeGetString(SingleValueAutoComplete view)
  {
    return view != null ? view.getValue() : null;
  }

  /**
   * 0 for an empty field or text that is no whole number.
   */
  public static int safeGetInt(EditText editText)
  {
    String text = safeGetString(editText);
    // This also covers a null field, since safeGetString returns null for it.
    if (TextUtils.isEmpty(text)) {
      return 0;
    }
    try {
      // Trimmed so that " 12 " reads as 12. Text beyond the int range, such as "99999999999",
      // throws and gives 0.
      return Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * In Collection when nothing is selected.
   */
  public static CollectionStatus safeGetCollStatus(Spinner spinner)
  {
    Object status = spinner != null ? spinner.getSelectedItem() : null;
    // Any selected item that is not a CollectionStatus, null included, counts as In Collection.
    return status instanceof CollectionStatus ? (CollectionStatus) status : CollectionStatus.IN_COLLECTION;
  }

  public static int safeGetMyRating(RatingSliderView view)
  {
    return view != null ? view.getCurrentRating() : 0;
  }

  public static List<String> stringListFor(MultipleValueAutoComplete view)
  {
    // A new empty list for a null view, so callers can compare it or test isEmpty without a null
    // check.
    return view != null ? view.getValues() : new ArrayList<>();
  }

  public static boolean safeDateIsValid(EditDateView view)
  {
    // With no field there is no entry to reject, so it counts as valid.
    return view == null || view.enteredDateIsValid();
  }

  // comparing with a collectible

  public static boolean textEquals(EditText editText, String value, String label)
  {
    // Text is compared as typed, not trimmed, so " a" differs from "a"; only empty and null match
    // each other.
    return equal(textEquals(safeGetString(editText), value), label);
  }

  public static boolean textEquals(SingleValueAutoComplete view, String value, String label)
  {
    return equal(textEquals(safeGetString(view), value), label);
  }

  public static boolean textEquals(MultipleValueAutoComplete view, List<String> values, String label)
  {
    // List equality depends on order, so [A, B] does not equal [B, A]. A null list from the
    // collectible counts as empty.
    return equal(stringListFor(view).equals(values != null ? values : Collections.emptyList()), label);
  }

  public static boolean intEquals(int viewValue, int value, String label)
  {
    return equal(viewValue == value, label);
  }

  public static boolean intEquals(EditText editText, int value, String label)
  {
    return equal(safeGetInt(editText) == value, label);
  }

  public static boolean statusEquals(Spinner spinner, CollectionStatus status, String label)
  {
    return equal(safeGetCollStatus(spinner) == status, label);
  }

  public static boolean ratingEquals(RatingSliderView view, int rating, String label)
  {
    return equal(safeGetMyRating(view) == rating, label);
  }

  public static boolean checkboxEquals(CheckBox checkBox, boolean checked, String label)
  {
    // Unlike the safe reads, this uses the checkbox directly, so the checkbox must not be null.
    return equal(checkBox.isChecked() == checked, label);
  }

  // comparing with the defaults of a manual add

  public static boolean hasContent(EditText editText, String label)
  {
    // True when the field holds anything at all, spaces included, since a manual add starts from
    // empty text.
    return different(!TextUtils.isEmpty(safeGetString(editText)), label);
  }

  public static boolean hasContent(SingleValueAutoComplete view, String label)
  {
    return different(!TextUtils.isEmpty(safeGetString(view)), label);
  }

  public static boolean hasContent(MultipleValueAutoComplete view, String label)
  {
    return different(!stringListFor(view).isEmpty(), label);
  }

  public static boolean isDifferent(SingleValueAutoComplete view, String defaultValue, String label)
  {
    return different(!textEquals(safeGetString(view), defaultValue), label);
  }

  /**
   * The default is one value, e.g. the default genre.
   */
  public static boolean isDifferent(MultipleValueAutoComplete view, String defaultValue, String label)
  {
    // An empty default expects an empty field. For example, the default "Action" expects exactly
    // [Action].
    List<String> defaultValues = TextUtils.isEmpty(defaultValue) ? Collections.emptyList() : Collections.singletonList(defaultValue);
    return different(!stringListFor(view).equals(defaultValues), label);
  }

  public static boolean isDifferent(int viewValue, int defaultValue, String label)
  {
    return different(viewValue != defaultValue, label);
  }

  public static boolean isDifferent(EditText editText, int defaultValue, String label)
  {
    return different(safeGetInt(editText) != defaultValue, label);
  }

  public static boolean isDifferent(Spinner spinner, CollectionStatus defaultStatus, String label)
  {
    return different(safeGetCollStatus(spinner) != defaultStatus, label);
  }

  public static boolean isDifferent(RatingSliderView view, int defaultRating, String label)
  {
    return different(safeGetMyRating(view) != defaultRating, label);
  }

  public static boolean isDifferent(CheckBox checkBox, boolean defaultChecked, String label)
  {
    return different(checkBox.isChecked() != defaultChecked, label);
  }

  /**
   * With todayDefault the field starts at today's date, otherwise empty.
   */
  public static boolean isDifferent(boolean todayDefault, EditDateView view, String label)
  {
    boolean differs;
    if (todayDefault) {
      // Today is read at the time of the check, so a form filled before midnight and checked after
      // it counts as changed.
      differs = view.getDateYear() != CLZUtils.todayYear() || view.getDateMonth() != CLZUtils.todayMonth() || view.getDateDay() != CLZUtils.todayDayOfMonth();
    } else {
      // An empty date must read as 0 in all three parts; any nonzero part counts as a change.
      differs = view.getDateYear() != 0 || view.getDateMonth() != 0 || view.getDateDay() != 0;
    }
    return different(differs, label);
  }

  private static boolean textEquals(String first, String second)
  {
    // Empty strings become null first, so "" and null match, while TextUtils.equals handles the
    // comparison when a value is null.
    return TextUtils.equals(TextUtils.isEmpty(first) ? null : first, TextUtils.isEmpty(second) ? null : second);
  }

  /**
   * Returns its argument unchanged, so callers can chain it directly into their own result.
   */
  private static boolean equal(boolean equal, String label)
  {
    if (!equal) {
      Log.d(LOG, "Not equal: " + label);
    }
    return equal;
  }

  /**
   * The mirror of equal for the manual-add checks, where true means the field differs from its
   * default.
   */
  private static boolean different(boolean different, String label)
  {
    if (different) {
      Log.d(LOG, "Is different: " + label);
    }
    return different;
  }
}
