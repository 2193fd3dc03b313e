/*
 * Actor that cannot be attacked, plays one animation per action and, on action 100, walks to a
 * destination. tick fires summon events from the current animation frame and then drives movement.
 * updateAction picks the animation from a fixed per-action table. Facing is kept in params[16]
 * when params is long enough and otherwise read from flag 1, and render mirrors the sprite from
 * the same source. moveToTarget takes one step per call, snaps past overshoots and turns to
 * destDir when done.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster2 extends Actor4
{
       /**
        * Last chosen step direction: 0 or 1 along x, 2 or 3 along y.
        */
       private byte direction;
       private static short[][] actionAnimations;

       /**
        * When flag 1 is set, 0 is stored in params[16], and render flips for 0, so both paths flip
        * exactly when flag 1 was set at init.
        */
       public final void init() {
           this.stats = new short[14];
           this.stats[1] = (short)this.getSpeed();
           if (this.params.length > 16) {
               if (this.hasFlag(1)) {
                   this.params[16] = 0;
                   return;
               }
               this.params[16] = 1;
           }
       }

       public final boolean tick() {
           if (this.hasAnimation()) {
               if (this.getSpeedOverride() != 0) {
                   this.stats[1] = (short)this.getSpeedOverride();
               }
               // Frame event type 7 spawns a summon.
               if (GameState.spriteSets[this.params[6]].getEventType(this.params[7], this.frameInfo[0]) == 7 && this.frameInfo[1] == 0) {
                   // Event param 1 is four bits, so the summon table index runs from 32 to 47; the
                   // spawn happens only while frameInfo[1] is 0.
                   final int summonOffset = GameState.spriteSets[this.params[6]].getEventParam1(this.params[7], this.frameInfo[0]);
                   Summon.spawnFromTable((short)(32 + summonOffset), this);
               }
           }
           // A paused monster still fires frame events but does not move. tick returns false on
           // every path.
           if (this.isPaused()) {
               return false;
           }
           switch (this.params[3]) {
               case 100: {
                   this.moveToTarget();
                   break;
               }
           }
           return false;
       }

       public final void updateAction() {
           // Action 100 reuses action 1's animation. Any other action indexes the table directly,
           // so it must be 0 to 14.
           switch (this.params[3]) {
               case 100: {
                   super.setAnimation(Monster2.actionAnimations[1][0]);
                   break;
               }
               default: {
                   super.setAnimation(Monster2.actionAnimations[this.params[3]][0]);
                   break;
               }
           }
       }

       public final boolean receiveHit(final Actor4 other, final int power) {
           return false;
       }

       public final boolean canBeAttacked() {
           return false;
       }

       public final byte[][] getCollisionMask() {
           return null;
       }

       public final void render(final Graphics graphics, final int x, final int y) {
           final SpriteSet sprites;
           // Nothing is drawn without a sprite set.
           if ((sprites = this.getSpriteSet()) == null) {
               return;
           }
           boolean flip;
           if (this.params.length > 16) {
               flip = (this.params[16] == 0);
           }
           else {
               flip = this.hasFlag(1);
           }
           sprites.renderFrame(graphics, this.params[7], this.frameInfo[0], x, y, flip, false);
           // The status display sits 50 pixels above the anchor unless flag 8192 is set.
           if (!this.hasFlag(8192)) {
               this.drawStatus(graphics, x, y - 50);
           }
       }

       // Moves towards the target; after four blocked moves or on arrival it returns to its home direction.
       public final void moveToTarget() {
           this.direction = 1;
           // X is settled before Y: at (20, 5) heading for (30, 9), direction is 1 until x reaches
           // 30, then 3. When already on the target it stays 1.
           if (this.params[8] < this.destX) {
               this.direction = 1;
           }
           else if (this.params[8] > this.destX) {
               this.direction = 0;
           }
           else if (this.params[9] < this.destY) {
               this.direction = 3;
           }
           else if (this.params[9] > this.destY) {
               this.direction = 2;
           }
           if (this.direction != this.params[15]) {
               this.setDirection(this.direction);
           }
           this.nextFacing = this.facingOf(this.direction);
           this.applyFacing();
           // Speed is forced to 8 for every step, overriding the value from init and the override
           // applied in tick.
           this.stats[1] = 8;
           // Each failed move counts toward the four blocked moves that end the walk.
           if (!this.move(this.params[15], 0, 0)) {
               ++this.blockedTicks;
           }
           // If lastX or lastY lies past the destination along the current direction, that
           // coordinate is snapped to the destination.
           switch (this.params[15]) {
               case 0: {
                   if (this.lastX < this.destX) {
                       this.params[8] = this.destX;
                   }
                   break;
               }
               case 1: {
                   if (this.lastX > this.destX) {
                       this.params[8] = this.destX;
                   }
                   break;
               }
               case 2: {
                   if (this.lastY < this.destY) {
                       this.params[9] = this.destY;
                   }
                   break;
               }
               case 3: {
                   if (this.lastY > this.destY) {
                       this.params[9] = this.destY;
                   }
                   break;
               }
           }
           // The walk continues until four blocked moves or exact arrival on both axes.
           if (this.blockedTicks < 4 && (this.params[8] != this.destX || this.params[9] != this.destY)) {
               return;
           }
           this.setState((short)0);
           this.setDirection(this.destDir);
           this.nextFacing = this.facingOf(this.destDir);
           this.applyFacing();
           // Flag 2048 marks a held lock. It is released exactly once on finishing, together with
           // movingCount.
           if (this.hasFlag(2048)) {
               this.clearFlag(2048);
               --this.movingCount;
           }
       }

       static {
           // Row index is the action and the value its animation: action 2 plays 0, and actions 9
           // to 14 play 10 to 15.
           Monster2.actionAnimations = new short[][] { { 0 }, { 1 }, { 0 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 10 }, { 11 }, { 12 }, { 13 }, { 14 }, { 15 } };
       }

       public Monster2() {
           this.direction = 0;
       }
}
