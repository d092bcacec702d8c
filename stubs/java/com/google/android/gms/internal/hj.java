// Stand-in for the ads SDK's internal marker annotation (on ee).
package com.google.android.gms.internal;

public @interface hj {
}
