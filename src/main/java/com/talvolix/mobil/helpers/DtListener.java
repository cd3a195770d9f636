/*
 * Callback that reports a click by its integer position.
 */
package com.talvolix.mobil.helpers;

public  interface DtListener
{

    void clicked (int position);

}
