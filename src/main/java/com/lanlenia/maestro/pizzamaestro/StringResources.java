/*
 * Holds the string resource id that BiometricHelper uses for prompt titles.
 */
package com.lanlenia.maestro.pizzamaestro;

public abstract class StringResources {
  public static int titleRes = 2131820820;
}
