/**
 * An actor that hunts Engine.game.player. Each tick, animState picks the handler: 2 chases, 8
 * attacks, 11 holds and 12 counts down before removal. It respawns while respawnsLeft is above zero.
 */
public final class PlayerController extends Actor {
	public byte tileIndex;
	public byte moveType;
	public byte variant;
	public byte sightRange;
	public byte attackPattern;
	public byte attackRadius;
	public boolean flipped;
	public byte speedStep;
	public byte moveDelay;
	public byte moveTimer;
	public boolean clockwise = true;
	public byte animState;
	public byte savedState;
	public boolean hasTarget;
	public byte attackGroup;
	public boolean chasing;
	public byte lifeCounter;
	public byte invulnTimer;
	public byte ageTicks;
	public boolean needsRedirect;
	public boolean walking;
	public byte waitTimer;
	public byte cooldownLimit;
	public byte cooldownTimer;
	public byte lastDirection;
	public boolean pendingReset;
	public Sprite sprite;
	public byte defaultCooldown = 16;
	public boolean pendingRedirect;
	public byte stuckCounter;
	public byte respawnsLeft = 3;
	public int respawnTimer;
	public byte savedGridX;
	public byte savedGridY;
	public byte savedSubX;
	public byte savedSubY;
	public byte difficulty;
	
	/**
	 * setState(3) runs first so that applyLevelConfig can override it. Each call uses up one
	 * respawn, and respawnsLeft never goes below zero.
	 */
	public final void spawn(byte newLevel, byte newVariant) {
		setState(3);
		// The mask keeps tileIndex values 128–255 from becoming negative array indices.
		this.sprite = Engine.game.map.sprites[tileIndex & 0xFF];
		super.level = newLevel;
		this.variant = newVariant;
		applyLevelConfig(super.level, this.variant);
		this.speedStep = 1;
		this.moveTimer = 0;
		this.lastDirection = dir;
		this.respawnTimer = 0;
		if (respawnsLeft > 0) respawnsLeft--;
	}

	/** Applies level-specific AI parameters and animation settings on spawn. */
	private void applyLevelConfig(byte lvl, byte var) {
		switch(lvl) {
            case 1:
                this.moveDelay = 4;
                this.defaultCooldown = 6;
                setMoveState((byte)8);
                
                if (var == 1) {
                	setState(3);
                	this.sightRange = 10;
                } else if (var == 2 || var == 3) {
                	setState(4);
                	this.sightRange = 8;
                }
                break;
            case 3:
                this.moveDelay = 2;
                this.sightRange = 14;
                setState(8);
                this.defaultCooldown = 5;
                setMoveState((byte)8);
                break;
            default:
                break;
        }
	}
	
    /** Sets the enemy's movement type and the matching animation state. */
    private boolean setMoveState(byte newMove) {
    	this.moveType = newMove;
    	switch(moveType) {
            case 0:
            	animState = 0;
            	break;
            case 1:
            case 3:
            	flipped = false;
            	if (animState != 8)
                    animState = 2;
            	break;
            case 2:
            	flipped = true;
            	if (animState != 8)
                    animState = 2;
            	break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            	animState = 11;
            default:
            	break;
        }
        this.savedState = animState;
        super.nextState = 1;
        chooseAttackRadius((byte)3);
        return true;
    }
	
	/**
	 * Only the first non-empty slot in the group counts. Its data[0] becomes attackPattern and maps to
	 * attackRadius: 0–2 give 2, 3 gives 4, 4–5 give 6, 6 gives 7. Any other value, or no non-empty
	 * slot, leaves attackRadius unchanged.
	 */
	private void chooseAttackRadius(byte groupIndex) {
        for (int i = 0; i < super.slots[groupIndex].length; i++) {
            if (super.slots[groupIndex][i].count > 0) {
                this.attackPattern = super.slots[groupIndex][i].data[0];
                switch(this.attackPattern) {
	                case 0:
	                case 1:
	                case 2:
	                    attackRadius = 2;
	                    return;
	                case 3:
	                    attackRadius = 4;
	                    return;
	                case 4:
	                case 5:
	                    attackRadius = 6;
	                    return;
	                case 6:
	                    attackRadius = 7;
	                    break;
                }
                return;
            }
        }
    }
	
	public final void updateRespawn() {
		if (super.active) {
			if (animState == 21)
                this.updateTimedWalk();
            super.updateRespawn();
		} else {
	            // The check uses the value before the increment, so respawn happens on the 172nd
	            // inactive call. spawn resets the timer.
	            if (respawnTimer++ > 170 && respawnsLeft > 0) {
	            	// This restores the position removeFromScene saved, which removeFromScene had
	            	// cleared on the sprite.
	            	sprite.prevGridX = this.savedGridX;
	            	sprite.prevGridY = this.savedGridY;
	            	sprite.prevSubX = this.savedSubX;
	            	sprite.prevSubY = this.savedSubY;
	                super.setHidden(true);
	                spawn(super.level, this.variant);
	                Engine.game.addEntity(this);
	            }
		}
	}
	
	public final void update() {
		// Nothing runs unless this actor and the player are active and variant is non-zero.
		if (super.active == true && Engine.game.player.active == true && variant != 0) {
			if (invulnTimer > 0) invulnTimer--;
			// ageTicks counts 0..100 and then resets, so lifeCounter drops by one every 101 ticks.
			if (ageTicks >= 100) { ageTicks = 0; if (lifeCounter > 0) lifeCounter--; }
			else ageTicks++;
			
			hitTest(Engine.game.player.gridX, Engine.game.player.gridY, Engine.game.player.subX, Engine.game.player.subY, false);
            switch(animState) {
                case 2:
                	updateChase();
                	break;
                case 8:
                	updateAttack();
                	break;
                case 11:
                	updateHold();
                	break;
                case 12:
                	if (cooldownTimer > 0) cooldownTimer--;
                	else removeFromScene();
                	break;
            }
            // The player is checked again because the hit test or the state handler can deactivate
            // it.
            if (!Engine.game.player.active) {
            	animState = 0;
            	this.chasing = false;
            	super.nextState = 1;
            }
		}
	}
	
	/** Updates chase AI behavior: waits out the move delay, then seeks the target or wanders. */
	public final void updateChase() {
		// Decisions happen only when moveTimer is 0. After a move starts, the next moveDelay ticks
		// are skipped.
		if (moveTimer == 0) {
			boolean inReach = reachesTarget(cellX, cellY);
			if(chasing) {
				if (inReach && moveStep == 0 && !pendingRedirect) {
					setDirection(directionTo(cellX, cellY, targetX, targetY));
					// Half the attack radius is used here; for example, 7 gives 3.
					if (this.flipped && withinRadius(cellX, cellY, targetX, targetY, (byte)(attackRadius >> 1))
							&& canMoveTo(Engine.game.player.directionAt(dir))
							&& nextRandom(2) == 1)
						pendingRedirect = true;
					else beginAttack();
				} else updateSeek();
			} else if (seesTarget() && moveStep == 0) {
				chasing = true;
				setDirection(directionTo(cellX, cellY, targetX, targetY));
				setChase();
			} else updateWander();
			// The timer reloads only when a move started this tick.
			if (moveStep == 1) moveTimer = moveDelay;
		} else moveTimer--;
	}
	
	public final void updateAttack() {
        // For group 0, cooldownLimit is 18 plus the slot count of group attackGroup. With
        // attackGroup 3 and four slots in group 3, the limit is 22.
        if (cooldownTimer >= cooldownLimit) {
        	if (group == 0) {
        		super.nextState = attackGroup;
        		cooldownLimit = (byte)(18 + getTileLength(attackGroup));
            	cooldownTimer = 0;
        	} else {
        		chasing = true;
            	setDirection(directionTo(cellX, cellY, targetX, targetY));
            	cooldownTimer = 0;
            	setChase();
        	}
        } else { cooldownTimer++; }
        checkCollision();
	}
	
	public final void updateTimedWalk() {
        if(moveStep == 0) {
        	waitTimer--;
        	if (waitTimer == 0 || !canMoveTo(dir)) revertState();
        	else {
        		moveStep = speedStep;
        		nextSpeed = speedStep;
        	}
        } 
    }
	
	/** Holds position; move types 7 and 8 turn on the spot, reversing the turn direction when blocked. */
	public final void updateHold() {
        if (seesTarget()) {
            resetMoveState();
            waitTimer = 0;
		} else if (moveType == 7 || moveType == 8) {
            if (waitTimer == 0) {
            	byte nextDir = nextDirection(dir);
                byte fx = Engine.game.map.stepX(nextDir, cellX, (byte)1);
                byte fy = Engine.game.map.stepY(nextDir, cellY, (byte)1);
                // The half-cell coordinates split into a cell and a sub-offset. For example, fx 7
                // gives cell 3 with sub-offset 4, and an odd fy gives sub-offset 2. This uses the
                // same scale as checkCollision.
                byte cell = Engine.game.map.tileAt((byte)(fx >> 1), (byte)(fy >> 1), fx % 2 == 0 ? (byte)(0) : (byte)(4), fy % 2 == 0 ? (byte)(0) : (byte)(2), (byte)1);
                // Tile codes 0, 3 and 8 are passable, the same set canMoveTo uses.
                boolean blocked = (cell != 0 && cell != 3 && cell != 8);
                if (blocked) {
                	// When the turn is blocked, the turning sense flips and the next direction is
                	// recomputed from the unchanged dir.
                	clockwise = !clockwise;
                	nextDir = nextDirection(dir);
                }
                dir = nextDir;
                // The actor turns once every 16 calls: 15 decrements, then a turn.
                waitTimer = 15;
            } else waitTimer--;
        }
	}
	
	/** Returns the next direction in turning order, one way or the other depending on clockwise. */
	private byte nextDirection(byte current) {
		// The direction cycle is 0→1→3→2. For example, current 3 with clockwise true gives 2. A
		// direction not in the list is treated as index 0.
		byte[] dirs = { 0, 1, 3, 2 };
		byte currentIndex = 0;
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i] == current) {
				currentIndex = (byte)(i);
				break;
			}
		}
		byte idx;
		if (clockwise) {
			idx = (byte)(currentIndex + 1);
			if (idx > 3) idx = 0;
		} else {
			idx = (byte)(currentIndex - 1);
			if (idx < 0) idx = 3;
		}
		return dirs[idx];
	}
	
	/** Resets this enemy's movement type for its current level. */
	private boolean resetMoveState() {
		byte state = this.moveType;
		switch(level) {
			// Levels 1 and 3 force move type 2. Other levels re-apply the current moveType.
			case 1: state = 2; break;
			case 3: state = 2; break;
		}
		return setMoveState(state);
	}

    public final void updateWander() {
        if(waitTimer <= 0 && moveStep == 0) {
            // There is a 1-in-4 chance to stand still for 1–10 ticks. Otherwise the actor walks
            // with half that wait, 0–5; a wait of 0 or 1 walks one step.
            byte rnd = (byte)(nextRandom(4));
            dir = (byte)(nextRandom(4));
            waitTimer = (byte)(nextRandom(10) + 1);
            if (rnd == 0) {
                walking = false;
            } else {
                walking = true;
                waitTimer >>= 1;
            }
        }
        if(walking) {
            if(moveStep == 0) {
                if(!canMoveTo(dir)) {
                    // Clearing the wait makes the next call pick a new plan.
                    waitTimer = 0;
                    return;
                }
                waitTimer--;
                moveStep = speedStep;
                nextSpeed = speedStep;
            }
        } else waitTimer--;
    }

    public final void setChase() {
    	animState = 2;
        moveStep = 0;
        nextState = 1;
    }
    
	/** Sorts the four neighbouring directions by distance to the target and picks the first open one other than the last direction. */
	public final byte pickBestDirection() {
		// pendingRedirect is one-shot and skips the distance search.
		if (pendingRedirect) {
			pendingRedirect = false;
			return Engine.game.player.directionAt(dir);
		}
		Candidate[] candidates = new Candidate[4];
		for (int i = 0; i < candidates.length; i++) {
			candidates[i] = new Candidate();
			byte tx = Engine.game.map.stepX((byte)(i), cellX, (byte)1);
			byte ty = Engine.game.map.stepY((byte)(i), cellY, (byte)1);
			// The distance is squared and computed in int, so byte coordinates cannot overflow.
			candidates[i].distSq = (targetX - tx) * (targetX - tx) + (targetY - ty) * (targetY - ty);
			candidates[i].dir = (byte)(i);
		}
		for (int i = 0; i < candidates.length; i++) {
            for (int j = i + 1; j < candidates.length; j++) {
                if (candidates[i].distSq > candidates[j].distSq) {
                	Candidate tmp = candidates[i];
                	candidates[i] = candidates[j];
                	candidates[j] = tmp;
                }
            }
        }
		for (int i = 0; i < candidates.length; i++) {
			if (canMoveTo(candidates[i].dir)) {
				if (candidates[i].dir != this.lastDirection)
					return candidates[i].dir;
			}
		}
		// This is reached only when no open direction differs from lastDirection.
		stuckCounter++;
		return this.lastDirection;
	}
	
	/** When chasing and not moving, steps in the best direction toward the target. */
	public final void updateSeek() {
		if (moveStep == 0) {
			// The direction player.directionAt(dir) returns is excluded from the candidates.
			lastDirection = Engine.game.player.directionAt(dir);
			byte best = pickBestDirection();
			if (needsRedirect) {
                needsRedirect = false;
            }
			// The chase is dropped on the third fallback, and the counter starts over.
			if (stuckCounter > 2) {
				this.chasing = false;
				stuckCounter = 0;
                return;
            }
			if (canMoveTo(best)) {
                dir = best;
                moveStep = speedStep;
                nextSpeed = speedStep;
            }
		} 
	}

    /** Tests whether the given direction is walkable from the enemy's current cell and position. */
    public final boolean canMoveTo(byte d) {
        // -1 means no direction.
        if (d == -1) {
        	return false;
        } else {
        	byte cell = Engine.game.map.tileToward((byte)1, prevGridX, prevGridY, prevSubX, prevSubY, d);
            if (cell != 0 && cell != 3 && cell != 8) return false;
            else return true;
        }
    }

    /** Tests whether the target cell lies in the sight box in front of this enemy. */
    public final boolean seesTarget() {
    	byte x1 = 0, y1 = 0, x2 = 0, y2 = 0;
    	if(dir < 0) return false;
        // The box side is sightRange plus a third of it; 10 gives 13.
        byte half = (byte)(sightRange / 3);
        x2 = y2 = (byte)(sightRange + half);
        switch(dir) {
            case 0:
            	x1 = (byte)(cellX - sightRange);
            	y1 = cellY;
            	break;
            case 1:
            	x1 = (byte)(cellX - sightRange);
            	y1 = (byte)(cellY - sightRange);
            	break;
            case 2:
            	x1 = cellX;
            	y1 = cellY;
            	break;
            case 3:
                x1 = cellX;
                y1 = (byte)(cellY - sightRange);
                break;
        }
        if(x1 < 0) {
        	// A corner clamped to zero widens the box by the same amount. cellX 3 with sightRange
        	// 10 gives x1 -7, which becomes x1 0 with x2 20.
        	x2 -= x1;
        	x1 = 0;
        }
        if(y1 < 0) {
            y2 -= y1;
            y1 = 0;
        }
        if (Engine.game.map.rectContains(x1, y1, x2, y2, targetX, targetY)) return true;
        return false;
	}
	
    /**
     * This is true if attackPattern reaches the target from (cx,cy) in any of the four
     * directions.
     */
    public final boolean reachesTarget(byte cx, byte cy) {
		for (int i = 0; i < 4; i++) {
			if (Engine.game.map.patternHits(attackPattern, cx, cy, (byte)i, targetX, targetY))
				return true;
		}
		return false;
	}
	
    /** Tests whether (qx,qy) lies within the square of the given radius around (px,py). */
	public final boolean withinRadius(byte px, byte py, byte qx, byte qy, byte radius) {
		// The square has side 2r+1, computed in int. Radius 3 accepts qx from px-3 to px+3.
		int left = px - radius;
		int top = py - radius;
		int size = (radius << 1) + 1;
		if (qx < left || qy < top || qx >= (left + size) || qy >= (top + size))
			return false;
		return true;
	}
    
    /** Damages the player when the current attack pattern reaches it. */
    public final boolean checkCollision() {
    	byte gx1 = 0, gy1 = 0, gx2 = 0, gy2 = 0, gx3 = 0, gy3 = 0;
        byte d = dir;
        
        if (slotIndex > -1 && slots[group][slotIndex].count > 0) {
        	gx1 = slots[group][slotIndex].data[0];
    		gy1 = slots[group][slotIndex].data[1];
    		// Positions are in half cells: gridX*2 + subX/4. For example, gridX 5 with subX 4
    		// gives 11.
    		gx2 = (byte)(gridX * 2 + subX / 4);
    		gy2 = (byte)(gridY * 2 + subY / 2);
    		gx3 = (byte)(Engine.game.player.gridX * 2 + Engine.game.player.subX / 4);
    		gy3 = (byte)(Engine.game.player.gridY * 2 + Engine.game.player.subY / 2);
    		
    		if (Engine.game.map.patternHits(gx1, gx2, gy2, d, gx3, gy3)) {
    			Engine.game.player.takeDamage(gy1, slots[group][slotIndex].data[2]);
    			return true;
    		}
        }

        return false;        
	}
    
    public final boolean chanceRoll(int n) {
		int roll = nextRandom(10);
		// roll is 0..9, so n 5 succeeds 6 times in 10.
		if (roll <= n) return true;
		return false;
	}
    
    public final void beginAttack() {
        moveStep = 0;
        animState = 8;
        hasTarget = true;
        nextState = 0;
        cooldownLimit = defaultCooldown;
        // A pending redirect takes the slot count of group 0 as the limit and consumes the flag.
        if (!needsRedirect) cooldownLimit = defaultCooldown;
        else { cooldownLimit = getTileLength((byte)0); needsRedirect = false; }
        attackGroup = 3;
        cooldownTimer = 0;
    }
    
    /** Applies a hit of the given amount from source; repeated hits trigger a redirect instead of the hurt state. */
    public final void takeDamage(int amount, byte source) {
		// Hits are ignored in states 0 and 12 or once health is gone.
		if (animState != 0
			&& animState != 12
			&& super.health > 0) {
			applyDamage(amount);
			// Read as (lifeCounter < 3 && invulnTimer == 0) || health <= 0. A lethal hit always
			// enters the hurt state. Otherwise a fourth hit, or one taken while invulnerable,
			// starts 30 invulnerable ticks and a redirect.
			if (lifeCounter < 3 && invulnTimer == 0 || health <= 0) {
				lifeCounter++;
				animState = 7;
				super.nextState = 2;
			} else {
				this.moveTimer = 0;
				lifeCounter = 0;
				invulnTimer = 30;
				needsRedirect = true;
			}
			hitSource = source;
			if (!hasTarget) hasTarget = true;
		}
    }
    
    public final void tickMovement() {
        // -1 means nothing is pending; the pending group starts. The counter restarts at -1 so the
        // increment brings it to 0.
        if (super.nextState != -1) {
        	changePhase(super.nextState);
        	super.tickCounter = -1;
        }
        super.tickCounter++;
        if (super.group == 1) {
        	// For group 1, the old cells are released only on the first step of a move.
        	if (super.moveStep == this.speedStep) {
        		releaseCells(super.prevGridX, super.prevGridY, super.prevSubX, super.prevSubY, super.dir, false);
        		releaseCells(super.prevGridX, super.prevGridY, super.prevSubX, super.prevSubY, false);
        	}
        }
        // State 12 freezes movement.
        if (animState != 12)
      	  advanceMove();
        setDirection(dir);
        sprite.gridX = super.gridX;
        sprite.gridY = super.gridY;
        sprite.subX = super.subX;
        sprite.subY = super.subY; 
    }
    
    public final void syncSprite() {
    	// Setting both the current and the previous position means the first depth sort sees no
    	// movement.
    	sprite.prevGridX = sprite.gridX = prevGridX = gridX;
		sprite.prevGridY = sprite.gridY = prevGridY = gridY;
		sprite.prevSubX = sprite.subX = prevSubX = subX;
		sprite.prevSubY = sprite.subY = prevSubY = subY;
		sprite.dir = dir;
		Engine.game.addEntity(Engine.game.map.sprites[tileIndex & 0xFF]);
		Engine.game.addEntity(this);
    }
    
    /**
     * This is the slot count of a group; a negative index gives 0.
     */
    public final byte getTileLength(byte index) {
    	if (index > -1) return (byte)(super.slots[index].length);
    	return 0;
    }
	
	public final void chooseAction() {
		// A pending reset overrides the group logic.
		if (pendingReset) {
			pendingReset = false;
			Engine.game.sounds.stop();
			changePhase((byte)0);
			return;
		}
		switch (super.group) {
			case 0:
				changePhase((byte)0);
				return;
			case 1:
				changePhase(super.group);
				return;
			case 2:
				if (super.health > 0) {
					animState = 8;
					setDirection(directionTo(cellX, cellY, targetX, targetY));
					if (moveType == 3) {
						// Java binds each else to the nearest if. With a target, a 6-in-10 roll
						// gives limit 0, otherwise the default. With no target, the limit is 0.
						if (hasTarget)
							if (chanceRoll(5))
								cooldownLimit = 0;
							else cooldownLimit = defaultCooldown;
						else cooldownLimit = 0;
					} else cooldownLimit = defaultCooldown;
					changePhase((byte)1);
					cooldownTimer = 0;
				} else beginDying();
				return;		
			case 3:
				changePhase((byte)1);
				return;
		}
		changePhase((byte)1);
		return;
	}
	
    /** Enters the dying state, stepping the slot index back. */
    public final void beginDying() {
    	animState = 12;
    	super.slotIndex--;
        cooldownTimer = 6;
    }
    
    /** Removes this enemy after the dying state, remembering its position for a later respawn. */
    public final void removeFromScene() {
    	this.chasing = false;
		hasTarget = false;
		savedGridX = gridX;
		savedGridY = gridY;
		savedSubX = subX;
		savedSubY = subY;
		// The zeroed prev position is what updateRespawn later overwrites with the saved one.
		sprite.prevGridX = 0;
		sprite.prevGridY = 0;
		sprite.prevSubX = 0;
		sprite.prevSubY = 0;
		super.setHidden(false);
		Engine.game.sounds.play((byte)5, (byte)(tileIndex & 0xFF));
    }
    
  /** Restores the saved animation state once the wait countdown expires or the way is blocked. */
   	public final void revertState() {
   		animState = savedState;
   		super.nextState = 0;
   		Engine.game.sounds.stop();
   	}
       
    public final void render() {
		// In state 12 the actor is drawn only on even cooldown ticks, which makes it blink.
		if (animState != 12
			|| (animState == 12 && (cooldownTimer % 2 == 0)))
			super.render();
	}
	
  /** Returns a random int in [0, i) using modulo reduction. */
	public final int nextRandom(int i) {
		return Math.abs(GameMain.instance.random.nextInt() % i);
	}

	/** The opposite direction. */
	public final byte directionAt(byte d) {
		return (byte)(3 - d);
	}

}
