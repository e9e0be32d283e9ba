/*
 * Draws the battle HUD and plays its attack animations, one step per paint call. The constructor
 * centres the HUD on the screen, loads the backdrop and the shot, ball and splash sprites for both
 * fighters, and places the two characters, whose coordinates it then keeps. setFlags and
 * setBottomFlag light the action buttons, and launchShots arms the animations for one side. Each
 * paint draws the panel, then lets getActiveShot pick one running animation for animateShot to
 * advance until that animation clears its own flag. handleKey moves a three-way selection and
 * confirm acts on it, sending the chosen attack and defence as a command.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class BattleHud {
   /**
    * The ten public flags pick which cell of GameData.buttonSheet paint draws for each button;
    * setFlags and setBottomFlag write them, and confirm reads the left-side ones.
    */
   public boolean leftWeaponAttack = false;
   public boolean leftMagicAttack = false;
   public boolean leftWeaponDefence = false;
   public boolean leftMagicDefence = false;
   public boolean leftBottom = false;
   public boolean rightWeaponAttack = false;
   public boolean rightMagicAttack = false;
   public boolean rightWeaponDefence = false;
   public boolean rightMagicDefence = false;
   public boolean rightBottom = false;
   private Image background;
   /**
    * Index of the highlighted choice in the bottom row, kept in 0..2 by handleKey; it starts at 1,
    * the middle entry, which confirm treats as the fight command.
    */
   private int selectedIndex = 1;
   private int originX;
   private int originY;
   /**
    * Character coordinates read back once after placement in the constructor; leftPlayerY also
    * serves as the row for the enemy side's shots and splashes, so both sides fire along the same
    * line.
    */
   private final int rightPlayerX;
   private final int leftPlayerX;
   private final int leftPlayerY;
   /**
    * For types 3 and 6 no splash image is loaded, and launchShots points the splash field at the
    * ball or shot sprite instead, so after such a launch the two fields share one sprite.
    */
   private Sprite leftShot;
   private Sprite rightShot;
   private Sprite leftBall;
   private Sprite rightBall;
   private Sprite leftSplash;
   private Sprite rightSplash;
   /**
    * An animation runs while its flag is true; animateShot clears the flag once the sprite reaches
    * its limit or runs out of frames, and getActiveShot reads these flags to choose what plays.
    */
   private boolean leftShotActive = false;
   private boolean rightShotActive = false;
   private boolean leftBallActive = false;
   private boolean rightBallActive = false;
   private boolean leftSplashActive = false;
   private boolean rightSplashActive = false;
   private boolean leftSplashCross = false;
   private boolean rightSplashCross = false;
   /**
    * Count paints of the ball and frame-based splash against the length of their frame table.
    */
   private int leftBallFrame = 0;
   private int rightBallFrame = 0;
   private int leftSplashFrame = 0;
   private int rightSplashFrame = 0;
   /**
    * A left-side shot moves right and stops when x reaches its limit; a right-side one moves left
    * and stops when x falls to its limit or below.
    */
   private int leftShotX = 0;
   private int rightShotX = 0;
   private int leftShotLimit = 0;
   private int rightShotLimit = 0;
   /**
    * Used only by travelling splashes, the type 3 cross and type 6 cases, in the same way as the
    * shot coordinates.
    */
   private int leftSplashX = 0;
   private int rightSplashX = 0;
   private int leftSplashLimit = 0;
   private int rightSplashLimit = 0;
   /**
    * Code returned by getActiveShot at the previous paint, so paint can tell when one animation
    * hands over to the next.
    */
   private int lastState = 0;
   /**
    * firstColumn picks the attack flags and otherwise the defence flags; upperRow sets the magic
    * one and lowerRow the weapon one.
    */
   public final void setFlags(boolean enemySide, boolean firstColumn, boolean lowerRow, boolean upperRow) {
      // With enemySide true the right-hand flags change, otherwise the left-hand ones; both flags
      // of the chosen column are overwritten. For example setFlags(false, true, false, true) sets
      // leftMagicAttack and clears leftWeaponAttack.
      if(enemySide) {
         if(firstColumn) {
            this.rightMagicAttack = upperRow;
            this.rightWeaponAttack = lowerRow;
         } else {
            this.rightMagicDefence = upperRow;
            this.rightWeaponDefence = lowerRow;
         }
      } else if(firstColumn) {
         this.leftMagicAttack = upperRow;
         this.leftWeaponAttack = lowerRow;
      } else {
         this.leftMagicDefence = upperRow;
         this.leftWeaponDefence = lowerRow;
      }

   }

   public final void setBottomFlag(boolean value) {
      // When the player has no amount left the call is ignored and the flag keeps its previous
      // value.
      if(GameData.player.amount > 0) {
         this.leftBottom = value;
      }

   }


   public BattleHud(int width, int height) {
      NWGame.sleepAndCollect(200L);

      try {
         // Centres the HUD image: on a 240-pixel-wide screen with a 176-pixel image, originX is
         // 120 - 88 = 32. Every later draw position is an offset from this origin.
         this.originX = width / 2 - GameData.hudImage.getWidth() / 2;
         this.originY = height / 2 - GameData.hudImage.getHeight() / 2;
         // Only twilight levels 1 to 3 load a background.
         switch(GameData.player.twilightLevel) {
            case 1:
               this.background = Image.createImage("/hud_bg_device.png");
               break;
            case 2:
               this.background = Image.createImage("/hud_bg_wall.png");
               break;
            case 3:
               this.background = Image.createImage("/hud_bg_grass.png");
         }

         // The spell image is cut into 64x32 frames and the ball image into 16x16 frames; the ball
         // plays the sequence in Tables.ballFrames.
         this.leftShot = new Sprite(CharacterSprite.createSpellImage(GameData.player.type), 64, 32);
         this.leftBall = new Sprite(GameData.ballImage, 16, 16);
         this.leftBall.setFrameSequence(Tables.ballFrames);
         // Only types 1, 2, 4 and 5 get a splash sprite here, with 2 and 5 sharing the ice image;
         // other types leave leftSplash unset.
         switch(GameData.player.type) {
            case 1:
               this.leftSplash = new Sprite(Image.createImage("/spl_cross.png"));
               this.leftSplash.setFrameSequence(Tables.splashFrames);
               break;
            case 2:
               this.leftSplash = new Sprite(Image.createImage("/spl_ice.png"));
               this.leftSplash.setFrameSequence(Tables.splashFrames);
               break;
            case 3:
            default:
               break;
            case 4:
               this.leftSplash = new Sprite(Image.createImage("/spl_skull.png"));
               this.leftSplash.setFrameSequence(Tables.splashFrames);
               break;
            case 5:
               this.leftSplash = new Sprite(Image.createImage("/spl_ice.png"));
               this.leftSplash.setFrameSequence(Tables.splashFrames);
         }

         this.rightShot = new Sprite(CharacterSprite.createSpellImage(GameData.enemySprite.type), 64, 32);
         // Mirrored, so the enemy's shot faces the player.
         this.rightShot.setTransform(Sprite.TRANS_MIRROR);
         this.rightBall = new Sprite(GameData.ballImage, 16, 16);
         this.rightBall.setFrameSequence(Tables.ballFrames);
         // Same selection as for the player, driven by the enemy's type.
         switch(GameData.enemySprite.type) {
            case 1:
               this.rightSplash = new Sprite(Image.createImage("/spl_cross.png"));
               this.rightSplash.setFrameSequence(Tables.splashFrames);
               break;
            case 2:
               this.rightSplash = new Sprite(Image.createImage("/spl_ice.png"));
               this.rightSplash.setFrameSequence(Tables.splashFrames);
               break;
            case 3:
            default:
               break;
            case 4:
               this.rightSplash = new Sprite(Image.createImage("/spl_skull.png"));
               this.rightSplash.setFrameSequence(Tables.splashFrames);
               break;
            case 5:
               this.rightSplash = new Sprite(Image.createImage("/spl_ice.png"));
               this.rightSplash.setFrameSequence(Tables.splashFrames);
         }
      } catch (final Exception ex) {
         // A failed image load is reported and construction carries on, so sprites created after
         // the failing step stay unset.
         Util.printError(ex);
      }

      // Placement sits outside the try so it runs even after a load failure, and the final
      // position fields below must be assigned on every path. The enemy is placed 96 pixels to the
      // right of the player on the same row.
      GameData.player.setPositionAndState(125, this.originX + 8, this.originY + 38);
      GameData.enemySprite.setPositionAndState(127, this.originX + 104, this.originY + 38);
      this.rightPlayerX = GameData.enemySprite.getX();
      this.leftPlayerX = GameData.player.getX();
      this.leftPlayerY = GameData.player.getY();
   }

   /**
    * Arms one side's animations for the next paints, with enemy selecting the right-hand set. Each
    * call resets the ball frame count, the shot start and limit, and, when splash is true, the
    * splash position or path chosen by the caster's type.
    */
   public final void launchShots(boolean enemy, boolean ball, boolean shot, boolean splash) {
      if(enemy) {
         this.rightBallActive = ball;
         // The enemy's ball is drawn over the player, 16 pixels in from the player's corner, so it
         // marks the hit on the target.
         this.rightBall.setPosition(this.leftPlayerX + 16, this.leftPlayerY + 16);
         this.rightBallFrame = 0;
         this.rightShotActive = shot;
         // The enemy shot starts 32 pixels left of the enemy and travels left until it reaches the
         // player's x.
         this.rightShotX = this.rightPlayerX - 32;
         this.rightShotLimit = this.leftPlayerX;
         // Reset on each launch because a type 6 splash shares this sprite and sets transform 0 on
         // it.
         this.rightShot.setTransform(Sprite.TRANS_MIRROR);
         this.rightSplashActive = splash;
         if(this.rightSplashActive) {
            // Type 1 bursts at the caster's own spot, types 2, 4 and 5 at the target; the early
            // returns skip the type 3 and 6 setup.
            switch(GameData.enemySprite.type) {
               case 1:
                  this.rightSplash.setPosition(this.rightPlayerX, this.leftPlayerY);
                  this.rightSplashFrame = 0;
                  return;
               case 2:
               case 4:
               case 5:
                  this.rightSplash.setPosition(this.leftPlayerX, this.leftPlayerY);
                  this.rightSplashFrame = 0;
                  return;
               case 3:
                  // For type 3 the splash travels like the shot only when a shot was launched;
                  // with a ball it reuses the ball sprite over the target, otherwise it reuses the
                  // shot sprite along the shot's path.
                  this.rightSplashCross = this.rightShotActive;
                  if(this.rightBallActive) {
                     this.rightSplash = this.rightBall;
                     this.rightSplash.setPosition(this.leftPlayerX + 16, this.leftPlayerY + 16);
                     this.rightSplashFrame = 0;
                     return;
                  }

                  this.rightSplash = this.rightShot;
                  this.rightSplashX = this.rightPlayerX - 32;
                  this.rightSplashLimit = this.leftPlayerX;
                  break;
               case 6:
                  // Type 6 reuses the shot sprite unmirrored and sends it back from the player
                  // towards the enemy, the reverse of the enemy shot's path.
                  this.rightSplash = this.rightShot;
                  this.rightSplashX = this.leftPlayerX;
                  this.rightSplashLimit = this.rightPlayerX - 32;
                  this.rightSplash.setTransform(0);
            }
         }
      } else {
         this.leftBallActive = ball;
         this.leftBall.setPosition(this.rightPlayerX + 16, this.leftPlayerY + 16);
         this.leftBallFrame = 0;
         this.leftShotActive = shot;
         this.leftShotX = this.leftPlayerX;
         this.leftShotLimit = this.rightPlayerX - 32;
         this.leftShot.setTransform(0);
         this.leftSplashActive = splash;
         if(this.leftSplashActive) {
            // Each player splash spends one unit of amount at launch, before the type-specific
            // setup.
            GameData.player.setAmount(GameData.player.amount - 1);
            switch(GameData.player.type) {
               case 1:
                  this.leftSplash.setPosition(this.leftPlayerX, this.leftPlayerY);
                  this.leftSplashFrame = 0;
                  return;
               case 2:
               case 4:
               case 5:
                  this.leftSplash.setPosition(this.rightPlayerX, this.leftPlayerY);
                  this.leftSplashFrame = 0;
                  return;
               case 3:
                  this.leftSplashCross = this.leftShotActive;
                  if(this.leftBallActive) {
                     this.leftSplash = this.leftBall;
                     this.leftSplash.setPosition(this.rightPlayerX + 16, this.leftPlayerY + 16);
                     this.leftSplashFrame = 0;
                     return;
                  }

                  this.leftSplash = this.leftShot;
                  this.leftSplashX = this.leftPlayerX;
                  this.leftSplashLimit = this.rightPlayerX - 32;
                  break;
               case 6:
                  this.leftSplash = this.leftShot;
                  // For the player, type 6 mirrors the shot sprite and sends it from in front of
                  // the enemy back to the player.
                  this.leftSplashX = this.rightPlayerX - 32;
                  this.leftSplashLimit = this.leftPlayerX;
                  this.leftSplash.setTransform(Sprite.TRANS_MIRROR);
            }
         }
      }

   }

   /**
    * Animations play one at a time in this priority order. The returned code is the state value
    * that animateShot and paint use, and 0 means nothing is running.
    */
   public final int getActiveShot() {
      if(this.leftShotActive) {
         return 1;
      } else if(this.leftBallActive) {
         return 2;
      } else if(this.rightShotActive) {
         return 3;
      } else if(this.rightBallActive) {
         return 4;
      } else if(this.leftSplashActive) {
         return 5;
      } else {
         return this.rightSplashActive?6:0;
      }
   }

   /**
    * Advances only the animation whose code matches state, by one step: it paints the sprite,
    * moves to the next frame and then moves or counts. When the end is reached it clears the flag
    * and returns without painting, so the next paint's getActiveShot moves on to the next
    * animation.
    */
   private void animateShot(Graphics g, int state) {
      if(state > 0) {
         // Only a running animation triggers this delay, so idle paints are not slowed.
         NWGame.sleep(100L);
      }

      if(this.leftShotActive && state == 1) {
         // With the characters 96 pixels apart the limit is 64 pixels ahead, so the shot is drawn
         // at offsets 0, 7, ..., 63, ten steps, and the eleventh call ends it.
         if(this.leftShotX >= this.leftShotLimit) {
            this.leftShotActive = false;
            return;
         }

         this.leftShot.setPosition(this.leftShotX, this.leftPlayerY);
         this.leftShot.paint(g);
         this.leftShot.nextFrame();
         this.leftShotX += 7;
      }

      if(this.rightShotActive && state == 3) {
         if(this.rightShotX <= this.rightShotLimit) {
            this.rightShotActive = false;
            return;
         }

         this.rightShot.setPosition(this.rightShotX, this.leftPlayerY);
         this.rightShot.paint(g);
         this.rightShot.nextFrame();
         this.rightShotX -= 7;
      }

      if(this.leftBallActive && state == 2) {
         // One pass over Tables.ballFrames, the same table that was set as the frame sequence.
         if(this.leftBallFrame >= Tables.ballFrames.length) {
            this.leftBallActive = false;
            return;
         }

         this.leftBall.paint(g);
         this.leftBall.nextFrame();
         ++this.leftBallFrame;
      }

      if(this.rightBallActive && state == 4) {
         if(this.rightBallFrame >= Tables.ballFrames.length) {
            this.rightBallActive = false;
            return;
         }

         this.rightBall.paint(g);
         this.rightBall.nextFrame();
         ++this.rightBallFrame;
      }

      if(this.leftSplashActive && state == 5) {
         // A type 3 splash that follows a shot moves right 6 pixels a step, one less than the shot
         // itself, until it reaches its limit.
         if(GameData.player.type == 3 && this.leftSplashCross) {
            if(this.leftSplashX >= this.leftSplashLimit) {
               this.leftSplashActive = false;
               return;
            }

            this.leftSplash.setPosition(this.leftSplashX, this.leftPlayerY);
            this.leftSplash.paint(g);
            this.leftSplash.nextFrame();
            this.leftSplashX += 6;
         } else if(GameData.player.type == 6) {
            // Type 6 moves left 7 pixels a step from its start in front of the enemy down to the
            // player's x.
            if(this.leftSplashX <= this.leftSplashLimit) {
               this.leftSplashActive = false;
               return;
            }

            this.leftSplash.setPosition(this.leftSplashX, this.leftPlayerY);
            this.leftSplash.paint(g);
            this.leftSplash.nextFrame();
            this.leftSplashX -= 7;
         } else {
            // Other splashes stay in place and play one pass over Tables.splashFrames.
            if(this.leftSplashFrame >= Tables.splashFrames.length) {
               this.leftSplashActive = false;
               return;
            }

            this.leftSplash.paint(g);
            this.leftSplash.nextFrame();
            ++this.leftSplashFrame;
         }
      }

      // Mirror image of the player's splash logic: the cross moves left and type 6 moves right,
      // both 7 pixels a step.
      if(this.rightSplashActive && state == 6) {
         if(GameData.enemySprite.type == 3 && this.rightSplashCross) {
            if(this.rightSplashX <= this.rightSplashLimit) {
               this.rightSplashActive = false;
               return;
            }

            this.rightSplash.setPosition(this.rightSplashX, this.leftPlayerY);
            this.rightSplash.paint(g);
            this.rightSplash.nextFrame();
            this.rightSplashX -= 7;
         } else if(GameData.enemySprite.type == 6) {
            if(this.rightSplashX >= this.rightSplashLimit) {
               this.rightSplashActive = false;
               return;
            }

            this.rightSplash.setPosition(this.rightSplashX, this.leftPlayerY);
            this.rightSplash.paint(g);
            this.rightSplash.nextFrame();
            this.rightSplashX += 7;
         } else {
            if(this.rightSplashFrame >= Tables.splashFrames.length) {
               this.rightSplashActive = false;
               return;
            }

            this.rightSplash.paint(g);
            this.rightSplash.nextFrame();
            ++this.rightSplashFrame;
         }
      }

   }

   /**
    * Draws in layers: panel, names and health, selection marker, backdrop, button cells and
    * numbers, then the two characters, and last the running animation so it lies on top.
    */
   public final void paint(Graphics g) {
      TextRenderer text = TextRenderer.getInstance();
      g.drawImage(GameData.hudImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
      g.setColor(16711680);
      text.draw(g, GameData.player.label, this.originX + 5, this.originY + 0);
      text.draw(g, GameData.enemySprite.label, this.originX + 74, this.originY + 0);
      text.draw(g, GameData.player.healthText, this.originX + 5, this.originY + 11);
      text.draw(g, GameData.enemySprite.healthText, this.originX + 125, this.originY + 11);
      // Bars are 50 pixels at full value and scale by integer division; 30 of 120 gives 1500 / 120
      // = 12 pixels.
      g.fillRect(this.originX + 21, this.originY + 13, GameData.player.currentValue * 50 / GameData.player.maxValue, 5);
      g.fillRect(this.originX + 74, this.originY + 13, GameData.enemySprite.currentValue * 50 / GameData.enemySprite.maxValue, 5);
      // Only the highlighted one of the three choice images is drawn, at x offset 0, 47 or 97.
      switch(this.selectedIndex) {
         case 0:
            g.drawImage(GameData.selectionImages[0], this.originX + 0, this.originY + 89, Graphics.TOP | Graphics.LEFT);
            break;
         case 1:
            g.drawImage(GameData.selectionImages[1], this.originX + 47, this.originY + 89, Graphics.TOP | Graphics.LEFT);
            break;
         case 2:
            g.drawImage(GameData.selectionImages[2], this.originX + 97, this.originY + 89, Graphics.TOP | Graphics.LEFT);
      }

      g.drawImage(this.background, this.originX + 6, this.originY + 22, Graphics.TOP | Graphics.LEFT);
      // Each button is an 11x12 cell picked by column: a lit attack uses cell 0, a lit defence
      // cell 1, a lit bottom button cell 2, and any unlit button cell 4, which starts 44 pixels
      // in.
      g.drawRegion(GameData.buttonSheet, (this.leftMagicAttack?0:4) * 11, 0, 11, 12, 0, this.originX + 14, this.originY + 120, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(GameData.buttonSheet, (this.leftMagicDefence?1:4) * 11, 0, 11, 12, 0, this.originX + 31, this.originY + 120, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(GameData.buttonSheet, (this.leftWeaponAttack?0:4) * 11, 0, 11, 12, 0, this.originX + 14, this.originY + 134, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(GameData.buttonSheet, (this.leftWeaponDefence?1:4) * 11, 0, 11, 12, 0, this.originX + 31, this.originY + 134, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(GameData.buttonSheet, (this.leftBottom?2:4) * 11, 0, 11, 12, 0, this.originX + 31, this.originY + 148, Graphics.TOP | Graphics.LEFT);
      text.draw(g, GameData.player.attackText, this.originX + 49, this.originY + 121);
      text.draw(g, GameData.player.defenseText, this.originX + 49, this.originY + 135);
      text.draw(g, GameData.player.amountText, this.originX + 49, this.originY + 149);
      g.drawRegion(GameData.buttonSheet, (this.rightMagicAttack?0:4) * 11, 0, 11, 12, 0, this.originX + 102, this.originY + 120, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(GameData.buttonSheet, (this.rightMagicDefence?1:4) * 11, 0, 11, 12, 0, this.originX + 119, this.originY + 120, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(GameData.buttonSheet, (this.rightWeaponAttack?0:4) * 11, 0, 11, 12, 0, this.originX + 102, this.originY + 134, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(GameData.buttonSheet, (this.rightWeaponDefence?1:4) * 11, 0, 11, 12, 0, this.originX + 119, this.originY + 134, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(GameData.buttonSheet, (this.rightBottom?2:4) * 11, 0, 11, 12, 0, this.originX + 102, this.originY + 148, Graphics.TOP | Graphics.LEFT);
      // A movesLeft of n reads cell n - 1 of 12-pixel cells, so 3 reads from x 24; nothing is
      // shown when no moves or no amount remain.
      if(GameData.player.movesLeft > 0 && GameData.player.amount > 0) {
         g.drawRegion(GameData.digitSheet, (GameData.player.movesLeft - 1) * 12, 0, 12, 12, 0, this.originX + 66, this.originY + 149, Graphics.TOP | Graphics.LEFT);
      }

      text.draw(g, GameData.enemySprite.attackText, this.originX + 86, this.originY + 121);
      text.draw(g, GameData.enemySprite.defenseText, this.originX + 86, this.originY + 135);
      GameData.player.paint(g);
      GameData.enemySprite.paint(g);

      int state;
      // pause briefly when switching from one running animation to the next
      if((state = this.getActiveShot()) != this.lastState) {
         // The first animation after an idle spell starts at once; a switch between two running
         // animations, say 1 to 3, calls NWGame.sleep(500L) first. The code is stored even when it
         // drops to 0.
         if(this.lastState != 0) {
            NWGame.sleep(500L);
         }

         this.lastState = state;
      }

      // Runs on every paint, including state 0, where no branch matches and nothing is drawn.
      this.animateShot(g, state);
   }

   /**
    * Because the key bits are compared by equality, combined key bits do not move the selection.
    * Any nonzero state returns true, even at the clamp.
    */
   public final boolean handleKey(int keyState) {
      // A zero key state reports no change and leaves the selection alone.
      if(keyState == 0) {
         return false;
      } else {
         switch(keyState) {
            case GameCanvas.LEFT_PRESSED:
               --this.selectedIndex;
               break;
            case GameCanvas.RIGHT_PRESSED:
               ++this.selectedIndex;
         }

         // Clamps instead of wrapping: LEFT at index 0 leaves it at 0.
         if(this.selectedIndex > 2) {
            this.selectedIndex = 2;
         } else if(this.selectedIndex < 0) {
            this.selectedIndex = 0;
         }

         return true;
      }
   }

   public final void confirm() {
      GameScreen screen = GameScreen.getInstance();
      String command;
      // Index 0 and 2 only open a confirmation box, for giving up and for fleeing the fight; index
      // 1 sends the chosen move.
      switch(this.selectedIndex) {
         case 0:
            screen.messageBox.show("ОТКАЗАТЬСЯ ОТ БОЯ?", 8);
            return;
         case 1:
            // Sends nothing unless at least one attack and one defence are chosen.
            if((this.leftMagicAttack || this.leftWeaponAttack) && (this.leftMagicDefence || this.leftWeaponDefence)) {
               // Codes join in a fixed order; magic attack with weapon defence gives AMZO, and all
               // four give AMAOZMZO.
               command = "";
               if(this.leftMagicAttack) {
                  command = command + "AM";
               }

               if(this.leftWeaponAttack) {
                  command = command + "AO";
               }

               if(this.leftMagicDefence) {
                  command = command + "ZM";
               }

               if(this.leftWeaponDefence) {
                  command = command + "ZO";
               }

               // The bottom flag adds S as the second argument, otherwise null is passed; the
               // reply is marked pending after the send.
               GameActions.getInstance().sendCommand(command, this.leftBottom?"S":null);
               screen.setReplyPending(true);
            }
            break;
         case 2:
            screen.messageBox.show("СБЕЖАТЬ С ПОЛЯ БОЯ?", 9);
      }

   }
}
