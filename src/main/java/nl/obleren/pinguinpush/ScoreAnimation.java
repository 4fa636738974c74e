/*
 * Draws a score number that floats up from a fixed point and fades out. render returns false once
 * the number has risen one block, so the caller can drop it.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

class ScoreAnimation {
    private final World  world;
    private final float x;
    private final float y;
    private final int score;
    
    private float scoreY = 0;
    private float scoreAlfa = 1;


    public ScoreAnimation(World world, float x, float y, int score) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.score = score;
    }

    public boolean render(SpriteBatch batch, float delta) {
        // Sets the alpha on the shared font and leaves it there; other text drawn with that font
        // must set its own colour.
        world.getContext().getGameAssets().getFont().setColor(new Color(1.0f, 1.0f, 1.0f, scoreAlfa));
        world.getContext().getGameAssets().getFont().draw(batch, "" + score, (x) - world.getCurrentScrollX(), (y) + world.getCurrentScrollY() + scoreY, world.getContext().getBlockSize(), Align.center, false);
        return calculateScoreScrollY(delta);
    }

    //  VERPLAATST DE SCORES EN BONUSSEN OMHOOG
    private boolean calculateScoreScrollY(float delta) {
        // Rises 50 pixels per second and fades in step, e.g. a block of 64 gives 1.28 seconds
        // before it ends.
        this.scoreAlfa = 1 - (scoreY += (delta * 50)) / world.getContext().getBlockSize();
        if (scoreY > world.getContext().getBlockSize()) {
            scoreY = 0;
            scoreAlfa = 1;
            return false;
        }
        return true;
    }
    
}
