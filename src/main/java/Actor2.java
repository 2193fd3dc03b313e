/*
 * Keeps a frame number in params[7] and draws that frame from its sprite set each render. The
 * actor is never attackable and has no collision mask, and a tick only advances the animation.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Actor with no frames whose only state work sets display state params[7] by comparing game value 8
 * with params[15].
 */
public final class Actor2 extends Actor4
{
    boolean active = false;

    public Actor2()
    {
    }

    public Actor2(boolean b)
    {
        active = b;
    }

    public final boolean canBeAttacked()
    {
        return false;
    }

    public final byte[][] getCollisionMask()
    {
        return null;
    }

    /**
     * Only entities of type 16 are updated. Example: with params[15] at 3 and game value 8 at 5,
     * the frame becomes 2.
     */
    public final void updateAction()
    {
        if(16 == GameState.entityTypes[params[0]])
        {
            // 1 when equal, 2 when the game value is above params[15], otherwise 0.
            if (GameState.flagValues[8] == params[15])
                params[7] = 1;
            else if (GameState.flagValues[8] > params[15])
                params[7] = 2;
            else
                params[7] = 0;
        }
    }

    public final void init()
    {
    }

    /**
     * Type 12 entities draw nothing in game modes 8 and 9. Otherwise the status is drawn 50 pixels
     * above y unless flag 8192 is set, and the overlay only when flags 8 and 4 are both clear.
     */
    public final void render(Graphics g, int x, int y)
    {
        if( 12 == GameState.entityTypes[ params[ 0 ] ] )
        {
            if( GameState.gameMode == 8 || GameState.gameMode == 9 )
                return;
        }

        SpriteSet sprite = getSpriteSet();

        if( sprite == null)
            return;

        sprite.drawFrame(g, params[7], frameInfo[0], x, y, hasFlag(1), false);

        if( !hasFlag( 8192 ) )
            drawStatus(g, x, y - 50);

        if( !hasFlag(8) && !hasFlag(4))
            drawOverlay();
    }

    public final boolean tick()
    {
        updateAnimation();
        return false;
    }

    public final void setDirection(short dir)
    {
    }

    public final void onHit()
    {
    }
}
