package nl.obleren.pinguinpush;

import com.badlogic.gdx.Screen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * The Class HallofFame.
 * 
 * @category Menu
 */
public class HallofFame implements Screen {

    /** The Reference to the PinguinPush. */
    private final PinguinPush context;

    /** The url servers string. */
    private final String urlServer;

    /** The button finish. */
    private final SimpleButton buttonFinish;

    /** The first empty scorer. */
    private final Scorer firstEmptyScorer;

    /** The empty scorer. */
    private final Scorer emptyScorer;

    /** Last http repsonse content. */
    private String lastContent = "";

    /** Last http repsonse code. */
    private int lastResponseCode = 0;

    /**
     * Instantiates a new halloffame screen.
     *
     * @param context
     *            Reference to the current PinguinPush
     */
    public HallofFame(PinguinPush context) {
	this.context = context;

	this.urlServer = "http://www.gamehost.example/pinguinback/halloffame.php";
	this.buttonFinish = new SimpleButton(context, SetupScreen.ButtonType.BACK, 8);

	// This placeholder fills the first empty row of the table when the player has neither posted
	// nor has a local score, inviting a post.
	this.firstEmptyScorer = new Scorer(context);
	this.firstEmptyScorer.setId("-");
	this.firstEmptyScorer.setScore("0");
	this.firstEmptyScorer.setName(this.context.res(R.string.postscoreto));

	// This placeholder fills every other empty row so the table always shows ten rows.
	this.emptyScorer = new Scorer(context);
	this.emptyScorer.setId("-");
	this.emptyScorer.setScore("0");
	this.emptyScorer.setName("-");

    }

    /**
     * Load halloffame of fame content.
     *
     * @return the int lastResponseCode
     */
    public int load() {
	HttpURLConnection con = null;
	try {
	    URL url = new URL(this.urlServer);
	    con = (HttpURLConnection) url.openConnection();
	    con.setDoInput(true);
	    con.setDoOutput(true);
	    con.setUseCaches(false);
	    con.setRequestMethod("GET");
	    con.setRequestProperty("Connection", "Close");
	    con.setRequestProperty("charset", "utf-8");
	    con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
	    // Timeouts are 5 s to connect and 10 s to read, so a dead server fails within about 15 s
	    // instead of blocking.
	    con.setConnectTimeout(5000);
	    con.setReadTimeout(10000);

	    con.connect();

	    this.lastResponseCode = con.getResponseCode();
	    // Only HTTP 200 replaces lastContent; any other code keeps the previous content while
	    // still returning the new code.
	    if (this.lastResponseCode == 200) {// get the html response message

		InputStream is = con.getInputStream();
		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		InputSource inputSource = new InputSource(isr);
		inputSource.setEncoding("UTF-8");

		BufferedReader stream = new BufferedReader(inputSource.getCharacterStream());

		String newStr = "";
		String line;
		do {
		    // readLine() returns null at end of stream, which ends the loop.
		    line = stream.readLine();
		    if (line != null) {
			// Lines are joined without newline separators.
			newStr += new String(line.getBytes("UTF-8"), "UTF-8");
		    }
		} while (line != null);

		stream.close();

		this.lastContent = newStr;

	    }
	} catch (Exception e) {
	    // Any failure clears the content and the response code.
	    this.lastContent = "";
	    this.lastResponseCode = 0;
	} finally {
	    if (con != null) {
		try {
		    con.disconnect();
		} catch (Exception x) {
		    this.lastContent = "";
		}
	    }
	}

	return this.lastResponseCode;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#render(float)
     */
    @Override
    public void render(float delta) {

	this.context.getGameAssets().backGround.draw(this.context.getBatch(), 0.33f);

	// tel is the 1-based row number; rows 1 to 10 are drawn, so at most ten scorers are shown.
	int tel = 1;
	if (this.context.getScorersArray().size() > 0) {
	    for (Scorer scorer : this.context.getScorersArray()) {
		scorer.draw(this.context.getBatch(), tel);
		if (++tel == 11) {
		    break;
		}
	    }
	}
	// Rows left over after the scorers (for example 3 scorers fill rows 1-3, then rows 4-10) get
	// placeholders.
	if (tel < 11) {
	    for (int t = tel; t < 11; ++t) {
		if ((t == tel) && this.context.notPostedandNoLocal()) {
		    this.firstEmptyScorer.draw(this.context.getBatch(), t);
		} else {
		    this.emptyScorer.draw(this.context.getBatch(), t);
		}
	    }
	}

	if (this.buttonFinish.draw(this.context.getBatch())) {
	    this.context.go(this.buttonFinish);
	}

    }

    /**
     * Gets the last content.
     *
     * @return the last content
     */
    public String getLastContent() {
	return this.lastContent;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#resize(int, int)
     */
    @Override
    public void resize(int width, int height) {

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#show()
     */
    @Override
    public void show() {

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#hide()
     */
    @Override
    public void hide() {

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#pause()
     */
    @Override
    public void pause() {

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#resume()
     */
    @Override
    public void resume() {

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#dispose()
     */
    @Override
    public void dispose() {

    }

}
