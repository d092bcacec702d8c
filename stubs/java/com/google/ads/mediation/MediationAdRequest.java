// Stand-in for the ads SDK's mediation ad request: birthday, gender, keywords, test flag and location.
package com.google.ads.mediation;

import android.location.Location;

import com.google.ads.AdRequest;

import java.util.Date;
import java.util.Set;

public final class MediationAdRequest {

    private final Date birthday;
    private final AdRequest.Gender gender;
    private final Set<String> keywords;
    private final boolean testing;
    private final Location location;

    public MediationAdRequest(Date birthday, AdRequest.Gender gender, Set<String> keywords, boolean testing, Location location) {
        this.birthday = birthday;
        this.gender = gender;
        this.keywords = keywords;
        this.testing = testing;
        this.location = location;
    }

    public Date getBirthday() {
        return birthday;
    }

    public AdRequest.Gender getGender() {
        return gender;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public boolean isTesting() {
        return testing;
    }

    public Location getLocation() {
        return location;
    }
}
