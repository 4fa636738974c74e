package nl.obleren.pinguinpush;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the game asks of the platform it runs on: Android context and strings, the player's name,
 * sharing, the online list page, the pro subscription and ads.
 */
interface GameInterface {

	Context getContext();

	PackageManager getPackageManager();

	String getPackageName();

	Context getBaseContext();

	String getDeviceName();

	void askScorerName(boolean firstTime, boolean thenPost);

	void notifyRendered(PinguinPush game);

	String res(int id);

	void setAdView(boolean show);

	void showInterstitial();

	void top100(int score);

	void share();

	void goPro();

	MainActivity getMainActivity();

	boolean isSubscribedToPro();

	void setSubscribedToPro(boolean subscribedToPro);
}
