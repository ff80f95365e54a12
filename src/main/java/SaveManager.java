import javax.microedition.rms.RecordStore;

/**
 * Persists progress, options and total score in RMS record stores.
 */
public final class SaveManager {
	
	public static int scoreCap = 999999;
	
	public boolean soundEnabled;
	public boolean hasSave;
	public byte extraData;
	public ScoreTable soundQueue;
	public int score;

	public static byte[] saveBuffer;
	
	public SaveManager() {
		this.hasSave = false;
		this.soundQueue = new ScoreTable();
        // Layout of the 269 bytes: 0 world, 1 level, 2 stage, 3 difficulty, 4 health, 5–8 score, 9
        // extraData, 10–265 flags, 267 save marker, 268 game flags.
        saveBuffer = new byte[269];
	}
	
	public final void saveGame() {
		resetSaveState();
		// Byte 267 stays 0 here, so loadProgress reads this record with hasSave false.
		saveBuffer[1] = 1;
		saveBuffer[2] = 29;
		saveBuffer[3] = 40;
		saveBuffer[4] = 40;
        writeRecord("saveData", saveBuffer, saveBuffer.length);
        
		Engine.game.levelIndex = 1;
		Engine.game.stageIndex = 29;
		Engine.game.player.setState(saveBuffer[4]);
	}
	
	public final void resetSaveState() {
		for(int i = 0; i < saveBuffer.length; i++) saveBuffer[i] = 0;
		Engine.game.worldIndex = 0;
        Engine.game.flags = 0;
        score = 0;
        Engine.game.sounds.musicOn = false;
        Engine.game.sounds.sfxOn = false;
        Engine.game.sounds.volume = 0;
        Engine.game.sounds.soundLevel = 7;
	}
	
	public final int readInt(byte[] buf, int i) {
		// Little-endian. Masking each byte with 255 stops sign extension; 1000 is stored as 0xE8,
		// 0x03, 0, 0.
		return buf[i] & 255 | (buf[i + 1] & 255) << 8 | (buf[i + 2] & 255) << 16 | (buf[i + 3] & 255) << 24;
	}
	
	public final int writeInt(byte[] buf, int i, int value) {
		buf[i + 3] = (byte)(value >>> 24);
		buf[i + 2] = (byte)(value >> 16);
		buf[i + 1] = (byte)(value >> 8);
		buf[i + 0] = (byte)value;
		// Returns the number of bytes written.
		return 4;
	}
	
	public final byte[] readRecord(String name) {
        byte[] data = null;
        RecordStore r = null;
        try {
            // Reads the most recently added record ID. Any exception results in null.
            int i = (r = RecordStore.openRecordStore(name, false)).getNextRecordID() - 1;
            data = r.getRecord(i);
            r.closeRecordStore();
        } catch (Exception ex) {
            // A store that the failed read left open is closed.
            try { r.closeRecordStore(); } catch (Exception e) { /* no-op */ }
        }
        return data;  // returns null when record is missing — callers must handle null
    }

	/** Writes a byte array as a record to the named RMS store, replacing any existing data. */
	public final boolean writeRecord(String name, byte[] data, int len) {
        RecordStore r = null;
        try {
            if ((r = RecordStore.openRecordStore(name, true)).getNumRecords() > 0) {
                r.closeRecordStore();
                RecordStore.deleteRecordStore(name);
                r = RecordStore.openRecordStore(name, true);
            }
            r.addRecord(data, 0, len);
            r.closeRecordStore();
            return true;
        } catch (Exception ex) {
            // A store that the failed write left open is closed.
            try { r.closeRecordStore(); } catch (Exception e) { /* no-op */ }
            return false;
        }
    }

    /** Deletes the named RMS record store. */
    public final void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) { /* no-op */ }
    }

    /** Writes the total score array to the "totalScore" record store. */
	public final void saveTotalScore(byte[] data) {
        writeRecord("totalScore", data, data.length);
    }

    /** Reads and returns the total score record, or null if it doesn't exist. */
	public final byte[] loadTotalScore() {
		return readRecord("totalScore");
	}

	/** Persists options: sound preference plus the player's life counter. */
    public final void saveOptions() {
        byte[] opts = new byte[2];
        if (soundEnabled) opts[0] = 1; else opts[0] = 0;
        opts[1] = Engine.game.player.lifeCounter;
        writeRecord("option", opts, opts.length);
    }

    /** Loads saved options record and applies sound setting and lives counter. */
    public final void loadOptions() {
        byte[] opts = readRecord("option");
        // A missing or short record falls back to defaults and writes them back.
        if (opts == null || opts.length <= 1) {
            soundEnabled = true;
            Engine.game.player.lifeCounter = 0;
            saveOptions();
        } else {
            if(opts[0] == 0) soundEnabled = false;
            else soundEnabled = true;
            Engine.game.player.lifeCounter = opts[1];
        }
    }

    /** Serializes current game state to the save buffer and writes it to RMS. */
    public final void saveProgress(int mapLevel, int mapTile, int step) {
		saveBuffer[0] = (byte)mapLevel;
		saveBuffer[1] = (byte)mapTile;
		saveBuffer[2] = (byte)step;
		saveBuffer[3] = Engine.game.player.difficulty;
		saveBuffer[4] = Engine.game.player.health;
		writeInt(saveBuffer, 5, score);
		saveBuffer[9] = extraData;
		for (short i = 0; i < 256; i++)
			if(Engine.game.sounds.isFlagSet(i)) saveBuffer[10 + i] = 1;
			else saveBuffer[10 + i] = 0;
		saveBuffer[267] = 1;
        saveBuffer[268] = Engine.game.flags;
        hasSave = false;
        try {
        	hasSave = writeRecord("saveData", saveBuffer, saveBuffer.length);
        } catch (Exception ex) { /* no-op */ }
	}
	
	/** Reads the save record from RMS and restores level, difficulty, health, score, and flags. */
	public final void loadProgress() {
		// Only a full-length record replaces the buffer. Otherwise the current buffer contents are
		// applied.
		if (readRecord("saveData") != null && readRecord("saveData").length == saveBuffer.length) {
			saveBuffer = readRecord("saveData");
		}
		Engine.game.worldIndex = saveBuffer[0];
		Engine.game.levelIndex = saveBuffer[1];
		Engine.game.stageIndex = saveBuffer[2];
		Engine.game.player.difficulty = saveBuffer[3];
		Engine.game.player.setState(Engine.game.player.difficulty);
		Engine.game.player.health = saveBuffer[4];
		score = readInt(saveBuffer, 5);
		extraData = saveBuffer[9];
		for (short i = 0; i < 256; i++) {
			if(saveBuffer[10 + i] == 1) Engine.game.sounds.setFlag(i, true);
			else Engine.game.sounds.setFlag(i, false);
		}
		if (saveBuffer[267] == 1) hasSave = true;
		else hasSave = false;
		Engine.game.flags = saveBuffer[268];
	}
	
	public final void queueSound(int n) {
		if (soundEnabled) soundQueue.add(n);
	}
	
	public final void clearSounds() {
		soundQueue.clear();
	}
	
    public final int addScore(int points) {
    	int i;
    	// The score is capped at scoreCap; 999990 plus 20 gives 999999. There is no lower bound.
    	if ((i = score + points) >= scoreCap) score = scoreCap;
    	else score = i;
    	return score;
    }

}
