/*
 * Availability states that AvailabilityHandler maps to screen actions; busy means connected.
 */
package us.privovo.Anonytext.chat;

public enum AvailabilityStatus {
	available, unavailable, busy
}
