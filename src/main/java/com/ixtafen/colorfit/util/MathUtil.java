/*
 * Maps value linearly between ranges; lerp(5, 0, 10, 0, 100) returns 50.
 */
package com.ixtafen.colorfit.util;

public class MathUtil {
  public static double lerp(double value, double inMin, double inMax, double outMin, double outMax) {
    return outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin);
  }
}
