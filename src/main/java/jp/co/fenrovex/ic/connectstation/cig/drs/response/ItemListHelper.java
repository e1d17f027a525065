/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.fenrovex.ic.connectstation.cig.drs.response;

public final class ItemListHelper {

}
