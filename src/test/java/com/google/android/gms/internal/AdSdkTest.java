/*
 * Checks expectations on ee.a and dl.run as the test code states them. ee.a is expected to map
 * integer codes, request fields and sizes to the ads library types, and dl.run is expected to act
 * on dk instances in three starting states.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.*;

import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class AdSdkTest {

	@Test
	public void eeConvertsRequestAndSizes() {
		assertEquals(Gender.MALE, ee.a(1));
		assertEquals(Gender.FEMALE, ee.a(2));
		assertEquals(Gender.UNKNOWN, ee.a(0));
		assertEquals(Gender.UNKNOWN, ee.a(3));
		ar request = new ar();
		request.c = 86400000L;
		request.e = 1;
		request.g = true;
		// The first conversion happens before f is set and must give null keywords.
		assertNull(ee.a(request).getKeywords());
		request.f = new ArrayList<>(Arrays.asList("chat", "news"));
		MediationAdRequest converted = ee.a(request);
		// Adding a keyword after conversion must not change the converted set, so the result
		// cannot share the list.
		request.f.add("late");
		assertEquals(new HashSet<>(Arrays.asList("chat", "news")), converted.getKeywords());
		assertEquals(new Date(86400000L), converted.getBirthday());
		assertEquals(Gender.MALE, converted.getGender());
		assertTrue(converted.isTesting());
		au size = new au();
		size.g = 300;
		size.d = 250;
		// assertSame checks identity: 300 by 250 must give the existing IAB_MRECT instance, and -1
		// by -2 must give SMART_BANNER.
		assertSame(AdSize.IAB_MRECT, ee.a(size));
		size.g = -1;
		size.d = -2;
		assertSame(AdSize.SMART_BANNER, ee.a(size));
		size.g = 320;
		size.d = 250;
		size.c = "320x250";
		// A size with no matching constant must yield a new AdSize with the same width and height,
		// whose toString is the c string.
		AdSize made = ee.a(size);
		assertFalse(Arrays.asList(AdSize.BANNER, AdSize.IAB_BANNER, AdSize.IAB_LEADERBOARD, AdSize.IAB_MRECT, AdSize.IAB_WIDE_SKYSCRAPER, AdSize.SMART_BANNER).contains(made));
		assertEquals(320, made.getWidth());
		assertEquals(250, made.getHeight());
		assertEquals("320x250", made.toString());
	}

	@Test
	public void dlRunsOnlyAPendingLoad() {
		List<dk> told = new ArrayList<>();
		dj listener = told::add;
		// Case one: with k already 0, run must leave j, l and k untouched and report nothing.
		dk finished = new dk(new Object());
		finished.k = 0;
		new dl(finished, listener).run();
		assertNull(finished.j);
		assertNull(finished.l);
		assertEquals(0, finished.k);
		// Case two: a null constructor argument must end with k = 4, no listener and no report.
		// Case three: an object argument must land in j, the listener in l, be reported once and
		// leave k at -2.
		dk noAdapter = new dk(null);
		new dl(noAdapter, listener).run();
		assertEquals(4, noAdapter.k);
		assertNull(noAdapter.l);
		assertEquals(0, told.size());
		Object adapter = new Object();
		dk pending = new dk(adapter);
		new dl(pending, listener).run();
		assertSame(adapter, pending.j);
		assertSame(listener, pending.l);
		assertEquals(Arrays.asList(pending), told);
		assertEquals(-2, pending.k);
	}
}
