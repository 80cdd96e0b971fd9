/*
 * Holds one public, mutable static int resource identifier.
 */
package com.lanlenia.maestro.pizzamaestro;

public abstract class ResourceRefs {
  public static int resourceId = 2131492894;
}
