// Stand-in for the Play services GoogleApiClient type (only held in a field).
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
