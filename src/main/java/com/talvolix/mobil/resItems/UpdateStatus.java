/*
 * Declares no constants, so a variable of this type can only hold null.
 */
package com.talvolix.mobil.resItems;

public enum UpdateStatus {

    ;
}
