/*
 * Declares a public interface with no members, so implementing it requires no methods.
 */
package com.raltavo.talbr.tracker;

public interface myInterface {
}
