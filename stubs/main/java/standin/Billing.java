/*
 * Stand-in for the app store's billing service, which no machine here can reach. It keeps no
 * purchases: every question about the pro subscription and every purchase answers unpaid.
 */
package standin;

public class Billing {

	public interface Listener {
		void onResult(boolean paid);
	}

	private boolean paid = false;

	public void startSetup() {
		System.out.println("billing: helper started");
	}

	public void isOwned(String product, Listener listener) {
		System.out.println("billing: " + product + " owned: " + (paid ? "yes" : "no (unpaid)"));
		listener.onResult(paid);
	}

	public void purchase(String product, Listener listener) {
		System.out.println("billing: purchase of " + product + " " + (paid ? "paid" : "not paid (unpaid)"));
		listener.onResult(paid);
	}
}
