/*
 * Stand-in for the ad service, which no machine here can reach: it prints what it would show,
 * a banner when it appears or goes away, and each interstitial.
 */
package standin;

public class Ads {

	private boolean bannerShown = false;
	private int interstitials = 0;

	public void showBanner(boolean show) {
		if (show != bannerShown) {
			System.out.println("ad: banner " + (show ? "shown" : "hidden"));
		}
		bannerShown = show;
	}

	public void showInterstitial() {
		interstitials++;
		System.out.println("ad: interstitial shown");
	}

	public boolean isBannerShown() {
		return bannerShown;
	}

	public int getInterstitials() {
		return interstitials;
	}
}
