/*
 * Loads every asset in one blocking AssetManager pass in init, then picks sprites and animation
 * frames out of four atlases. It sizes the screen-bound pieces from the context's screen size and
 * block size, and builds the fonts, shape renderer, frame buffer and flake effect with new. Other
 * classes read the package-visible fields directly, and each of those fields is null until init
 * has run. init needs a live GL context, since textures, fonts, the frame buffer and the shape
 * renderer are GL resources.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;

/**
 * Every image, sound, font and effect of the game, loaded once through one AssetManager. Sprite
 * fields carry the name of their atlas region; arrays are the indexed frames of an animation.
 */
class GameAssets {

	private final PinguinPush context;
	/**
	 * Owns everything queued in init: the atlases, sounds, music and particle texture fetched from
	 * it belong to it, while the fonts, shape renderer and frame buffer made with new do not.
	 */
	private final AssetManager manager = new AssetManager();
	private BitmapFont font;
	private BitmapFont smallerFont;
	private Music music;

	TextureAtlas atlas, mapatlas, santaAtlas, santaAtlas2;
	ShapeRenderer shapeRenderer;
	FrameBuffer fbo;
	ParticleEffect effect;
	Sound tick, jingle, points, point, uplevel, breakingIce, enemyDieSound;

	/**
	 * Single sprites hold one pose; the Array fields hold all frames that share one region name.
	 */
	Sprite p_front, p_back, p_left, p_right, d_pinguin;
	Array<Sprite> p_walk_front, p_walk_back, p_walk_left, p_walk_right;
	Array<Sprite> p_turn_left2front, p_turn_front2right, p_turn_right2back, p_turn_back2left;
	Array<Sprite> p_die_front, p_die_back, p_die_left, p_die_right;
	Sprite enemy_front, enemy_left, enemy_right, d_enemy;
	Array<Sprite> enemy_turn_right2left;
	Array<Sprite> enemy_melt_front_horizontal, enemy_melt_left_vertical, enemy_melt_right_vertical;

	Sprite ice_cube, ice_cubeX, ice_cubeXglow, ice_cubeXstar, ice_cube_shadow;
	Array<Sprite> ice_melt;
	Sprite iceBackground, iceBackLight, snowBackground;

	Sprite backGround, logo, help, nr1, nr2, nr3;
	TextureRegion menuMessageButton;
	Sprite fadetop, fadebottom, fadeleft, faderight, snowCrystals;

	public GameAssets(PinguinPush context) {
		this.context = context;
	}

	public void init() {
		manager.load("data/atlas.atlas", TextureAtlas.class);
		manager.load("data/mapatlas.atlas", TextureAtlas.class);
		manager.load("data/santaAtlas.atlas", TextureAtlas.class);
		manager.load("data/santaAtlas2.atlas", TextureAtlas.class);
		manager.load("data/particle.png", Texture.class);
		manager.load("data/sounds/tick.wav", Sound.class);
		manager.load("data/sounds/jingle.wav", Sound.class);
		manager.load("data/sounds/points.wav", Sound.class);
		manager.load("data/sounds/point.wav", Sound.class);
		manager.load("data/sounds/uplevel.wav", Sound.class);
		manager.load("data/sounds/breakingice.wav", Sound.class);
		manager.load("data/sounds/enemydie.wav", Sound.class);
		manager.load("data/sounds/music.wav", Music.class);
		// finishLoading blocks until every queued asset is loaded; the get calls below throw for
		// an asset not yet loaded, so they must come after it.
		manager.finishLoading();

		atlas = manager.get("data/atlas.atlas");
		mapatlas = manager.get("data/mapatlas.atlas");
		santaAtlas = manager.get("data/santaAtlas.atlas");
		santaAtlas2 = manager.get("data/santaAtlas2.atlas");
		tick = manager.get("data/sounds/tick.wav");
		jingle = manager.get("data/sounds/jingle.wav");
		points = manager.get("data/sounds/points.wav");
		point = manager.get("data/sounds/point.wav");
		uplevel = manager.get("data/sounds/uplevel.wav");
		breakingIce = manager.get("data/sounds/breakingice.wav");
		enemyDieSound = manager.get("data/sounds/enemydie.wav");
		music = manager.get("data/sounds/music.wav");
		// Looping makes the music restart by itself when it ends, so whoever plays it never has to
		// start it again.
		music.setLooping(true);

		// createSprite gives null when the atlas has no region of that name and createSprites an
		// empty array, so a misspelt name only shows up where the sprite is first used.
		p_front = atlas.createSprite("p_front");
		p_back = atlas.createSprite("p_back");
		p_left = atlas.createSprite("p_left");
		p_right = atlas.createSprite("p_right");
		d_pinguin = atlas.createSprite("d_pinguin");
		p_walk_front = atlas.createSprites("p_walk_front");
		p_walk_back = atlas.createSprites("p_walk_back");
		p_walk_left = atlas.createSprites("p_walk_left");
		p_walk_right = atlas.createSprites("p_walk_right");
		p_turn_left2front = atlas.createSprites("p_turn_left2front");
		p_turn_front2right = atlas.createSprites("p_turn_front2right");
		p_turn_right2back = atlas.createSprites("p_turn_right2back");
		p_turn_back2left = atlas.createSprites("p_turn_back2left");
		p_die_front = atlas.createSprites("p_die_front");
		p_die_back = atlas.createSprites("p_die_back");
		p_die_left = atlas.createSprites("p_die_left");
		p_die_right = atlas.createSprites("p_die_right");
		enemy_front = atlas.createSprite("enemy_front");
		enemy_left = atlas.createSprite("enemy_left");
		enemy_right = atlas.createSprite("enemy_right");
		d_enemy = atlas.createSprite("d_enemy");
		enemy_turn_right2left = atlas.createSprites("enemy_turn_right2left");
		enemy_melt_front_horizontal = atlas.createSprites("enemy_melt_front_horizontal");
		enemy_melt_left_vertical = atlas.createSprites("enemy_melt_left_vertical");
		enemy_melt_right_vertical = atlas.createSprites("enemy_melt_right_vertical");

		ice_cube = mapatlas.createSprite("ice_cube");
		ice_cubeX = mapatlas.createSprite("ice_cubeX");
		ice_cubeXglow = mapatlas.createSprite("ice_cubeXglow");
		ice_cubeXstar = mapatlas.createSprite("ice_cubeXstar");
		ice_cube_shadow = mapatlas.createSprite("ice_cube_shadow");
		ice_melt = mapatlas.createSprites("ice_melt");
		iceBackground = mapatlas.createSprite("iceBackground");
		iceBackLight = mapatlas.createSprite("iceBackLight");
		snowBackground = mapatlas.createSprite("snowBackground");

		backGround = santaAtlas.createSprite("backGround");
		logo = santaAtlas.createSprite("logo");
		help = santaAtlas.createSprite("help");
		nr1 = santaAtlas.createSprite("nr1");
		nr2 = santaAtlas.createSprite("nr2");
		nr3 = santaAtlas.createSprite("nr3");
		// A bare region rather than a sprite, so it carries no position or size of its own.
		menuMessageButton = santaAtlas.findRegion("menuMessageButton");

		fadetop = santaAtlas2.createSprite("fadetop");
		fadebottom = santaAtlas2.createSprite("fadebottom");
		fadeleft = santaAtlas2.createSprite("fadeleft");
		faderight = santaAtlas2.createSprite("faderight");
		snowCrystals = santaAtlas2.createSprite("snowCrystals");

		float width = context.getScreenWidth();
		float height = context.getScreenHeight();
		// The background is stretched to the whole screen width and height.
		backGround.setBounds(context.calcX(0), context.calcY(0, height), width, height);
		// Crystals get a square of half the screen height; with the origin at its centre and its
		// corner at minus half a side, it is centred on the point zero, zero, for example a side
		// of 400 on an 800 high screen drawn from minus 200, minus 200.
		float crystalSize = height / 2f;
		snowCrystals.setSize(crystalSize, crystalSize);
		snowCrystals.setOriginCenter();
		snowCrystals.setPosition(-crystalSize / 2f, -crystalSize / 2f);

		font = new BitmapFont();
		// Both fonts scale with screen height: on a 600 pixel high screen the font is scaled by 2
		// and the smaller one by 1.5.
		font.getData().setScale(height / 300f);
		smallerFont = new BitmapFont();
		smallerFont.getData().setScale(height / 400f);

		shapeRenderer = new ShapeRenderer();
		// The frame buffer matches the screen in pixels, with fractions cut off by the casts and
		// no depth buffer.
		fbo = new FrameBuffer(Pixmap.Format.RGBA8888, (int) width, (int) height, false);

		// one emitter of the plain particle image, a short burst of flakes
		ParticleEmitter emitter = new ParticleEmitter();
		Array<Sprite> flakes = new Array<Sprite>();
		flakes.add(new Sprite(manager.get("data/particle.png", Texture.class)));
		// At most 20 flakes live at once; a run lasts 300 ms and emits up to 60 a second, each
		// flake living up to 400 ms with a width scale of up to an eighth of a block.
		emitter.setMaxParticleCount(20);
		emitter.setSprites(flakes);
		emitter.getDuration().setLow(300);
		emitter.getEmission().setHigh(60);
		emitter.getLife().setHigh(400);
		emitter.getXScale().setHigh(context.getBlockSize() / 8f);
		emitter.getVelocity().setActive(true);
		// Speeds from 40 to 80 and any angle from 0 to 360 degrees scatter the flakes in every
		// direction.
		emitter.getVelocity().setHigh(40, 80);
		emitter.getAngle().setActive(true);
		emitter.getAngle().setHigh(0, 360);
		// Continuous makes the emitter begin a new run each time its duration ends, so the effect
		// keeps going after start.
		emitter.setContinuous(true);
		effect = new ParticleEffect();
		effect.getEmitters().add(emitter);
		effect.start();
	}

	public AssetManager getManager() {
		return manager;
	}

	public BitmapFont getFont() {
		return font;
	}

	public BitmapFont getSmallerFont() {
		return smallerFont;
	}

	public Music getMusic() {
		return music;
	}
}
