package galsalio.com.zerofall;

/**
 * One purchasable entry of the Buy Premium dialog: its price and the label shown before it.
 */
public class BuyItem {
    String price;
    String label;

    public BuyItem(String price, String label) {
        this.price = price;
        this.label = label;
    }
}
