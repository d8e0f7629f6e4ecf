/*
 * Models one car in a race: its stats, its driving each tick, its items and bumps, and its
 * drawing. The constructor turns three upgrade levels into speed, acceleration and weight. Human
 * levels come from save data. AI levels are base levels plus randomly bought upgrades. update()
 * ages the effect timers and, on some frames, takes an action from the keys or from chooseAiAction
 * and passes it to handleAction. It then resolves bumps with other racers, bends the heading away
 * from the track edges ahead, checks pickups and hazards, and moves the car, advancing segments
 * and recording laps. Racers change each other's timers, speed, nitro and shield through
 * GameCanvas.raceTrack.players, so this state is shared across every racer. paint() picks a sprite
 * size and steer frame and draws the car with its effect animations.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Racer extends GameObject implements Texts {
    // assets loaded
    public Animation[] sparks;
    // assets defined
    public Animation sprite;
    /**
     * The three shield layers share bank 32 and use anims 0, 1 and 2. paint draws the back layer
     * before the car and the other two after it.
     */
    public Animation shieldFx;
    public Animation shieldBackFx, shieldFrontFx;
    public Animation targetMarker;
    /**
     * Uses bank 52 for the human and 53 for AI, with the anim chosen by slot index.
     */
    public Animation shadow;
    // stats
    public int aiBias;
    /**
     * Speed units are such that speed / 1000 is the length of one movement step, before the
     * sin/cos factor shifted right by 16.
     */
    public int maxSpeed;
    /**
     * Braking subtracts this once per braking action and floors at 0, not at minSpeed.
     */
    public int brakeStep;
    /**
     * Acts as the floor for every slowdown except braking: effect decay, steering drag and wall
     * bumps.
     */
    public int minSpeed;
    /**
     * Steering drag applied by slowDown on each steering action.
     */
    public int coastDecel;
    public int bumpKeepPercent;
    public int accelRate;
    /**
     * Indexes the grip tables and picks the sprite bank group and skid action.
     */
    public int kind;
    public int colour;
    public int speed;
    /**
     * Set to -1 when an effect actually hits this racer and to 1 when the shield absorbs it. It is
     * paired with effect.
     */
    public int effectSign;
    /**
     * Counts down one per tick. Absorbed hits remove 75 or 100 at once, floored at 0.
     */
    public int shieldTime;
    /**
     * Counts down from 16 after another racer targets this one. The hit lands in update when it
     * reaches 0.
     */
    public int hitTime;
    /**
     * Gives the length of the slowdown applied when the pending hit lands. It is copied into
     * repairLeft.
     */
    public int repairTime;
    public int repairLeft;
    public int stunTime;
    /**
     * Ranges over 0..10000 and is clamped at each addition. A boost needs at least 2000.
     */
    public int nitro;
    /**
     * Holds the item used next, or -1. useItem moves itemSlot1 into this slot afterwards.
     */
    public int itemSlot0;
    public int itemSlot1;
    /**
     * Holds the working angle during update. It starts each tick from angle and is written back to
     * angle once steering, bumps and edge clamping are done.
     */
    public int heading;
    /**
     * Gives this racer's position in GameCanvas.raceTrack.players, and is used to skip itself in
     * racer loops.
     */
    public int index;
    public Animation trail;
    public Animation skid;
    public Animation bubble;
    public Animation smoke;
    /**
     * These pairs are scratch 2D points in (x, -z) for the edge tests in update. axisA is the
     * current position. probeA and probeB are the position one step ahead. Corners A are the left
     * edges and corners B the right edges of the next three segments.
     */
    public final LongPair axisA;
    public final LongPair cornerA1;
    public final LongPair cornerA2;
    public final LongPair cornerA3;
    public final LongPair cornerB2;
    public final LongPair cornerB3;
    public final LongPair cornerB1;
    public final LongPair probeA;
    public final LongPair probeB;
    /**
     * Gives the third segment ahead, kept by setLanes with nextLane and laneNext2.
     */
    public int laneNext3;

    /**
     * slot is the index in players, a startFlag of -1 marks the human, and upgradePoints is the
     * budget the AI spends on upgrades. GameCanvas.raceTrack.players must already exist with its
     * final length, since its length is read here.
     */
    public Racer(int slot, int startFlag, int upgradePoints) {
        super(0x66, 0x64);
        this.axisA = new LongPair();
        this.probeA = new LongPair();
        this.probeB = new LongPair();
        this.cornerA1 = new LongPair();
        this.cornerA2 = new LongPair();
        this.cornerA3 = new LongPair();
        this.cornerB1 = new LongPair();
        this.cornerB2 = new LongPair();
        this.cornerB3 = new LongPair();
        this.index = slot;
        // Lower slots start further along the segment list. Example: with 6 players, slot 0 calls
        // setLanes(6) and gets laneIndex 5, while slot 5 gets laneIndex 0.
        this.setLanes(GameCanvas.raceTrack.players.length - this.index);
        this.startFlag = startFlag;
        this.isHuman = startFlag == -1;
        //if human player
        if (this.isHuman) {
            // The human always uses the car in entry 0 and the upgrade levels saved for the
            // current progressLevel.
            this.kind = GameCanvas.raceTrack.carRow[0];
            this.colour = GameCanvas.raceTrack.carColumn[0];
            this.gridCol = SaveData.upgradeLevels[SaveData.progressLevel][0];
            this.gridRow = SaveData.upgradeLevels[SaveData.progressLevel][1];
            this.gridDepth = SaveData.upgradeLevels[SaveData.progressLevel][2];
        } else {
            // AI racers start from the base levels of their car and then buy upgrades with
            // upgradePoints.
            this.kind = GameCanvas.raceTrack.carRow[slot];
            this.colour = GameCanvas.raceTrack.carColumn[slot];
            int carIndex = GameCanvas.raceTrack.carIndex[slot];
            this.gridCol = Texts.baseUpgradeLevels[carIndex][0];
            this.gridRow = Texts.baseUpgradeLevels[carIndex][1];
            this.gridDepth = Texts.baseUpgradeLevels[carIndex][2];
            boolean[] canUpgrade = new boolean[3];
            int points = upgradePoints;

            int count;
            // Each pass marks every stat that is below its maximum and affordable, picks one of
            // them at random, pays for it and raises it. The loop ends when no stat can be bought.
            // The price of a stat depends on how many levels were already bought for it. Example:
            // if upgradePrices began 100, 150 and 260 points were given, a first level of any stat
            // costs 100, and a second level of that same stat costs 150, leaving 10.
            while (true) {
                canUpgrade[0] = false;
                canUpgrade[1] = false;
                canUpgrade[2] = false;
                count = 0;
                if (this.gridCol < Texts.maxUpgradeLevels[carIndex][0] && points >= Texts.upgradePrices[this.gridCol - Texts.baseUpgradeLevels[carIndex][0]]) {
                    canUpgrade[0] = true;
                    ++count;
                }

                if (this.gridRow < Texts.maxUpgradeLevels[carIndex][1] && points >= Texts.upgradePrices[this.gridRow - Texts.baseUpgradeLevels[carIndex][1]]) {
                    canUpgrade[1] = true;
                    ++count;
                }

                if (this.gridDepth < Texts.maxUpgradeLevels[carIndex][2] && points >= Texts.upgradePrices[this.gridDepth - Texts.baseUpgradeLevels[carIndex][2]]) {
                    canUpgrade[2] = true;
                    ++count;
                }

                if (count == 0) {
                    break;
                }

                // randomInt(count) picks an ordinal among the eligible stats, and the loop below
                // turns it into a stat number. Example: eligible {false, true, true} with ordinal
                // 1 skips stat 0, counts stat 1 as ordinal 0, and matches stat 2, so count becomes
                // 2.
                count = GameUtil.randomInt(count);
                int seen = 0;

                for (int stat = 0; stat < 3; ++stat) {
                    if (canUpgrade[stat]) {
                        if (seen == count) {
                            count = stat;
                            break;
                        }

                        ++seen;
                    }
                }

                // count now holds the stat index. The price is read before the level is raised, so
                // it matches the level being bought.
                switch (count) {
                    case 0:
                        points -= Texts.upgradePrices[this.gridCol - Texts.baseUpgradeLevels[carIndex][0]];
                        ++this.gridCol;
                        break;
                    case 1:
                        points -= Texts.upgradePrices[this.gridRow - Texts.baseUpgradeLevels[carIndex][1]];
                        ++this.gridRow;
                        break;
                    case 2:
                        points -= Texts.upgradePrices[this.gridDepth - Texts.baseUpgradeLevels[carIndex][2]];
                        ++this.gridDepth;
                }
            }

            /// distribute points randomly to upgrades
        }

        // Example: gridCol 2 gives maxSpeed 212000, minSpeed 212000 >> 3 = 26500 and brakeStep
        // 14133.
        this.maxSpeed = (200 + this.gridCol * 6) * 1000;
        // Example: gridRow 1 gives 1800. speedUp adds this to speed each action tick.
        this.accelRate = (12 + this.gridRow * 6) * 100;
        // Example: gridDepth 3 gives weight 32. bumpKeepPercent is then 58, so a wall bump keeps 58% of
        // speed.
        this.weight = 20 + this.gridDepth * 4;
        // 50 aims the AI at the middle of the track.
        this.aiBias = 50;
        this.aiMode = 0;
        // Example: maxSpeed 200000 gives a floor of 25000 and a brakeStep of 13333.
        this.minSpeed = this.maxSpeed >> 3;
        this.brakeStep = this.maxSpeed / 15;
        this.bumpKeepPercent = 50 + this.weight / 4;
        this.coastDecel = 1500;
        // Starting nitro is just above the 2000 a boost requires.
        this.nitro = 2500;
        this.speed = 0;
        this.lapIndex = 0;
        this.finished = false;
        this.rank = 0;
        this.hitLeft = false;
        this.hitRight = false;
        // Sprite banks are grouped per kind, with carSpriteSizes.length entries for each kind.
        this.sprite = new Animation(GameCanvas.gameBank, 0 + this.kind * Texts.carSpriteSizes.length, false);
        this.sprite.setPalette(this.colour, false);
        this.sprite.setAnim(0, false);
        // Each layer is a separate Animation on the same bank so each can keep its own anim and
        // frame.
        this.shieldFx = new Animation(GameCanvas.gameBank, 32, false);
        this.shieldFrontFx = new Animation(GameCanvas.gameBank, 32, false);
        this.shieldFrontFx.setAnim(2, false);
        this.shieldBackFx = new Animation(GameCanvas.gameBank, 32, false);
        this.shieldBackFx.setAnim(1, false);
        this.shieldFx.setAnim(0, false);
        this.targetMarker = new Animation(GameCanvas.gameBank, 51, false);
        this.targetMarker.setAnim(0, false);
        this.sparks = new Animation[10];
        // The shadow frame is picked per slot, so each racer's shadow can differ.
        this.shadow = new Animation(GameCanvas.gameBank, this.isHuman ? 52 : 53, false);
        this.shadow.setAnim(this.index, false);
        // -1 marks an empty item slot throughout the class.
        this.itemSlot0 = -1;
        this.itemSlot1 = -1;
        this.boostTime = 0;
        this.steerTime = 0;
        this.shieldTime = 0;
        this.spinTime = 0;
        this.oilTime = 0;
        this.hitTime = 0;
        this.repairTime = 0;
        this.repairLeft = 0;
        this.stunTime = 0;
        this.targetIndex = -1;
        // The human racer starts shielded when a shield was spent for this race.
        if (this.isHuman && GameCanvas.shieldActive) {
            this.shieldTime = 150;
        }

        // -1 means no effect is pending, and bumpTarget -1 means no racer is recorded.
        this.effect = -1;
        this.effectSign = -1;
        this.bumpTarget = -1;
        this.lapStartTime = 0;
        // One entry per lap of the current event, indexed by lapIndex.
        this.lapTimes = new int[Texts.lapCounts[SaveData.progressTime]];

        for (int i = 0; i < this.lapTimes.length; ++i) {
            this.lapTimes[i] = 0;
        }

        this.bestTime = 0;
    }

    /**
     * lanePlusOne is one more than the wanted laneIndex and wraps around segmentCount. Example:
     * with 100 segments, 0 gives (-1 % 100) = -1, so laneIndex 99, and 99 gives laneIndex 98 with
     * nextLane 99, laneNext2 0 and laneNext3 1.
     */
    public void setLanes(int lanePlusOne) {
        if (lanePlusOne - 1 >= 0) {
            this.laneIndex = (lanePlusOne - 1) % GameCanvas.raceTrack.segmentCount;
        } else {
            // Java's % keeps the sign of the left side, so a negative remainder is shifted up by
            // segmentCount.
            this.laneIndex = GameCanvas.raceTrack.segmentCount + (lanePlusOne - 1) % GameCanvas.raceTrack.segmentCount;
        }
        this.nextLane = (this.laneIndex + 1) % GameCanvas.raceTrack.segmentCount;
        this.laneNext2 = (this.nextLane + 1) % GameCanvas.raceTrack.segmentCount;
        this.laneNext3 = (this.nextLane + 2) % GameCanvas.raceTrack.segmentCount;
    }


    /**
     * While sliding, spinning, oiled, stunned or under repair, input is ignored and that effect is
     * handled in that order of priority. Sliding only sets the sprite. The other effects shave
     * speed by 1/32 or 1/16 per action tick, floored at minSpeed. Example: a spin at speed 200000
     * drops it by 6250 to 193750.
     */
    public void handleAction(int action) {
        if (this.sliding) {
            this.sprite.changeAction(22);
        } else if (this.spinTime > 0) {
            this.sprite.changeAction(22);
            this.speed -= this.speed >> 5;
            if (this.speed < this.minSpeed) {
                this.speed = this.minSpeed;
            }
        } else if (this.oilTime > 0) {
            this.sprite.changeAction(21);
            this.speed -= this.speed >> 5;
            if (this.speed < this.minSpeed) {
                this.speed = this.minSpeed;
            }
        } else if (this.stunTime > 0) {
            this.sprite.changeAction(22);
            this.speed -= this.speed >> 4;
            if (this.speed < this.minSpeed) {
                this.speed = this.minSpeed;
            }
        } else if (this.repairLeft > 0) {
            this.speed -= this.speed >> 4;
            if (this.speed < this.minSpeed) {
                this.speed = this.minSpeed;
            }
        } else {
            // Codes: 1 boost, 2 brake, 3 steer left, 4 steer right, 5 use item, 6 swap items. Any
            // other code, including 0 (no input), accelerates.
            switch (action) {
                case 1:
                    this.boost();
                    break;
                case 2:
                    // Action 2 ends any active boost, restoring the saved limits, and then cuts
                    // speed by brakeStep, not going below 0.
                    if (this.boostTime > 0) {
                        this.boostTime = 0;
                        this.maxSpeed = this.savedMaxSpeed;
                        this.accelRate = this.savedAccelRate;
                    }

                    // steerTime 1 makes paint show the braking frame until update counts it down.
                    this.steerTime = 1;
                    this.speed -= this.brakeStep;
                    if (this.speed < 0) {
                        this.speed = 0;
                    }
                    break;
                case 3:
                    this.steerLeft();
                    break;
                case 4:
                    this.steerRight();
                    break;
                case 5:
                    // Uses an item only when one is held, so useItem never sees itemSlot0 as -1.
                    if (this.itemSlot0 >= 0) {
                        this.useItem();
                    }
                    break;
                case 6:
                    // Swaps only when a second item exists, so the held item never swaps into an
                    // empty slot.
                    if (this.itemSlot1 >= 0) {
                        this.swapItems();
                    }
                    break;
                default:
                    this.speedUp();
            }
        }

    }

    /**
     * Checks the objects stored in one track segment against this racer's forward box. Type 53
     * grants an item. Type 54 applies the oil effect unless a shield absorbs it. Objects with a
     * negative type or a nonzero cooldown are skipped.
     */
    public void collideWithCell(int cellIndex) {
        GameObject[] objects = GameCanvas.raceTrack.segments[cellIndex].getObjects();
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                if (objects[i].type >= 0) {
                    switch (objects[i].type) {
                        default:
                            break;
                        case 53:
                        case 54:
                            if (objects[i].cooldown == 0) {
                                // The offset to the object is rotated by -angle so posZ runs
                                // forward and posX sideways relative to the car.
                                this.tmpVector.copyFrom(objects[i].position.minus(this.position));
                                this.tmpVector.rotateY(-this.angle);
                                // The box reaches from two halfWidths behind to one movement step
                                // plus two halfWidths ahead, and spans under two halfDepths
                                // sideways. It also needs the same height, so a racer lifted while
                                // sliding passes over. Example: speed 212000 and halfWidth 10 give
                                // posZ from -20 up to below 232.
                                if (this.tmpVector.posZ >= -this.halfWidth * 2 && this.tmpVector.posZ < this.speed / 1000 + this.halfWidth * 2 && Math.abs(this.tmpVector.posX) < this.halfDepth * 2 && this.tmpVector.posY == 0L) {
                                    switch (objects[i].type) {
                                        case 53:
                                            // A cooldown of -100 makes the cooldown == 0 test skip
                                            // this box while it stays nonzero.
                                            objects[i].cooldown = -100;
                                            int item = -1;
                                            int roll = GameUtil.randomInt(1000);

                                            // Each rank has a row of rising thresholds, and the
                                            // first bin whose threshold is above the roll gives
                                            // the item. Example: a row {400, 700, 1000} with roll
                                            // 550 gives bin 1.
                                            for (int bin = 0; bin < GameCanvas.raceTrack.binCount; ++bin) {
                                                if (roll < GameCanvas.raceTrack.speedTable[this.rank][bin]) {
                                                    item = bin;
                                                    break;
                                                }
                                            }

                                            // If the roll is not below any threshold, a uniform
                                            // random bin is used instead.
                                            if (item == -1) {
                                                item = GameUtil.randomInt(GameCanvas.raceTrack.binCount);
                                            }

                                            // Fills the first empty slot. With both slots full the
                                            // item is dropped and item becomes -1, so no flash is
                                            // shown.
                                            if (this.itemSlot0 == -1) {
                                                this.itemSlot0 = item;
                                            } else if (this.itemSlot1 == -1) {
                                                this.itemSlot1 = item;
                                            } else {
                                                item = -1;
                                            }

                                            // The pickup smoke plays even when the item is
                                            // discarded.
                                            this.smoke = new Animation(GameCanvas.gameBank, 46, false);
                                            this.smoke.setAction(0);
                                            if (this.isHuman && item >= 0) {
                                                // The flash goes into the first free of the ten
                                                // slots. If all ten are busy no flash is added.
                                                for (int slot = 0; slot < this.sparks.length; ++slot) {
                                                    if (this.sparks[slot] == null) {
                                                        this.sparks[slot] = new Animation(GameCanvas.gameBank, 48, false);
                                                        this.sparks[slot].setAction(item);
                                                        break;
                                                    }
                                                }
                                            }
                                            break;
                                        case 54:
                                            // The racer's own fresh drop is ignored until update
                                            // clears ownedItem on leaving that segment.
                                            if (objects[i] != this.ownedItem) {
                                                // The hazard is removed whether or not the shield
                                                // absorbs it.
                                                objects[i].dispose();
                                                GameCanvas.raceTrack.segments[cellIndex].removeObject(objects[i]);
                                                this.effect = 2;
                                                if (this.shieldTime == 0) {
                                                    this.effectSign = -1;
                                                    // Heavier cars slide for less time. Example: weight
                                                    // 32 gives 98 / 5 + 8 = 27 ticks.
                                                    this.oilTime = (130 - this.weight) / 5 + 8;
                                                    if (this.boostTime > 0) {
                                                        this.boostTime = 0;
                                                        this.maxSpeed = this.savedMaxSpeed;
                                                        this.accelRate = this.savedAccelRate;
                                                    }

                                                    // Losing a fifth of nitro, like cancelling the
                                                    // boost, happens only when no shield absorbed the
                                                    // hit.
                                                    this.nitro = this.nitro * 4 / 5;
                                                    this.dust = new Animation(GameCanvas.gameBank, 28, false);
                                                    this.dust.setAction(0);
                                                } else {
                                                    this.effectSign = 1;
                                                    this.shieldTime -= 75;
                                                    if (this.shieldTime < 0) {
                                                        this.shieldTime = 0;
                                                    }
                                                }
                                            }
                                    }
                                }
                            }

                            break;
                    }
                }
            }

        }
    }

    public void swapItems() {
        int first = this.itemSlot0;
        this.itemSlot0 = this.itemSlot1;
        this.itemSlot1 = first;
    }

    /**
     * Applies the item in itemSlot0 and then moves itemSlot1 forward, leaving the second slot
     * empty. Items 0 to 4 drop a hazard, raise a shield, hit racers ranked ahead, mark a target,
     * and double nitro.
     */
    public void useItem() {
        Racer other;
        switch (this.itemSlot0) {
            case 0:
                // The drop is placed at the racer's position but stored in the nextLane segment.
                // ownerIndex and ownedItem let collideWithCell skip it while the racer is still in
                // that segment.
                GameObject dropped = new GameObject(101, 54);
                dropped.init(this.position, 25, 25, 150, 0);
                dropped.buildMeshes(Texts.hazardVertices, Texts.hazardFaces, Texts.hazardColors);
                dropped.parts[0].handler = dropped;
                dropped.loadSprite(GameCanvas.gameBank, 44);
                GameCanvas.raceTrack.segments[this.nextLane].addObject(dropped);
                this.ownerIndex = this.nextLane;
                this.ownedItem = dropped;
                break;
            case 1:
                // Refills the shield to 150 ticks, replacing any remaining time.
                this.shieldTime = 150;
                break;
            case 2:
                this.effect = 3;
                this.effectSign = -1;

                // Affects every racer whose rank value is lower than this racer's. This racer is
                // never included, since its rank is not lower than itself.
                for (int i = 0; i < GameCanvas.raceTrack.players.length; ++i) {
                    other = GameCanvas.raceTrack.players[i];
                    if (other.rank < this.rank) {
                        if (other.shieldTime == 0) {
                            other.sliding = true;
                            // The lift depends on the user's weight, not the victim's. Example:
                            // weight 32 gives 600000 - 128000 = 472000.
                            other.slideCounter = 600000 - 4000 * this.weight;
                            // Example: a victim of weight 24 is stunned for 96 / 5 + 5 = 24 ticks.
                            // stunTime does not count down while sliding.
                            other.stunTime = (120 - other.weight) / 5 + 5;
                            if (other.boostTime > 0) {
                                other.boostTime = 0;
                                other.maxSpeed = other.savedMaxSpeed;
                                other.accelRate = other.savedAccelRate;
                            }

                            other.nitro = other.nitro * 3 / 4;
                        } else {
                            other.shieldTime -= 100;
                            if (other.shieldTime < 0) {
                                other.shieldTime = 0;
                            }
                        }

                        // The trail animation starts even when a shield absorbed the hit.
                        other.trail = new Animation(GameCanvas.gameBank, 36, false);
                        other.trail.setAnim(0, false);
                    }
                }

                break;
            case 3:
                // targetIndex is set in update only while itemSlot0 is 3, so without a nearby
                // racer this item is spent with no effect.
                if (this.targetIndex >= 0) {
                    other = GameCanvas.raceTrack.players[this.targetIndex];
                    other.bumpTarget = this.index;
                    // The hit lands in the target's update after 16 ticks, and it can still be
                    // absorbed if the target has a shield by then.
                    other.hitTime = 16;
                    // Example: a target of weight 28 gets (102 / 3) + 10 = 44 ticks of repair
                    // slowdown.
                    other.repairTime = (130 - other.weight) / 3 + 10;
                    other.spinFx = new Animation(GameCanvas.gameBank, 40, false);
                    other.spinFx.setAnim(0, false);
                }
                break;
            case 4:
                // Example: 6000 nitro doubles to 12000 and is clamped to 10000.
                this.nitro *= 2;
                if (this.nitro > 10000) {
                    this.nitro = 10000;
                }
        }

        // Runs for every item, so the used item is always consumed.
        this.itemSlot0 = this.itemSlot1;
        this.itemSlot1 = -1;
    }

    /**
     * The turn shrinks linearly from gripMax toward gripMin as speed rises, scaled by the kind's
     * gripScale percent. Integer division drops fractions. Example: kind 1 at full speed turns 8 -
     * 2 * 50 / 100 = 7. Kind 0 at full speed turns 8, since 80 / 100 is 0. Steering also applies
     * slowDown drag.
     */
    private void steerLeft() {
        int turn = gripMax[this.kind] - (gripMax[this.kind] - gripMin[this.kind]) * this.speed * Racer.gripScale[this.kind] / (this.maxSpeed * 100);
        this.heading += turn;
        this.slowDown();
    }

    /**
     * Mirrors steerLeft with the heading lowered instead of raised.
     */
    private void steerRight() {
        int turn = gripMax[this.kind] - (gripMax[this.kind] - gripMin[this.kind]) * this.speed * Racer.gripScale[this.kind] / (this.maxSpeed * 100);
        this.heading -= turn;
        this.slowDown();
    }

    /**
     * Adds accelRate each action tick, clamped at the current maxSpeed, which may be the boosted
     * one.
     */
    private void speedUp() {
        this.speed += this.accelRate;
        if (this.speed > this.maxSpeed) {
            this.speed = this.maxSpeed;
        }

    }

    /**
     * Only the first activation saves and raises the limits. Calling it again during a boost just
     * resets boostTime to 40. Example: maxSpeed 212000 and accelRate 1800 become 318000 and 4500.
     */
    private void boost() {
        if (this.nitro >= 2000) {
            if (this.boostTime == 0) {
                this.savedMaxSpeed = this.maxSpeed;
                this.savedAccelRate = this.accelRate;
                this.maxSpeed = this.maxSpeed * 3 / 2;
                this.accelRate = this.accelRate * 5 / 2;
                // In game states 50 to 61 a boost also shows a tip popup for the human. It
                // multiplies nitro by 1.5 and sets speed to twice the boosted maximum.
                if (GameCanvas.gameState >= 50 && GameCanvas.gameState < 62) {
                    if (this.isHuman) {
                        SaveData.tipShown[9] = true;
                        GameCanvas.raceTrack.popupSprite = new Animation(GameCanvas.gameBank, 54, true);
                        GameCanvas.raceTrack.popupSprite.setAnim(1, false);
                        GameCanvas.raceTrack.popupSprite.setPosition(120, 160);
                    }

                    this.nitro = this.nitro * 3 / 2;
                    this.speed = this.maxSpeed * 2;
                }
            }

            this.boostTime = 40;
        }

    }

    /**
     * Drag applies only above a quarter of maxSpeed. Example: maxSpeed 212000 gives a threshold of
     * 53000.
     */
    private void slowDown() {
        if (this.speed > this.maxSpeed >> 2) {
            this.speed -= this.coastDecel;
            if (this.speed < this.minSpeed) {
                this.speed = this.minSpeed;
            }
        }

    }

    /**
     * Example: speed 200000 with bumpKeepPercent 58 drops to 116000.
     */
    private void decelerateOnBump() {
        // Math.min keeps speed from rising if bumpKeepPercent is ever above 100.
        this.speed = Math.min(this.speed, this.speed * this.bumpKeepPercent / 100);
        if (this.speed < this.minSpeed) {
            this.speed = this.minSpeed;
        }
    }

    /**
     * Runs one simulation tick. Steps run in this order: targeting, timers, action, racer bumps,
     * heading clamps, wall tests, pickups, segment and lap progress, vertical slide, and the move.
     * Each step relies on the heading left by the one before it.
     */
    public void update() {
        this.targetIndex = -1;
        // The loop keeps overwriting the result, so the last racer in players order wins. That
        // racer is either one rank ahead or about to enter the same segment.
        if (this.itemSlot0 == 3) {
            for (int n = 0; n < GameCanvas.raceTrack.players.length; ++n) {
                if (this.index != n && (GameCanvas.raceTrack.players[n].rank == this.rank - 1 || this.nextLane == GameCanvas.raceTrack.players[n].nextLane)) {
                    this.targetIndex = n;
                }
            }
        }

        // Once the racer moves to another segment, its own dropped hazard can hit it like any
        // other.
        if (this.ownedItem != null && this.ownerIndex != this.nextLane) {
            this.ownedItem = null;
        }

        // A boost uses 75 nitro per tick. When nitro reaches 0 or boostTime runs out the boost
        // ends and the saved limits are restored.
        if (this.boostTime > 0) {
            // Example: 2500 nitro lasts 34 ticks of boost, ending before the 40-tick timer.
            this.nitro -= 75;
            if (this.nitro < 0) {
                this.nitro = 0;
            }

            if (this.nitro == 0 || --this.boostTime == 0) {
                this.boostTime = 0;
                this.maxSpeed = this.savedMaxSpeed;
                this.accelRate = this.savedAccelRate;
            }
        }

        // While a spent shield is active, the human racer keeps its shield at 150 and gets 156 nitro
        // per tick, capped at 10000.
        if (this.isHuman && GameCanvas.shieldActive) {
            /// auto booster
            if (this.nitro < 10000) {
                this.nitro += 156;
                if (this.nitro > 10000) {
                    this.nitro = 10000;
                }
            }
            this.shieldTime = 150;
        }

        if (this.steerTime > 0) {
            --this.steerTime;
        }

        if (this.shieldTime > 0) {
            --this.shieldTime;
        }

        if (this.spinTime > 0) {
            --this.spinTime;
        }

        // Stun does not count down while the racer is lifted, so it lasts beyond the landing.
        if (!this.sliding && this.stunTime > 0) {
            --this.stunTime;
        }

        if (this.oilTime > 0) {
            --this.oilTime;
        }

        if (this.repairLeft > 0) {
            --this.repairLeft;
        }

        // When the countdown reaches 0 the pending hit from useItem lands. An unshielded racer
        // cancels any boost, starts its repair slowdown and loses a quarter of nitro. A shielded
        // racer loses 100 shield instead.
        if (this.hitTime > 0) {
            --this.hitTime;
            if (this.hitTime == 0) {
                this.effect = 1;
                if (this.shieldTime == 0) {
                    this.effectSign = -1;
                    this.repairLeft = this.repairTime;
                    if (this.boostTime > 0) {
                        this.boostTime = 0;
                        this.maxSpeed = this.savedMaxSpeed;
                        this.accelRate = this.savedAccelRate;
                    }

                    this.nitro = this.nitro * 3 / 4;
                } else {
                    this.effectSign = 1;
                    this.shieldTime -= 100;
                    if (this.shieldTime < 0) {
                        this.shieldTime = 0;
                    }
                }
            }
        }

        // Steering below changes heading, which starts from the committed angle each tick.
        this.heading = this.angle;
        // Actions run only on frameCount 3, and also on frameCount 1 once gameState is at least
        // 50, so speed changes are not applied every tick.
        if ((GameCanvas.frameCount == 1 &&
                GameCanvas.gameState >= 50) ||
                GameCanvas.frameCount == 3) {
            int action = 0;
            // The nested tests set priority: steer left, steer right, brake, item, boost, swap,
            // and otherwise 0, which accelerates. Steering and brake react to held keys. Item,
            // boost and swap need a fresh press.
            if (this.isHuman) {
                if (!GameCanvas.isKeyPressed(16388) && !GameCanvas.isKeyDown(16388)) {
                    if (!GameCanvas.isKeyPressed(65544) && !GameCanvas.isKeyDown(65544)) {
                        if (!GameCanvas.isKeyPressed(262146) && !GameCanvas.isKeyDown(262146)) {
                            if (GameCanvas.isKeyPressed(32784)) {
                                action = 5;
                            } else if (GameCanvas.isKeyPressed(4097)) {
                                action = 1;
                            } else if (!GameCanvas.isKeyPressed(2048) && !GameCanvas.isKeyPressed(8192)) {
                                action = 0;
                            } else {
                                action = 6;
                            }
                        } else {
                            action = 2;
                        }
                    } else {
                        action = 4;
                    }
                } else {
                    action = 3;
                }
            } else {
                action = this.chooseAiAction();
            }

            this.handleAction(action);
        }

        // Bumps are checked only while neither racer is in repair, stun or oil. The test uses the
        // same forward box as pickups, but aligned with heading.
        for (int i = 0; i < GameCanvas.raceTrack.players.length; ++i) {
            if (this.index != i) {
                Racer other = GameCanvas.raceTrack.players[i];
                if (this.repairLeft == 0 && this.stunTime == 0 && this.oilTime == 0 && other.repairLeft == 0 && other.stunTime == 0 && other.oilTime == 0) {
                    this.tmpVector.copyFrom(other.position.minus(this.position));
                    this.tmpVector.rotateY(-this.heading);
                    if (this.tmpVector.posZ >= -this.halfWidth * 2 && this.tmpVector.posZ < this.speed / 1000 + this.halfWidth * 2 && Math.abs(this.tmpVector.posX) < this.halfDepth * 2 && this.tmpVector.posY == 0L) {
                        int direction = TrigMath.angleOfDirection(this.tmpVector);
                        // Only a racer within 90 degrees in front counts as bumped. The break
                        // below limits each tick to one bump.
                        if (TrigMath.angleDifference(0, direction) < 90) {
                            this.heading = other.angle;
                            other.heading = this.angle;
                            int knock = 0;
                            // A knock needs speed above twice the other's weight times 1000, and
                            // at least 1.2 times the other's weight. Example: weight 32 against 24
                            // passes, since 160 >= 144, above speed 48000. The spin then lasts 16
                            // / 4 + 5 = 9 ticks.
                            if (this.speed > other.weight * 1000 * 2 && this.weight * 5 >= other.weight * 6) {
                                knock = 1;
                            }

                            if (other.shieldTime > 0) {
                                knock = 0;
                            }

                            if (knock != 0) {
                                this.effect = 4;
                                this.bumpTarget = other.index;
                                other.spinTime = (this.weight * 5 - other.weight * 6) / 4 + 5;
                                if (other.boostTime > 0) {
                                    other.boostTime = 0;
                                    other.maxSpeed = other.savedMaxSpeed;
                                    other.accelRate = other.savedAccelRate;
                                }

                                other.nitro = other.nitro * 4 / 5;
                                // Each racer keeps four fifths of its speed and takes one fifth of
                                // the other's. Example: 200000 and 100000 become 180000 and
                                // 120000.
                                int mySpeed = this.speed * 4 / 5 + other.speed / 5;
                                int otherSpeed = other.speed * 4 / 5 + this.speed / 5;
                                this.speed = mySpeed;
                                other.speed = otherSpeed;
                            }

                            // The bumper is nudged 10 degrees to the side away from the other car.
                            if (TrigMath.isAngleGreater(0, direction)) {
                                this.heading = TrigMath.normalizeAngle(this.heading + 10);
                            } else {
                                this.heading = TrigMath.normalizeAngle(this.heading - 10);
                            }

                            if (this.isHuman || other.isHuman) {
                                // A new bubble starts only when none is playing. It is anchored at
                                // the midpoint between both cars.
                                if (this.bubble == null) {
                                    this.bubble = new Animation(GameCanvas.gameBank, 50, false);
                                    this.bubble.setAnim(0, false);
                                    this.cameraPoint.set(this.position.posX + other.position.posX >> 1, this.height, this.position.posZ + other.position.posZ >> 1);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        this.heading = TrigMath.normalizeAngle(this.heading);
        // trackAngle is the direction from the next segment's centre to the one after it. A
        // heading 90 or more degrees off snaps to it, so the car never drives backwards.
        int trackAngle = TrigMath.angleOfDirection(GameCanvas.raceTrack.segments[this.laneNext2].center.minus(GameCanvas.raceTrack.segments[this.nextLane].center));
        if (TrigMath.angleDifference(trackAngle, this.heading) >= 90) {
            this.heading = trackAngle;
        }

        this.hitLeft = false;
        this.hitRight = false;
        // Points use (x, -z). probeB is where one step along heading would land.
        this.axisA.setValues(this.position.posX, -this.position.posZ);
        this.probeB.setValues(this.position.posX - (long) (this.speed / 1000 * TrigMath.sin(this.heading) >> 16), -this.position.posZ + (long) (this.speed / 1000 * TrigMath.cos(this.heading) >> 16));
        this.cornerA1.setValues(GameCanvas.raceTrack.segments[this.nextLane].leftEdge.posX, -GameCanvas.raceTrack.segments[this.nextLane].leftEdge.posZ);
        this.cornerA2.setValues(GameCanvas.raceTrack.segments[this.laneNext2].leftEdge.posX, -GameCanvas.raceTrack.segments[this.laneNext2].leftEdge.posZ);
        this.cornerA3.setValues(GameCanvas.raceTrack.segments[this.laneNext3].leftEdge.posX, -GameCanvas.raceTrack.segments[this.laneNext3].leftEdge.posZ);
        this.cornerB1.setValues(GameCanvas.raceTrack.segments[this.nextLane].rightEdge.posX, -GameCanvas.raceTrack.segments[this.nextLane].rightEdge.posZ);
        this.cornerB2.setValues(GameCanvas.raceTrack.segments[this.laneNext2].rightEdge.posX, -GameCanvas.raceTrack.segments[this.laneNext2].rightEdge.posZ);
        this.cornerB3.setValues(GameCanvas.raceTrack.segments[this.laneNext3].rightEdge.posX, -GameCanvas.raceTrack.segments[this.laneNext3].rightEdge.posZ);
        // If the step crosses a left edge, heading is set just inside that edge's direction. It is
        // then lowered one unit at a time until the step no longer crosses. The right edges below
        // do the same, raising the heading.
        if (TrigMath.segmentsIntersect(this.axisA, this.probeB, this.cornerA1, this.cornerA2)) {
            this.heading = TrigMath.angleOfDirection(GameCanvas.raceTrack.segments[this.laneNext2].leftEdge.minus(GameCanvas.raceTrack.segments[this.nextLane].leftEdge)) - 1;
            this.probeB.setValues(this.position.posX - (long) (this.speed / 1000 * TrigMath.sin(this.heading) >> 16), -this.position.posZ + (long) (this.speed / 1000 * TrigMath.cos(this.heading) >> 16));
            this.hitLeft = true;

            while (TrigMath.segmentsIntersect(this.axisA, this.probeB, this.cornerA1, this.cornerA2)) {
                --this.heading;
                this.probeB.setValues(this.position.posX - (long) (this.speed / 1000 * TrigMath.sin(this.heading) >> 16), -this.position.posZ + (long) (this.speed / 1000 * TrigMath.cos(this.heading) >> 16));
            }
        }

        if (TrigMath.segmentsIntersect(this.axisA, this.probeB, this.cornerA2, this.cornerA3)) {
            this.heading = TrigMath.angleOfDirection(GameCanvas.raceTrack.segments[this.laneNext3].leftEdge.minus(GameCanvas.raceTrack.segments[this.laneNext2].leftEdge)) - 1;
            this.probeB.setValues(this.position.posX - (long) (this.speed / 1000 * TrigMath.sin(this.heading) >> 16), -this.position.posZ + (long) (this.speed / 1000 * TrigMath.cos(this.heading) >> 16));
            this.hitLeft = true;

            while (TrigMath.segmentsIntersect(this.axisA, this.probeB, this.cornerA2, this.cornerA3)) {
                --this.heading;
                this.probeB.setValues(this.position.posX - (long) (this.speed / 1000 * TrigMath.sin(this.heading) >> 16), -this.position.posZ + (long) (this.speed / 1000 * TrigMath.cos(this.heading) >> 16));
            }
        }

        if (TrigMath.segmentsIntersect(this.axisA, this.probeB, this.cornerB1, this.cornerB2)) {
            this.heading = TrigMath.angleOfDirection(GameCanvas.raceTrack.segments[this.laneNext2].rightEdge.minus(GameCanvas.raceTrack.segments[this.nextLane].rightEdge)) + 1;
            this.probeB.setValues(this.position.posX - (long) (this.speed / 1000 * TrigMath.sin(this.heading) >> 16), -this.position.posZ + (long) (this.speed / 1000 * TrigMath.cos(this.heading) >> 16));
            this.hitRight = true;

            while (TrigMath.segmentsIntersect(this.axisA, this.probeB, this.cornerB1, this.cornerB2)) {
                ++this.heading;
                this.probeB.setValues(this.position.posX - (long) (this.speed / 1000 * TrigMath.sin(this.heading) >> 16), -this.position.posZ + (long) (this.speed / 1000 * TrigMath.cos(this.heading) >> 16));
            }
        }

        if (TrigMath.segmentsIntersect(this.axisA, this.probeB, this.cornerB2, this.cornerB3)) {
            this.heading = TrigMath.angleOfDirection(GameCanvas.raceTrack.segments[this.laneNext3].rightEdge.minus(GameCanvas.raceTrack.segments[this.laneNext2].rightEdge)) + 1;
            this.probeB.setValues(this.position.posX - (long) (this.speed / 1000 * TrigMath.sin(this.heading) >> 16), -this.position.posZ + (long) (this.speed / 1000 * TrigMath.cos(this.heading) >> 16));
            this.hitRight = true;

            while (TrigMath.segmentsIntersect(this.axisA, this.probeB, this.cornerB2, this.cornerB3)) {
                ++this.heading;
                this.probeB.setValues(this.position.posX - (long) (this.speed / 1000 * TrigMath.sin(this.heading) >> 16), -this.position.posZ + (long) (this.speed / 1000 * TrigMath.cos(this.heading) >> 16));
            }
        }

        // The heading is committed only after every clamp, so pickups and the move use the final
        // direction.
        this.angle = this.heading;
        // Only the next two segments are checked for pickups and hazards.
        this.collideWithCell(this.nextLane);
        this.collideWithCell(this.laneNext2);
        this.probeA.setValues(this.position.posX - (long) (this.speed / 1000 * TrigMath.sin(this.angle) >> 16), -this.position.posZ + (long) (this.speed / 1000 * TrigMath.cos(this.angle) >> 16));
        // Crossing the line between the left and right edges of laneNext2 moves the racer one
        // segment forward and adds 100 nitro.
        if (TrigMath.crossesLine(this.axisA, this.probeA, this.cornerA2, this.cornerB2)) {
            this.nitro += 100;
            if (this.nitro > 10000) {
                this.nitro = 10000;
            }

            this.setLanes(this.nextLane + 1);
            // A lap ends when the racer steps into segment 0. The lap time is the difference in
            // the track's raceFrames since the previous lap ended.
            if (this.nextLane == 0 && !this.finished) {
                this.lapTimes[this.lapIndex] = GameCanvas.raceTrack.raceFrames - this.lapStartTime;
                this.lapStartTime = GameCanvas.raceTrack.raceFrames;
                // After the last lap, the finish value is stored in bestTime and the racer is
                // flagged finished. isHuman is cleared so the AI drives from then on. A stored
                // bestTimes of 0 counts as no record yet.
                if (this.lapIndex >= Texts.lapCounts[SaveData.progressTime] - 1) {
                    // lapStartTime began at 0, so the finish value is the race frame count at
                    // finish, the total time.
                    this.bestTime = this.lapStartTime;
                    if (this.isHuman && (this.bestTime < SaveData.bestTimes[SaveData.progressTime] || SaveData.bestTimes[SaveData.progressTime] == 0)) {
                        SaveData.bestTimes[SaveData.progressTime] = this.bestTime;
                    }

                    this.finished = true;
                    this.isHuman = false;
                    this.startFlag = 0;
                } else {
                    ++this.lapIndex;
                }
            }

            // The AI aim point moves only when a segment is passed. It sits aiBias percent of the
            // way across laneNext2 and is stored in (x, -z) like the edge points.
            if (!this.isHuman) {
                this.target.setValues(GameCanvas.raceTrack.segments[this.laneNext2].leftEdge.posX + (GameCanvas.raceTrack.segments[this.laneNext2].rightEdge.posX - GameCanvas.raceTrack.segments[this.laneNext2].leftEdge.posX) * (long) this.aiBias / 100L, -(GameCanvas.raceTrack.segments[this.laneNext2].leftEdge.posZ + (GameCanvas.raceTrack.segments[this.laneNext2].rightEdge.posZ - GameCanvas.raceTrack.segments[this.laneNext2].leftEdge.posZ) * (long) this.aiBias / 100L));
            }
        }

        long posY = this.position.posY;
        if (this.sliding) {
            // The lift adds slideCounter / 1000 each tick while the counter drops by 55000, so the
            // car rises and then falls back. Example: 472000 adds 472, then 417, and after nine
            // ticks the counter turns negative and height starts falling.
            posY = this.position.posY + (long) (this.slideCounter / 1000);
            this.slideCounter -= 55000;
            if (posY <= 0L) {
                posY = 0L;
                this.slideCounter = 0;
                this.sliding = false;
            }
        }

        // probeA holds -z in minor, so it is negated back when written to position.
        this.position.set(this.probeA.major, posY, -this.probeA.minor);
        this.updateParts();
        // The left side wins if both sides were hit. The skid shows only when no effect is active,
        // but the speed cut always applies.
        if (this.hitLeft) {
            if (this.repairLeft == 0 && this.stunTime == 0 && this.oilTime == 0) {
                this.skid = new Animation(GameCanvas.gameBank, 49, false);
                this.skid.setAction(0 + this.kind * 2);
            }

            this.decelerateOnBump();
        } else if (this.hitRight) {
            if (this.repairLeft == 0 && this.stunTime == 0 && this.oilTime == 0) {
                this.skid = new Animation(GameCanvas.gameBank, 49, false);
                this.skid.setAction(1 + this.kind * 2);
            }

            this.decelerateOnBump();
        }

        this.sprite.advance(true);
    }

    /**
     * Rebuilds each vertex of part 0 from partOffsets. Each vertex is scaled by the car's half
     * sizes and height, turned by angle, and moved to position. partOffsets needs at least
     * parts[0].size() rows.
     */
    public void updateParts() {
        for (int n = 0; n < this.parts[0].size(); ++n) {
            this.parts[0].items[n].set(Texts.partOffsets[n][0], Texts.partOffsets[n][1], Texts.partOffsets[n][2]);
            this.parts[0].items[n].scaleBy(this.halfWidth, this.height, this.halfDepth);
            this.parts[0].items[n].rotateY(this.angle);
            this.parts[0].items[n].translateBy(this.position);
        }
    }


    /**
     * Returns an action code for handleAction. aiMode 0 is idle, 1 drifts aiBias up, and -1 drifts
     * it down. The rolls in mode 0 make a bias above 50 lean toward mode -1, and a bias of 50 or
     * less lean toward mode 1. Later checks can override an earlier choice: steering, then boost
     * or brake, then the final-lap boost, then items, then the game-state filter.
     */
    public int chooseAiAction() {
        int action = 0;
        int roll = 0;
        int amount;
        if (this.aiMode == 0) {
            if (this.aiBias > 50) {
                if (GameUtil.randomInt(100) < this.aiBias) {
                    if (GameUtil.randomInt(100) < this.aiBias) {
                        this.aiMode = -1;
                    }
                } else if (GameUtil.randomInt(100) > this.aiBias && GameUtil.randomInt(100) > this.aiBias) {
                    this.aiMode = 1;
                }
            } else if (GameUtil.randomInt(100) > this.aiBias) {
                if (GameUtil.randomInt(100) > this.aiBias) {
                    this.aiMode = 1;
                }
            } else if (GameUtil.randomInt(100) < this.aiBias && GameUtil.randomInt(100) < this.aiBias) {
                this.aiMode = -1;
            }
        } else if (this.aiMode == 1) {
            // Each drift mode ends when the roll is below 3, and otherwise moves the bias by a
            // twentieth of a random part of the room left. Example: bias 50 in mode 1 rises by at
            // most 49 / 20 = 2.
            roll = GameUtil.randomInt(100);
            if (roll < 3) {
                this.aiMode = 0;
            } else {
                amount = GameUtil.randomInt(100 - this.aiBias);
                this.aiBias += amount / 20;
            }
        } else if (this.aiMode == -1) {
            roll = GameUtil.randomInt(100);
            if (roll < 3) {
                this.aiMode = 0;
            } else {
                amount = GameUtil.randomInt(this.aiBias);
                this.aiBias -= amount / 20;
            }
        }

        // The AI steers only above a third of maxSpeed. It turns only when it is more than gripMin
        // + 1 degrees off the direction to its target.
        int steerSpeed = this.maxSpeed / 3;
        if (this.speed > steerSpeed) {
            // target.minor holds -z, so adding posZ gives the z offset to the target.
            int targetAngle = TrigMath.angleOfVector(this.target.major - this.position.posX, this.target.minor + this.position.posZ);
            if (this.heading != targetAngle) {
                int diff = TrigMath.angleDifference(this.heading, targetAngle);
                if (TrigMath.isAngleGreater(this.heading, targetAngle)) {
                    if (diff > gripMin[this.kind] + 1) {
                        action = 4;   // steerRight
                    }

                    if (this.heading > targetAngle) {
                        this.heading = targetAngle;
                    }
                } else {
                    if (diff > gripMin[this.kind] + 1) {
                        action = 3;   // steerLeft
                    }

                    if (this.heading > targetAngle) {
                        this.heading = targetAngle;
                    }
                }
            }
        }

        // When not boosting, the AI's willingness to boost depends on nitro and rank. Low rank
        // values boost only when slow, and higher rank values also boost at random. Example: nitro
        // 7000 at rank 3 boosts below half of maxSpeed, or else on a roll below 25.
        if (this.boostTime == 0) {
            int chance = GameUtil.randomInt(1000);
            if (this.nitro > 8000) {
                if (this.rank == 0) {
                    if (this.speed < this.maxSpeed / 2) {
                        action = 1;   // boost
                    }

                } else {
                    action = 1;
                }
            } else if (this.nitro > 6000) {
                if (this.rank <= 1) {
                    if (this.speed < this.maxSpeed / 2) {
                        action = 1;

                    }
                } else if (this.speed < this.maxSpeed / 2) {
                    action = 1;
                } else if (chance < 25) {
                    action = 1;
                }
            } else if (this.nitro > 4000) {
                if (this.rank <= 2) {
                    if (this.speed < this.maxSpeed / 2) {
                        action = 1;
                    }
                } else if (this.speed < this.maxSpeed * 2 / 5) {
                    action = 1;
                } else if (chance < 15) {
                    action = 1;
                }
            } else if (this.nitro > 2000) {
                if (this.rank <= 3) {
                    if (this.speed < this.maxSpeed * 2 / 5) {
                        action = 1;
                    }
                } else if (this.speed < this.maxSpeed * 2 / 5) {
                    action = 1;
                } else if (chance < 5) {
                    action = 1;
                }
            }
        } else if (this.speed >= this.maxSpeed) {
            int chance = GameUtil.randomInt(1000);
            if (this.nitro > 8000) {
            } else if (this.nitro > 6000) {
            } else if (this.nitro > 4000) {
                if (this.rank <= 1 && chance < 25) {
                    action = 2;
                }
            } else if (this.nitro > 2000) {
                if (this.rank <= 3 && chance < 20) {
                    action = 2;
                }
            } else if (chance < 15) {
                action = 2;
            }
        }

        // On the last lap within 30 segments of the end, the AI always boosts if it has the nitro.
        if (this.lapIndex == Texts.lapCounts[SaveData.progressTime] - 1 && this.nextLane > GameCanvas.raceTrack.segmentCount - 30 && this.nitro > 2000) {
            action = 1;
        }

        // A held item can replace any earlier choice. Each item has its own per-thousand chance,
        // and a shield is used far more often by the front half of ranks.
        if (this.itemSlot0 >= 0) {
            int chance = GameUtil.randomInt(1000);
            switch (this.itemSlot0) {
                case 0:
                    if (chance < 45) {
                        action = 5;
                    }
                    break;
                case 1:
                    if (this.rank < GameCanvas.raceTrack.players.length / 2) {
                        if (chance < 100) {
                            action = 5;
                        }
                    } else if (chance < 8) {
                        action = 5;
                    }
                    break;
                case 2:
                    if (chance < 105) {
                        action = 5;
                    }
                    break;
                case 3:
                    if (this.targetIndex >= 0 && chance < 95) {
                        action = 5;
                    }
                    break;
                case 4:
                    if (this.nitro > 4000) {
                        if (chance < 200) {
                            action = 5;
                        }
                    } else if (this.nitro > 2000) {
                        if (this.speed < this.maxSpeed * 2 / 5) {
                            if (chance < 100) {
                                action = 5;
                            }
                        } else if (chance < 10) {
                            action = 5;
                        }
                    } else if (this.speed < this.maxSpeed * 2 / 5) {
                        if (chance < 45) {
                            action = 5;
                        }
                    }

                    // The nitro item is always used in the final 30 segments of the last lap.
                    if (this.lapIndex == Texts.lapCounts[SaveData.progressTime] - 1 && this.nextLane > GameCanvas.raceTrack.segmentCount - 30) {
                        action = 5;
                    }
            }
        }

        // In game states 50 to 61 a chosen boost is usually dropped, so boost() with its speed
        // jump there stays rare.
        if (GameCanvas.gameState >= 50 && GameCanvas.gameState < 62 && action == 1 && GameUtil.randomInt(100) < 97) {
            action = 0;
        }

        return action;
    }


    /**
     * Draws the car only when its projected scale is above 1. The shadow is always drawn. Effect
     * animations advance here, so their end conditions are checked once per paint.
     */
    public void paint(Graphics g) {
        int x = this.screenX;
        int y = this.screenY - this.scale / 2;

        if (scale > 1) {
            int sizeIndex = carSpriteSizes.length - 1;
            int steerFrame;

            // Sizes are tried in array order, and the first whose half is below scale is used. If
            // none matches, the last size index is used.
            for (steerFrame = 0; steerFrame < carSpriteSizes.length; ++steerFrame) {
                if (this.scale > carSpriteSizes[steerFrame] / 2) {
                    sizeIndex = steerFrame;
                    break;
                }
            }

            // steerFrame is the car's angle relative to the camera in 15-degree steps, clamped to
            // -4..4. Example: a 40-degree difference gives 2.
            steerFrame = 0;
            if (TrigMath.isAngleGreater(this.angle, GameCanvas.raceTrack.camera.getHeading())) {
                steerFrame -= TrigMath.angleDifference(this.angle, GameCanvas.raceTrack.camera.getHeading()) / 15;
                if (steerFrame < -4) {
                    steerFrame = -4;
                }
            } else {
                steerFrame += TrigMath.angleDifference(this.angle, GameCanvas.raceTrack.camera.getHeading()) / 15;
                if (steerFrame > 4) {
                    steerFrame = 4;
                }
            }

            this.sprite.setPart(sizeIndex + this.kind * carSpriteSizes.length, false, false, false);
            // Spin, oil and stun frames are set by handleAction. Otherwise action 0 is stopped, 12
            // to 19 boosting, 4 to 11 turning, 3 braking and 2 straight. Example: steerFrame -2
            // gives 9, or 18 while boosting.
            if (this.spinTime == 0 && this.oilTime == 0 && this.stunTime == 0) {
                if (this.speed == 0) {
                    this.sprite.changeAction(0);
                } else if (this.boostTime > 0) {
                    if (steerFrame < 0) {
                        this.sprite.changeAction(17 - steerFrame - 1);
                    } else if (steerFrame > 0) {
                        this.sprite.changeAction(13 + steerFrame - 1);
                    } else {
                        this.sprite.changeAction(12);
                    }
                } else if (steerFrame < 0) {
                    this.sprite.changeAction(8 - steerFrame - 1);
                } else if (steerFrame > 0) {
                    this.sprite.changeAction(4 + steerFrame - 1);
                } else if (this.steerTime > 0) {
                    this.sprite.changeAction(3);
                } else {
                    this.sprite.changeAction(2);
                }
            }

            // Skid and bubble show only at the first two size indices.
            if (sizeIndex < 2) {
                if (this.skid != null) {
                    this.skid.setPosition(x, y);
                    this.skid.paint(g);
                    if (this.skid.advance(false)) {
                        this.skid = null;
                    }
                }

                if (this.bubble != null) {
                    tmpPoint.copyFrom(GameCanvas.raceTrack.camera.projectToScreen(this.cameraPoint));
                    // The bubble uses the projected midpoint stored at bump time, not the car's
                    // own screen point.
                    this.bubble.setPosition((int) tmpPoint.major + GameUtil.viewWidth / 2, GameUtil.viewHeight / 2 - (int) tmpPoint.minor - this.scale / 2);
                    this.bubble.paint(g);
                    if (this.bubble.advance(false)) {
                        this.bubble = null;
                    }
                }
            }

            // Shields and the other effect layers are skipped for the last two size indices.
            if (sizeIndex < carSpriteSizes.length - 2) {
                if (this.shieldTime > 0) {
                    this.shieldBackFx.setPart(32 + sizeIndex, false, false, false);
                    this.shieldBackFx.setPosition(x, y);
                    this.shieldBackFx.paint(g);
                    this.shieldBackFx.advance(true);
                }
            }

            // Oiled or airborne stunned cars are drawn higher by a per-size offset.
            if (this.oilTime > 0) {
                this.sprite.setPosition(x, y - oilOffsets[sizeIndex]);
            } else if (this.stunTime > 0 && this.sliding) {
                this.sprite.setPosition(x, y - stunOffsets[sizeIndex]);
            } else {
                this.sprite.setPosition(x, y);
            }

            this.sprite.paint(g);
            if (sizeIndex < carSpriteSizes.length - 2) {
                if (this.shieldTime > 0) {
                    this.shieldFx.setPart(32 + sizeIndex, false, false, false);
                    this.shieldFx.setPosition(x, y);
                    this.shieldFx.paint(g);
                    this.shieldFx.advance(true);
                    this.shieldFrontFx.setPart(32 + sizeIndex, false, false, false);
                    this.shieldFrontFx.setPosition(x, y);
                    this.shieldFrontFx.paint(g);
                    this.shieldFrontFx.advance(true);
                }

                if (this.smoke != null) {
                    // The frame is saved before changeAction and restored after, so the
                    // size-specific smoke keeps its progress.
                    int startFrame = this.smoke.getFrame();
                    this.smoke.changeAction(0 + sizeIndex);
                    this.smoke.setFrame(startFrame);
                    this.smoke.setPosition(x, y);
                    this.smoke.paint(g);
                    if (this.smoke.advance(false)) {
                        this.smoke = null;
                    }
                }

                if (this.dust != null) {
                    this.dust.setPart(28 + sizeIndex, false, false, false);
                    this.dust.setPosition(x, y);
                    this.dust.paint(g);
                    // Dust plays action 0 once, loops action 1 while oil lasts, and plays action 2
                    // once before clearing.
                    switch (this.dust.getAction()) {
                        case 0:
                            if (this.dust.advance(false)) {
                                this.dust.changeAction(1);
                            }
                            break;
                        case 1:
                            this.dust.advance(true);
                            if (this.oilTime == 0) {
                                this.dust.changeAction(2);
                            }
                            break;
                        case 2:
                            if (this.dust.advance(false)) {
                                this.dust = null;
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (this.trail != null) {
                    this.trail.setPart(36 + sizeIndex, false, false, false);
                    this.trail.setPosition(x, y);
                    this.trail.paint(g);
                    // The trail plays its start once and then loops, clearing when the lift or the
                    // stun ends.
                    switch (this.trail.getAction()) {
                        case 0:
                            if (this.trail.advance(false)) {
                                this.trail.setAction(1);
                            }
                            break;
                        case 1:
                            this.trail.advance(true);
                            if (!this.sliding || this.stunTime == 0) {
                                this.trail = null;
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (this.spinFx != null) {
                    this.spinFx.setPart(40 + sizeIndex, false, false, false);
                    if (this.stunTime > 0 && this.sliding) {
                        this.spinFx.setPosition(x, y - stunOffsets[sizeIndex]);
                    } else if (this.oilTime > 0) {
                        this.spinFx.setPosition(x, y - oilOffsets[sizeIndex]);
                    } else {
                        this.spinFx.setPosition(x, y);
                    }

                    this.spinFx.paint(g);
                    // The spin effect loops until the pending hit lands, plays action 1 once, and
                    // then loops action 2 until the repair slowdown ends.
                    switch (this.spinFx.getAction()) {
                        case 0:
                            this.spinFx.advance(true);
                            if (this.hitTime == 0) {
                                this.spinFx.changeAction(1);
                            }
                            break;
                        case 1:
                            if (this.spinFx.advance(false)) {
                                this.spinFx.changeAction(2);
                            }
                            break;
                        case 2:
                            this.spinFx.advance(true);
                            if (this.repairLeft == 0) {
                                this.spinFx = null;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // For the last two size indices the same phases advance without drawing, so these
                // effects still end on time.
                if (this.dust != null) {
                    switch (this.dust.getAction()) {
                        case 0:
                            if (this.dust.advance(false)) {
                                this.dust.changeAction(1);
                            }
                            break;
                        case 1:
                            this.dust.advance(true);
                            if (this.oilTime == 0) {
                                this.dust.changeAction(2);
                            }
                            break;
                        case 2:
                            if (this.dust.advance(false)) {
                                this.dust = null;
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (this.trail != null) {
                    switch (this.trail.getAction()) {
                        case 0:
                            if (this.trail.advance(false)) {
                                this.trail.setAction(1);
                            }
                            break;
                        case 1:
                            this.trail.advance(true);
                            if (!this.sliding || this.stunTime == 0) {
                                this.trail = null;
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (this.spinFx != null) {
                    switch (this.spinFx.getAction()) {
                        case 0:
                            this.spinFx.advance(true);
                            if (this.hitTime == 0) {
                                this.spinFx.changeAction(1);
                            }
                            break;
                        case 1:
                            if (this.spinFx.advance(false)) {
                                this.spinFx.changeAction(2);
                            }
                            break;
                        case 2:
                            this.spinFx.advance(true);
                            if (this.repairLeft == 0) {
                                this.spinFx = null;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // The marker is drawn over this car once for each racer targeting it, when either car
            // is the human.
            for (int i = 0; i < GameCanvas.raceTrack.players.length; ++i) {
                if (GameCanvas.raceTrack.players[i].targetIndex == this.index) {
                    if (this.isHuman || GameCanvas.raceTrack.players[i].isHuman) {
                        this.targetMarker.setPosition(x, y);
                        this.targetMarker.paint(g);
                        this.targetMarker.advance(true);
                    }
                }
            }

            // Each flash plays once and frees its slot for the next pickup.
            for (int i = 0; i < this.sparks.length; ++i) {
                if (this.sparks[i] != null) {
                    this.sparks[i].setPosition(x, y);
                    this.sparks[i].paint(g);
                    if (this.sparks[i].advance(false)) {
                        this.sparks[i] = null;
                    }
                }
            }
        }

        this.shadow.setPosition(x, y);
        this.shadow.paint(g);
        this.shadow.advance(true);
    }

    /**
     * Drops references to the animations and the aim point after the parent's cleanup. Calling
     * update or paint afterwards would dereference the cleared fields.
     */
    public void dispose() {
        super.dispose();
        this.target = null;
        this.sparks = null;
        this.smoke = null;
        this.skid = null;
        this.bubble = null;
        this.shadow = null;
        this.shieldBackFx = this.shieldFrontFx = null;
        this.sprite = null;
        this.dust = null;
        this.trail = null;
        this.shieldFx = null;
        this.targetMarker = null;
        this.spinFx = null;
    }

    /**
     * Scratch vector reused by the forward-box tests in collideWithCell and update.
     */
    public final Vec3 tmpVector = new Vec3();
    /**
     * Upgrade levels that set maxSpeed, accelRate and weight respectively.
     */
    public int gridCol;
    public int gridRow;
    public int gridDepth;
    /**
     * Heavier cars knock lighter ones and keep more speed on wall bumps. They also recover faster
     * from oil and hits.
     */
    public int weight;
    /**
     * Cleared at the finish, so the AI drives this car from then on.
     */
    public boolean isHuman;
    public int startFlag;
    public int boostTime;
    public int steerTime;
    public int spinTime;
    public int oilTime;
    public Vec3 cameraPoint = new Vec3();
    public int rank;
    /**
     * True while lifted by an item hit, and ends when the slide height returns to 0.
     */
    public boolean sliding;
    public int slideCounter;
    /**
     * The last hazard this racer dropped, and the segment it was placed in.
     */
    public GameObject ownedItem;
    public int ownerIndex;
    /**
     * AI aim point in (x, -z), refreshed when a segment is passed.
     */
    public LongPair target = new LongPair();
    public int aiMode;
    /**
     * The racer the held target item would hit, or -1. It is recomputed at the start of each
     * update.
     */
    public int targetIndex;
    /**
     * Last effect code: 1 a targeted hit landed, 2 a hazard hit, 3 the item hitting racers ahead
     * was used, 4 a knock. -1 means none.
     */
    public int effect;
    public boolean hitLeft;
    public boolean hitRight;
    public Animation dust;
    public int bumpTarget;
    /**
     * The limits from before a boost, restored whenever a boost ends or is cancelled.
     */
    public int savedMaxSpeed;
    public int savedAccelRate;
    public boolean finished;
    /**
     * Current segment. nextLane and laneNext2 follow it, wrapping at segmentCount.
     */
    public int laneIndex;
    public int nextLane;
    public int laneNext2;
    public int lapIndex;
    public int lapStartTime;
    public int[] lapTimes;
    public int bestTime;
    public final LongPair tmpPoint = new LongPair();
    public Animation spinFx;

    /**
     * Per size index, how far oiled and airborne stunned cars are drawn above their screen point.
     */
    public static final int[] oilOffsets = {85, 70, 55, 40, 25, 10};
    public static final int[] stunOffsets = {64, 53, 41, 30, 19, 8};
    /**
     * Per car kind, the turn per steering action at zero speed, the limit it falls toward, and the
     * percent of that drop reached at top speed.
     */
    public static final int[] gripMax = {8, 8, 8};
    public static final int[] gripMin = {6, 6, 6};
    public static final int[] gripScale = {40, 50, 60};
}
