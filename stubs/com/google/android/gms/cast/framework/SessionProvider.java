// Stand-in for the Cast framework SessionProvider type.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
