// Stand-in for the ads SDK's mediation request: its gender.
package com.google.ads;

public final class AdRequest {

    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }
}
