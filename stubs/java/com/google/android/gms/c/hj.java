// Stand-in for the ads SDK's internal marker annotation (on ee).
package com.google.android.gms.c;

public @interface hj {
}
