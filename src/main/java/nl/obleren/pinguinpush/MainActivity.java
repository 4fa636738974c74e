package nl.obleren.pinguinpush;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import standin.Ads;
import standin.Billing;

/**
 * The launcher activity: starts libGDX with the loading screen and answers the game's platform
 * requests (name prompt, sharing, the online list, the pro subscription and ads).
 */
public class MainActivity extends AndroidApplication implements GameInterface {

	private static final String PRO = "pro_subscription";
	private LoadingScreen loadingScreen;
	private PinguinPush game;
	private boolean subscribedToPro = false;
	private final Billing billing = new Billing();
	private final Ads ads = new Ads();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = true;
		config.useCompass = false;
		loadingScreen = new LoadingScreen(this);
		initialize(loadingScreen, config);
	}

	/**
	 * The game calls this from its own constructor, before LoadingScreen has stored it, so the
	 * switch to the game screen waits one frame.
	 */
	@Override
	public void notifyRendered(PinguinPush game) {
		this.game = game;
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				loadingScreen.notifyRendered();
			}
		});
	}

	@Override
	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	@Override
	public String res(int id) {
		return getString(id);
	}

	@Override
	public MainActivity getMainActivity() {
		return this;
	}

	/**
	 * Shown on the UI thread; OK hands the trimmed name to the game on its own thread.
	 */
	@Override
	public void askScorerName(final boolean firstTime, final boolean thenPost) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText input = new EditText(MainActivity.this);
				input.setSingleLine(true);
				input.setText(game != null ? game.getScorerName() : "");
				new AlertDialog.Builder(MainActivity.this)
					.setTitle(firstTime ? R.string.welcome : R.string.askname)
					.setMessage(firstTime ? R.string.askname : R.string.yournameis)
					.setView(input)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String name = input.getText().toString().trim();
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									game.setScorerName(name, true);
									if (thenPost && !name.equals("")) {
										game.postScore();
									}
								}
							});
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
			}
		});
	}

	@Override
	public void share() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetext));
		startActivity(Intent.createChooser(send, getString(R.string.shareme)));
	}

	@Override
	public void top100(int score) {
		startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse("http://www.gamehost.example/pinguinback/top100.php?score=" + score)));
	}

	/**
	 * Run by LoadingScreen once the game shows: starts the billing helper and asks whether the
	 * pro subscription is owned.
	 */
	public void startHelper() {
		billing.startSetup();
		billing.isOwned(PRO, new Billing.Listener() {
			@Override
			public void onResult(boolean paid) {
				setSubscribedToPro(paid);
			}
		});
	}

	@Override
	public void goPro() {
		billing.purchase(PRO, new Billing.Listener() {
			@Override
			public void onResult(boolean paid) {
				setSubscribedToPro(paid);
			}
		});
	}

	@Override
	public void setAdView(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ads.showBanner(show && !subscribedToPro);
			}
		});
	}

	@Override
	public void showInterstitial() {
		if (!subscribedToPro) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ads.showInterstitial();
				}
			});
		}
	}

	@Override
	public boolean isSubscribedToPro() {
		return subscribedToPro;
	}

	@Override
	public void setSubscribedToPro(boolean subscribedToPro) {
		this.subscribedToPro = subscribedToPro;
	}
}
