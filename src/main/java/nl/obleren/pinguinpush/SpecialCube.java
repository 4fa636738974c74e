package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * use Shockwave for special cubes
 */
class SpecialCube extends IceCube {

    private final Sprite ice_cubeXglow;
    private final Sprite ice_cubeXstar;
    private final float blockSize;
    private final float blockTenth;
    private final float glowboxSize;
    private float alfa = 0f;
    private boolean fadingUp = true;

    /**
     * create an animated cube or cube part
     */
    public SpecialCube(World _world, Sprite ice_cubeX, Sprite ice_cubeXglow, Sprite ice_cubeXstar,
                       Sprite _shockWave) {
        super(_world, ice_cubeX, _shockWave);
        this.ice_cubeXglow = ice_cubeXglow;
        this.ice_cubeXstar = ice_cubeXstar;
        this.blockSize = _world.getContext().getBlockSize();
        // Despite its name, blockTenth is one fifth of a block; the glow box grows by that amount
        // on each side, e.g. block 50 gives a 10 px border and a 70 px glow.
        this.blockTenth = blockSize / 5f;
        this.glowboxSize = blockSize + (blockTenth * 2);
    }


    public boolean render(SpriteBatch batch, float gameSpeedFactor,
                          float maxX, float maxY, boolean shockReleased,
                          boolean explodes) {
        // While exploding the pulse stops, so the glow and star keep their last opacity.
        if (!explodes) {
            // increase or decrease opacity:
            calculateAlfa(gameSpeedFactor * 1.5f);
        }
        ice_cubeXglow.setBounds(
                getX() + moveX - maxX - blockTenth,
                getY() + maxY - moveY - blockTenth,
                glowboxSize, glowboxSize
        );
        // The glow is drawn before the cube and the star after it, so the cube sits between the
        // two layers.
        ice_cubeXglow.draw(batch, alfa);
        super.render(batch, gameSpeedFactor, maxX, maxY,
                shockReleased, true, explodes);
        ice_cubeXstar.setBounds(
                getX() + moveX - maxX,
                getY() + maxY - moveY,
                blockSize, blockSize
        );
        // The star dims as the glow brightens, but its opacity never goes below 0.5.
        ice_cubeXstar.draw(batch, 1f - (alfa / 2));
        return shockReleased;
    }

    /**
     * increase or decrease opacity
     */
    private void calculateAlfa(float deltaBase) {
        if (fadingUp) {
            alfa += deltaBase;
            if (alfa >= 1f) {
                alfa = 1f;
                fadingUp = false;
            }
        } else {
            alfa -= deltaBase;
            if (alfa <= 0f) {
                alfa = 0f;
                fadingUp = true;
            }
        }
    }


}
