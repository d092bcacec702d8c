// Stand-in for the ads SDK's mediation ad request: birthday, gender, keywords, test flag and location.
package com.google.a.a;

import android.location.Location;

import com.google.a.c;

import java.util.Date;
import java.util.Set;

public final class a_2 {

    private final Date birthday;
    private final c gender;
    private final Set<String> keywords;
    private final boolean testing;
    private final Location location;

    public a_2(Date birthday, c gender, Set<String> keywords, boolean testing, Location location) {
        this.birthday = birthday;
        this.gender = gender;
        this.keywords = keywords;
        this.testing = testing;
        this.location = location;
    }

    public Date getBirthday() {
        return birthday;
    }

    public c getGender() {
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
