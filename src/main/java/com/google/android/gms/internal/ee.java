/*
 * Static converters into the older ads API types: an ar request becomes a MediationAdRequest, an
 * int code becomes a Gender, and an au size parcel becomes an AdSize.
 */
package com.google.android.gms.internal;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

import java.util.Date;
import java.util.HashSet;

@hj
public final class ee {
    public static MediationAdRequest a(ar request) {
        // The keyword list is copied into a new set, and a null list stays null rather than
        // becoming an empty set.
        HashSet keywords = request.f != null ? new HashSet(request.f) : null;
        // Field e goes through the Gender mapping below, and c is handed to Date as epoch
        // milliseconds.
        return new MediationAdRequest(new Date(request.c), a(request.e), keywords, request.g, request.l);
    }

    public static AdRequest.Gender a(int i) {
        // Only 1 and 2 map to a gender; 0, negative or any other code falls to UNKNOWN.
        switch (i) {
            case 1:
                return AdRequest.Gender.MALE;
            case 2:
                return AdRequest.Gender.FEMALE;
            default:
                return AdRequest.Gender.UNKNOWN;
        }
    }

    public static AdSize a(au sizeParcel) {
        AdSize[] sizes = new AdSize[]{AdSize.BANNER, AdSize.IAB_BANNER, AdSize.IAB_LEADERBOARD,
                AdSize.IAB_MRECT, AdSize.IAB_WIDE_SKYSCRAPER, AdSize.SMART_BANNER};
        // A listed constant is returned only when both width and height match; otherwise a new one
        // is built from the parcel.
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i].getWidth() == sizeParcel.g && sizes[i].getHeight() == sizeParcel.d) {
                return sizes[i];
            }
        }
        // For example, 320 by 50 matches BANNER in the loop and never reaches this line; other
        // sizes keep the parcel's c as the third argument.
        return new AdSize(new com.google.android.gms.ads.AdSize(sizeParcel.g, sizeParcel.d, sizeParcel.c));
    }
}
