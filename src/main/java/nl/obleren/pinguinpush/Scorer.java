/*
 * Holds one entry of a score list as strings and draws it as one row of text. setId also computes
 * the row layout from the screen width and the font, so it must be called before draw.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

class Scorer {
    
    private String name;
    private String score;
    private String level;
    private String stars;
    private String id;
    private boolean localPlayer = false;
    private float height;
    private float width;
    private float calcX;
    private int margin;
    /**
     * Stored only; draw prints scorerNr, not this rank.
     */
    private int rank;

    private PinguinPush context;
    
    public Scorer(PinguinPush context){
        this.context = context;
    }

    public void setId(String id) {
        this.id = id;
        // The margin is a sixtieth of the screen width by integer division, e.g. 1200 gives 20 and
        // a row width of 1160; each row is the font's cap height plus that margin tall.
        margin = context.getScreenWidth()/60;
        height =  context.getGameAssets().getFont().getCapHeight()+margin;
        width = context.getScreenWidth() - (2*margin);
        calcX = context.calcX(margin);
    }

    
    public void setName(String name){
        this.name = name;
    }
    
    public String getName(){
        return name;
    }

    public void setScore(String score){
        this.score = score;
    }
    public String getScore(){
        return score;
    }


    public void setLevel(String level){
        this.level = level;
    }
    public String getLevel(){
        return level;
    }

    public void setStars(String stars){
        this.stars = stars;
    }
    public String getStars(){
        return stars;
    }

    public String getId() {
        return id;
    }

    public void setLocalPlayer(boolean localPlayer){
        this.localPlayer = localPlayer;
    }

    public boolean isLocalPlayer(){
        return localPlayer;
    }

    /**
     * scorerNr is one-based; row 1 sits at the top margin. Rank, name and score share one line
     * box: the rank aligned left, the name centred and the score right.
     */
    public boolean draw(SpriteBatch batch, int scorerNr) {
        // Rows stack by scorerNr times the row height below the margin; calcY converts that to a
        // screen y.
        float calcY = context.calcY(margin+(scorerNr-1)*height,0);
        
        // The local player's row is yellow; the colour is set back to white afterwards so other
        // rows stay white.
        if (localPlayer) context.getGameAssets().getFont().setColor(Color.YELLOW);
        context.getGameAssets().getFont().draw(batch, ""+scorerNr, calcX, calcY, width, Align.left, false);
        context.getGameAssets().getFont().draw(batch, ""+name, calcX, calcY, width, Align.center, false);
        context.getGameAssets().getFont().draw(batch, ""+score, calcX, calcY, width, Align.right, false);
        context.getGameAssets().getFont().setColor(Color.WHITE);
        // Always returns false.
        return false;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
