/*
 * Empty final class with no fields, constructors or methods.
 */
package com.lordatia.blemodel.data;

public final class Utils$$ExternalSyntheticApiModelOutline0 {

}
