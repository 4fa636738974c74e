package nl.obleren.pinguinpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Class GameSettings saving/loading game data/settings .
 *
 * @category Settings
 */
class GameSettings {

    /** The app version name. */
    private String appVersion = "";

    /** The Android id. */
    private String android_id = "";

    /** The devicename. */
    private String deviceName = "";

    /** The music enabled. */
    private boolean musicEnabled = true;

    /** The scroll by touch. */
    private boolean scrollByTouch = true;

    /** The sound enabled. */
    private boolean soundEnabled = true;

    /** The accell prefer. */
    private boolean accellPrefer = true;

    /** The background dark. */
    private boolean backgroundDark = true;

    /** The use Controller. */
    private boolean useController = false;
    
    /** boolean to indicate that you have posted. */
    private boolean posted = false;

    /** The top10 online scorers. */
    private String top10 = "";

    /** The Reference to the PinguinPush. */
    private final PinguinPush context;

    /**
     * Instantiates a new game settings.
     *
     * @param context
     *            Reference to the current PinguinPush
     */
    public GameSettings(PinguinPush context) {

	this.context = context;

    }

    /**
     * Save the game settings.
     */
    public void save() {
	// Every setter that calls save() rewrites all keys, not just the one that changed.
	SharedPreferences.Editor editor = this.context.getInterface().getMainActivity().getPreferences(Context.MODE_PRIVATE).edit();

	editor.putInt("topLevel", this.context.getTopLevel());
	editor.putInt("topScore", this.context.getTopScore());
	editor.putString("scorerName", this.context.getScorerName());
	editor.putInt("worldLevel", this.context.getWorld().getCurrentLevelNumber());
	editor.putInt("lifeCounter", this.context.getWorld().getPinguin().getLifes());
	editor.putBoolean("backgroundDark", this.backgroundDark);
	editor.putBoolean("soundEnabled", this.soundEnabled);
	editor.putBoolean("musicEnabled", this.musicEnabled);
	editor.putBoolean("useAccel", this.accellPrefer);
	editor.putBoolean("scrollByTouch", this.scrollByTouch);
	editor.putBoolean("useController", this.useController);
	editor.putBoolean("posted", this.posted);
	// The pro subscription state comes from the interface and is saved with the settings; load()
	// pushes it back into the interface.
	editor.putBoolean("subscribedToPro", this.context.getInterface().isSubscribedToPro());

	editor.putString("top10", this.top10);

	// commit() writes synchronously, so the preferences are on disk before this method returns.
	editor.commit();

    }

    /**
     * Load the game settings.
     *
     * @param retry
     *            the number of retries
     */
    public void load(int retry) {
	SharedPreferences preferences = this.context.getInterface().getMainActivity()
		.getPreferences(Context.MODE_PRIVATE);
	// "topLevel" acts as the marker that settings were saved at least once; without it, defaults
	// are written and loading is tried again.
	if (preferences.contains("topLevel")) {
	    this.context.setTopLevel(preferences.getInt("topLevel", 0));
	    this.context.setTopScore(preferences.getInt("topScore", 0));
	    this.context.getWorld().getPinguin().setLife(preferences.getInt("lifeCounter", 3));
	    this.context.getWorld().getLevelManager().setLevel(preferences.getInt("worldLevel", 1), false);

	    this.soundEnabled = preferences.getBoolean("soundEnabled", true);
	    this.backgroundDark = preferences.getBoolean("backgroundDark", true);
	    this.musicEnabled = preferences.getBoolean("musicEnabled", true);
	    // The field starts as true, but a stored set without "useAccel" loads it as false.
	    this.accellPrefer = preferences.getBoolean("useAccel", false);
	    this.scrollByTouch = preferences.getBoolean("scrollByTouch", true);
	    this.useController = preferences.getBoolean("useController", false);
	    this.posted = preferences.getBoolean("posted", false);
	    this.context.getInterface().setSubscribedToPro(preferences.getBoolean("subscribedToPro", false));
	    
	    // The scorer name is restored with false as the second argument, unlike the other setters
	    // used here.
	    this.context.setScorerName(preferences.getString("scorerName", ""), false);
	    
	    this.top10 = preferences.getString("top10", "");

	} else {
	    // first run set defaults
	    this.save();

	    // Retry limits the recursion: called with 0, it reloads once. Called with 1 or more, it
	    // saves defaults and stops, so a failed save cannot loop forever.
	    if (++retry == 1) {
		this.load(retry);
	    }

	}

    }

    /**
     * Sets the app version name.
     *
     * @param appVersion
     *            the new app version name
     */
    public void setAppVersion(String appVersion) {

	this.appVersion = appVersion;
    }

    /**
     * Sets the Android id.
     *
     * @param android_id
     *            the new Android id
     */
    public void setAndroid_id(String android_id) {
	this.android_id = android_id;
    }

    /**
     * Gets the Android id.
     *
     * @return the Android id
     */
    public String getAndroid_id() {
	return this.android_id;
    }

    /**
     * Sets the devicename.
     *
     * @param devicename
     *            the new devicename
     * 
     */
    public void setDevicename(String devicename) {

	this.deviceName = devicename;
    }

    /**
     * Checks if music is enabled.
     * 
     * @return true/false music is enabled
     */
    public boolean isMusicEnabled() {
	return this.musicEnabled;
    }


    /**
     * Sets the music enabled, play or stop the music.
     *
     * @param musicEnabled to true if you want to have music enabled
     * 
     */
    public void setMusicEnabled(boolean musicEnabled) {
	
	// Looping is set before play() so the track repeats. play() is skipped if the music is already
	// running, so it does not restart.
	if (musicEnabled) {
	    this.context.getGameAssets().getMusic().setLooping(true);
	    if (!this.context.getGameAssets().getMusic().isPlaying()) {
		this.context.getGameAssets().getMusic().play();
	    }
	} else {
	    if (this.context.getGameAssets().getMusic().isPlaying()) {
		this.context.getGameAssets().getMusic().stop();    
	    } 

	}
	
	// The flag is stored only after the music has been started or stopped, then written to
	// preferences.
	this.musicEnabled = musicEnabled;
	this.save();
    }

    /**
     * Checks if is scroll by touch.
     * 
     * @return true/false scroll by touch is enabled
     */
    public boolean isScrollByTouch() {
	return this.scrollByTouch;
    }

    /**
     * Sets the scroll by touch.
     *
     * @param scrollByTouch
     *            the new scroll by touch to true/false
     * 
     */
    public void setScrollByTouch(boolean scrollByTouch) {

	this.scrollByTouch = scrollByTouch;
	this.save();
    }

    /**
     * Checks if is sound enabled.
     * 
     * @return true/false sound is enabled
     */
    public boolean isSoundEnabled() {

	return this.soundEnabled;
    }

    /**
     * Sets the sound enabled  true/false.
     *
     * @param soundEnabled
     *            the sound enabled to true/false
     * 
     */
    public void setSoundEnabled(boolean soundEnabled) {
	this.soundEnabled = soundEnabled;
	this.save();
    }

    /**
     * Checks if is accell prefer.
     * 
     * @return true/false accell is preffered
     */
    public boolean isAccellPrefer() {

	return this.accellPrefer;
    }

    /**
     * Sets the accell prefer true/false.
     *
     * @param accellPrefer
     *            to true if accell is preffered
     * 
     */
    public void setAccellPrefer(boolean accellPrefer) {

	this.accellPrefer = accellPrefer;
	this.save();
    }

    /**
     * Checks if is background dark.
     * 
     * @return true/false the dark background
     */
    public boolean isBackgroundDark() {

	return this.backgroundDark;
    }

    /**
     * Sets the background dark true/false.
     *
     * @param backgroundDark
     *            the new background dark to true/false
     * 
     */
    public void setBackgroundDark(boolean backgroundDark) {
	this.backgroundDark = backgroundDark;
	this.save();
	

    }

    /**
     * Sets top10 scores.
     *
     * @param top10
     *            to the current top10 scores
     */
    public void setTop10(String top10) {

	// Unlike the other setters, this does not call save(); the list is written only on the next
	// save().
	this.top10 = top10;

    }

    /**
     * Gets top10 scores.
     *
     * @return the top10 scores
     */
    public String getTop10() {

	return this.top10;
    }

    /**
     * Sets the current score is posted.
     *
     * @param posted
     *            to true/false
     */
    public void setPosted(boolean posted) {
	this.posted = posted;
	this.save();

    }

    /**
     * Checks if the current score is posted.
     *
     * @return true if the current score is posted
     */
    public boolean isPosted() {
	return this.posted;
    }

}
