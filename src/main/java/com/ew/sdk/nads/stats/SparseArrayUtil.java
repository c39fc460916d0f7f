/*
 * SparseArray helpers that accept null: a null or empty array has no keys, and otherwise
 * indexOfKey is non-negative when the key is present.
 */
package com.ew.sdk.nads.stats;

import android.util.SparseArray;

public class SparseArrayUtil {

  public static boolean hasKey(SparseArray array, int key) {
    if (isEmpty(array))
      return false;
    return array.indexOfKey(key) > -1;
  }

  public static boolean isEmpty(SparseArray sparseArray) {
    return (sparseArray == null || sparseArray.size() == 0);
  }

}
