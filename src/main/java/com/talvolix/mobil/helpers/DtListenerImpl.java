/*
 * Implements the click callback with a body that does nothing.
 */
package com.talvolix.mobil.helpers;

class DtListenerImpl implements DtListener
{

    @Override
    public void clicked(int position)
    {

    }
}
