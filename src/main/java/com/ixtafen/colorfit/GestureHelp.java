/*
 * Four named constants with no fields or behaviour.
 */
package com.ixtafen.colorfit;

public enum GestureHelp {
  ZOOM,
  PAN,
  PICK,
  UP_DOWN
}
