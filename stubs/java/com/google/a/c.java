// Stand-in for the ads SDK's mediation gender.
package com.google.a;

public enum c {
    MALE, FEMALE, UNKNOWN
}
