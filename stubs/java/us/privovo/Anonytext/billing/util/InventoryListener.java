// Stand-in for the in-app billing helper's inventory listener.
package us.privovo.Anonytext.billing.util;

public interface InventoryListener {
    void onInventoryQueried(IabResult result, Inventory inventory);
}
