import javax.microedition.lcdui.Graphics;

/**
 * Actor with no frames whose only state work sets display state data[7] by comparing game value 8
 * with data[15].
 */
public final class Actor2 extends Actor
{
    boolean active = false;

    public Actor2()
    {
    }

    public Actor2(boolean b)
    {
        active = b;
    }

    public final boolean isPaused()
    {
        return false;
    }

    public final byte[][] getFrames()
    {
        return null;
    }

    public final void updateState()
    {
        if(16 == Game.entityTypes[data[0]])
        {
            // 1 when equal, 2 when the game value is above data[15], otherwise 0.
            if (Game.gameValues[8] == data[15])
                data[7] = 1;
            else if (Game.gameValues[8] > data[15])
                data[7] = 2;
            else
                data[7] = 0;
        }
    }

    public final void onTick()
    {
    }

    public final void draw(Graphics jgraph, int render_x, int render_y)
    {
        // Type 12 actors are hidden in game modes 8 and 9.
        if( 12 == Game.entityTypes[ data[ 0 ] ] )
        {
            if( Game.gameMode == 8 || Game.gameMode == 9 )
                return;
        }

        Sprite sprite = getSprite();

        if( sprite == null)
            return;

        sprite.drawParts(jgraph, data[7], animFrames[0], render_x, render_y, hasFlag(1), false);

        if( !hasFlag( 8192 ) )
            drawOverhead(jgraph, render_x, render_y - 50);

        if( !hasFlag(8) && !hasFlag(4))
            drawOverlay();
    }

    public final boolean tick()
    {
        updateAnimation();
        return false;
    }

    public final void setLevel(short g1)
    {
    }

    public final void onHit()
    {
    }
}
