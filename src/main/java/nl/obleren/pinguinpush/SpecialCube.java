package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * An ice cube with a pulsing glow and a star; lined up, special cubes complete the level.
 */
class SpecialCube extends IceCube {

    private final Sprite ice_cubeXglow;
    private final Sprite ice_cubeXstar;
    private final float blockSize;
    private final float blockFifth;
    private final float glowboxSize;
    private float alfa = 0f;
    private boolean fadingUp = true;

    /**
     * create an animated cube or cube part
     */
    public SpecialCube(World world, Sprite ice_cubeX, Sprite ice_cubeXglow, Sprite ice_cubeXstar,
                       Sprite shadowSprite) {
        super(world, ice_cubeX, shadowSprite);
        this.ice_cubeXglow = ice_cubeXglow;
        this.ice_cubeXstar = ice_cubeXstar;
        this.blockSize = world.getContext().getBlockSize();
        // The glow box grows by one fifth of a block on each side, e.g. block 50 gives a 10 px
        // border and a 70 px glow.
        this.blockFifth = blockSize / 5f;
        this.glowboxSize = blockSize + (blockFifth * 2);
    }


    public boolean render(SpriteBatch batch, float deltaTime,
                          float scrollX, float scrollY, boolean checkTouch,
                          boolean bRenderShadow) {
        // The pulse advances only in the front pass, so it steps once a frame; the shadow pass
        // draws the glow and star at their last opacity.
        if (!bRenderShadow) {
            // increase or decrease opacity:
            calculateAlfa(deltaTime * 1.5f);
        }
        ice_cubeXglow.setBounds(
                getX() + moveX - scrollX - blockFifth,
                getY() + scrollY - moveY - blockFifth,
                glowboxSize, glowboxSize
        );
        // The glow is drawn before the cube and the star after it, so the cube sits between the
        // two layers.
        ice_cubeXglow.draw(batch, alfa);
        super.render(batch, deltaTime, scrollX, scrollY,
                checkTouch, true, bRenderShadow);
        ice_cubeXstar.setBounds(
                getX() + moveX - scrollX,
                getY() + scrollY - moveY,
                blockSize, blockSize
        );
        // The star dims as the glow brightens, but its opacity never goes below 0.5.
        ice_cubeXstar.draw(batch, 1f - (alfa / 2));
        return checkTouch;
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
