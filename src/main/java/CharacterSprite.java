/*
 * Keeps one animated character on a map of 32-pixel tiles, together with its stats and the strings
 * drawn for them. Callers fill it through configure and setStats. The setters keep each number and
 * its text twin in step. setPositionAndState picks a frame sequence from a pose code, and
 * paintIfVisible turns the tile position into screen pixels and draws only when the sprite may be
 * on screen. Static helpers map type ids 1 to 6 to class names and image resources, and location
 * ids 1 to 5 to names.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CharacterSprite extends Sprite {

    public int type;
    public String label;
    public String typeName;
    public String healthText;
    /**
     * Shown through healthText; setCurrentValue keeps it at or below maxValue.
     */
    public int currentValue;
    public String amountText;
    public int amount;
    public String levelText;
    public String levelLabel;
    public String attackText;
    public int maxValue;
    public String defenseText;
    public int armor;
    public int speed;
    public int level;
    public int attack;
    public int defense;
    /**
     * Derived from the turn timer in setStats.
     */
    public int movesLeft;
    public int twilightLevel;
    public boolean isTarget;
    public int initiative;
    public boolean isOwner;
    public String owner;
    public int duration;
    public int frameState;
    /**
     * False only for types 2 and 5, as set by setType.
     */
    public boolean canAct;
    /**
     * Last screen position computed by paintIfVisible, written even when the sprite is off screen
     * and not drawn.
     */
    private final int[] screenPos;
    /**
     * Tile column and row; paintIfVisible multiplies each by 32 to get pixels.
     */
    public final int[] gridPos;
    public String note;
    public int amulets;
    public int shields;
    public String statusLine = "";
    public int zone;
    /**
     * Last pose code given to setPositionAndState. It starts at 64, so a first call with 64 keeps
     * the frame sequence chosen in the constructor, while 68 or 96 still switch.
     */
    private int pose;

    public CharacterSprite(int type, boolean big) {
        // Frames are 32 by 32 pixels. The type argument only chooses the image; the type field
        // below stays 0 until setType runs.
        super(createImage(type, big), 32, 32);
        this.type = 0;
        this.label = "";
        this.typeName = "";
        this.healthText = "0";
        this.currentValue = 0;
        this.maxValue = 0;
        this.amountText = "0";
        this.amount = 0;
        this.movesLeft = 0;
        this.levelText = "0";
        this.levelLabel = "";
        this.attackText = "0";
        this.initiative = 0;
        this.attack = 0;
        this.defenseText = "0";
        this.defense = 0;
        this.duration = 0;
        this.owner = "";
        this.note = "";
        this.screenPos = new int[]{0, 0};
        this.gridPos = new int[]{0, 0};
        this.pose = 64;
        // The reference pixel is the middle of a 32-pixel frame, and placing it at (16,16) puts
        // the frame's top-left corner at the origin.
        this.defineReferencePixel(16, 16);
        this.setRefPixelPosition(16, 16);
        this.setTransform(0);
        // Small sprites start on the same frame sequence that pose 126 selects; big ones keep the
        // default sequence over all frames.
        if (!big) {
            this.setFrameSequence(Tables.indexZero);
        }

    }

    public final void setGridPosition(int x, int y) {
        this.gridPos[0] = x;
        this.gridPos[1] = y;
    }

    /**
     * Moves the sprite to a fixed tile for pose codes 1 to 5, with codes 3 and 5 sharing tile
     * (7,4); any other code leaves the position alone. The stored pose and the frame sequence are
     * not touched.
     */
    public final void setPose(int pose) {
        switch (pose) {
            case 1:
                this.setGridPosition(2, 11);
                break;
            case 2:
                this.setGridPosition(7, 5);
                break;
            case 3:
                this.setGridPosition(7, 4);
                break;
            case 4:
                this.setGridPosition(11, 3);
                break;
            case 5:
                this.setGridPosition(7, 4);
                break;
            default:
                break;
        }

    }

    /**
     * Example: tile (3,2) with offset (40,10) gives pixels (56,54). The sprite is drawn only when
     * x lies from minus its width up to maxX and y from minus its height up to maxY; otherwise the
     * position is recorded but nothing is painted.
     */
    public final void paintIfVisible(Graphics g, int maxX, int maxY, int offsetX, int offsetY) {
        int px = this.gridPos[0] * 32 - offsetX;
        int py = this.gridPos[1] * 32 - offsetY;
        this.screenPos[0] = px;
        this.screenPos[1] = py;
        if (px >= -this.getWidth() && px <= maxX && py >= -this.getHeight() && py <= maxY) {
            this.setPosition(px, py);
            this.paint(g);
        }

    }

    /**
     * Clamps only from above: with maxValue 50, a value of 70 is stored as 50 and shown as "50",
     * while negative values pass through unchanged.
     */
    public final void setCurrentValue(int value) {
        if (value > this.maxValue) {
            value = this.maxValue;
        }

        this.healthText = Integer.toString(value);
        this.currentValue = value;
    }

    /**
     * The position is set on every call, but the frame sequence changes only when the pose code
     * differs from the stored one, since setFrameSequence restarts at the first frame; calling
     * this each tick with the same pose lets the animation keep running.
     */
    public final void setPositionAndState(int pose, int x, int y) {
        this.setPosition(x, y);
        if (pose != this.pose) {
            this.pose = pose;
            // Codes are grouped by facing: 2, 6 and 34 use the up frames, 4 the left, 32 the
            // right, and 64, 68 and 96 the down frames; 125 to 127 pick fixed sequences. An
            // unknown code is still stored, and the current sequence stays until a known code
            // arrives.
            switch (this.pose) {
                case 2:
                case 6:
                case 34:
                    this.setFrameSequence(Tables.walkUpFrames);
                    // Each branch also clears the transform, so no mirrored or rotated state
                    // carries over from an earlier pose.
                    this.setTransform(0);
                    break;
                case 4:
                    this.setFrameSequence(Tables.walkLeftFrames);
                    this.setTransform(0);
                    break;
                case 32:
                    this.setFrameSequence(Tables.walkRightFrames);
                    this.setTransform(0);
                    break;
                case 64:
                case 68:
                case 96:
                    this.setFrameSequence(Tables.walkDownFrames);
                    this.setTransform(0);
                    break;
                case 125:
                    this.setFrameSequence(Tables.indexNine);
                    this.setTransform(0);
                    break;
                case 126:
                    this.setFrameSequence(Tables.indexZero);
                    this.setTransform(0);
                    break;
                case 127:
                    this.setFrameSequence(Tables.indexOne);
                    this.setTransform(0);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The image is replaced only for heroType 1..6.
     */
    public final void configure(boolean big, int heroType, String name, int level, int value, int maxValue, int armor, int speed, String attackText, String defenseText, int twilightLevel, int duration) {
        if (heroType > 0 && heroType < 7) {
            this.setImage(createImage(heroType, big), 32, 32);
        }

        // Big sprites restart on the down-facing frames and show no level label; small ones get a
        // label built from a fixed prefix and the level.
        if (big) {
            this.setFrameSequence(Tables.walkDownFrames);
            this.setTransform(0);
            this.levelLabel = "";
        } else {
            this.levelLabel = "\u0423\u0440 " + level;
        }
        this.label = name;
        this.level = level;
        this.maxValue = maxValue;
        this.armor = armor;
        this.speed = speed;

        this.twilightLevel = twilightLevel;
        this.duration = duration;
        this.attackText = attackText;
        this.defenseText = defenseText;
        // For a heroType outside 1 to 6 the type is still stored, leaving typeName null and canAct
        // true.
        this.setType(heroType);
        // Runs last so the clamp uses the maxValue set above; for example, maxValue 40 with value
        // 55 stores 40.
        this.setCurrentValue(value);
    }

    public final void setType(int type) {
        this.type = type;
        this.typeName = getHeroClassName(this.type);
        // Only types 2 and 5 are barred from acting; any other value, including 0, gives true.
        this.canAct = type != 2 && type != 5;
    }

    /**
     * Initiative goes through setInitiative so its text updates too. The amount is stored as
     * given, without the clamp at zero that setAmount applies.
     */
    public final void setStats(int initiative, int attack, int blueSquares, int defense, int turnResource, int turnTimer, int amount) {
        this.setInitiative(initiative);
        this.attack = attack;
        this.defense = defense;
        this.amount = amount;
        // Integer division truncates toward zero: turnTimer 331 gives 7 - 3 = 4, anything from 292
        // to 310 gives 7, 371 gives 0, and larger timers go negative because nothing clamps the
        // result.
        this.movesLeft = 7 - (turnTimer - 301) / 10;
        this.amountText = String.valueOf(amount);
    }

    public final void setAmount(int amount) {
        // Negative amounts are stored and shown as 0.
        if (amount < 0) {
            amount = 0;
        }

        this.amount = amount;
        this.amountText = String.valueOf(amount);
    }

    public final void setInitiative(int initiative) {
        this.initiative = initiative;
        // The initiative's text is kept in levelText, not in a field of its own.
        this.levelText = String.valueOf(initiative);
    }

    public final void setOwner(String label, String ownerName) {
        this.owner = label;
        // Compares the sprite's own label, set by configure, with ownerName; the label argument
        // only goes into owner.
        this.isOwner = this.label.equals(ownerName);
    }

    /**
     * Role 0 and any unknown role return the same string.
     */
    public static String getRoleName(int role) {
        switch (role) {
            case 0:
                return "\u041d\u0435\u0442";
            case 1:
                return "\u0421\u0442\u0440\u0430\u0436";
            case 2:
                return "\u0414\u043e\u0437\u043e\u0440\u043d\u044b\u0439";
            case 3:
                return "\u041e\u0442\u0441\u0442\u0443\u043f\u043d\u0438\u043a";
            case 4:
                return "\u041c\u0430\u0441\u0442\u0435\u0440 \u043a\u043b\u0430\u043d\u0430";
            case 5:
                return "\u0418\u043d\u043a\u0432\u0438\u0437\u0438\u0442\u043e\u0440";
            default:
                return "\u041d\u0435\u0442";
        }
    }

    /**
     * Returns null for any type outside 1 to 6, and configure passes that null on to typeName
     * through setType.
     */
    public static String getHeroClassName(int type) {
        switch (type) {
            case 1:
                return "\u041c\u0430\u0433 \u0441\u0432\u0435\u0442\u0430";
            case 2:
                return "\u0412\u043e\u043b\u0448\u0435\u0431\u043d\u0438\u0446\u0430";
            case 3:
                return "\u0410\u043d\u0438\u043c\u0430\u0433";
            case 4:
                return "\u041c\u0430\u0433 \u0442\u044c\u043c\u044b";
            case 5:
                return "\u0412\u0435\u0434\u044c\u043c\u0430";
            case 6:
                return "\u0412\u0430\u043c\u043f\u0438\u0440";
            default:
                return null;
        }
    }

    /**
     * Returns null for ids outside 1 to 5.
     */
    public static String getLocationName(int id) {
        switch (id) {
            case 1:
                return "\u0412\u0414\u041d\u0425";
            case 2:
                return "\u041f\u0430\u0440\u043a";
            case 3:
                return "\u041c\u0413\u0423";
            case 4:
                return "\u0422\u0430\u0433\u0430\u043d\u043a\u0430";
            case 5:
                return "\u0423\u043b 1905 \u0433.";
            default:
                return null;
        }
    }

    /**
     * Big sprites load a hero sheet and small ones an enemy sheet, both chosen by type 1 to 6. An
     * unknown type yields null, and so does a load that throws, such as a missing resource, after
     * the error is reported through Util.printError.
     */
    private static Image createImage(int type, boolean big) {
        try {
            if (big) {
                switch (type) {

                    case 1:
                        return Image.createImage("/hero_wizard.png");

                    case 2:
                        return Image.createImage("/hero_fairy.png");

                    case 3:
                        return Image.createImage("/hero_animag.png");

                    case 4:
                        return Image.createImage("/hero_warlock.png");

                    case 5:
                        return Image.createImage("/hero_witch.png");

                    case 6:
                        return Image.createImage("/hero_vampire.png");
                }
            } else {
                String enemyImageName = getEnemyImageName(type);
                if (enemyImageName == null) {
                    return null;
                }
                return Image.createImage(enemyImageName);
            }
        } catch (Exception e) {
            Util.printError(e);
        }

        return null;
    }

    private static String getEnemyImageName(int type) {
        switch (type) {
            case 1:
                return "/enemy_wizard.png";
            case 2:
                return "/enemy_fairy.png";
            case 3:
                return "/enemy_animag.png";
            case 4:
                return "/enemy_warlock.png";
            case 5:
                return "/enemy_witch.png";
            case 6:
                return "/enemy_vampire.png";
            default:
                return null;
        }
    }

    /**
     * Uses the same type-to-resource mapping for spell images, returning null for other types or
     * when loading throws.
     */
    public static Image createSpellImage(int type) {
        try {
            switch (type) {
                case 1:
                    return Image.createImage("/spell_wizard.png");

                case 2:
                    return Image.createImage("/spell_fairy.png");

                case 3:
                    return Image.createImage("/spell_animag.png");

                case 4:
                    return Image.createImage("/spell_warlock.png");

                case 5:
                    return Image.createImage("/spell_witch.png");

                case 6:
                    return Image.createImage("/spell_vampire.png");

                default:
                    return null;
            }
        } catch (Exception e) {
            Util.printError(e);
            return null;
        }
    }
}
