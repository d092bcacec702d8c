/*
 * Returns one fixed string constant; nothing here reads or stores it.
 */
package us.privovo.Anonytext.config;

/**
 * The app's billing key, as the store gives it to the publisher.
 */
public class BillingConfig {
	public static String getBillingKey() {
		return "YOUR_BILLING_KEY";
	}
}
