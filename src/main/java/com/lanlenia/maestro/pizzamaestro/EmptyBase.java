/*
 * Abstract class with no members; subclasses inherit nothing from it.
 */
package com.lanlenia.maestro.pizzamaestro;

public abstract class EmptyBase {

}
