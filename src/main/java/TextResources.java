/*
 * Loads the game's interface strings for one language from a bundled resource into a shared static
 * array, and returns them by index.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class TextResources {	
	
	public static String[] languageNames = { "ENGLISH", "FRANCAISE", "ITALIAN", "GERMAN", "SPANISH", "CZECH" };
	public static String[] languageFiles = { "English_utf.txt", "French_utf.txt", "Italian_utf.txt", "German_utf.txt", "Spanish_utf.txt", "Czech_utf.txt" };
	public static String[] strings = new String[52];
	
	public final void loadLanguage(int language) {
        // An index past the list falls back to the first language file.
        if(language >= languageFiles.length) language = 0;

		String nameString = languageFiles[language];

        try {
            InputStream in = getClass().getResourceAsStream(nameString);
            DataInputStream dataIn = new DataInputStream(in);
            // Each entry is read with readUTF. A failed read ends loading and leaves the remaining
            // entries as they were.
            for(int i = 0 ; i < strings.length ; ++i)
            	strings[i]=dataIn.readUTF();
            System.gc();
            in.close();
            System.gc();
        } catch(Exception stringsLoadError) {
        }
	}
	
	/** Returns the localized string for id, or "null" if it is not loaded. */
	public static final String getString(int id) {
		if (strings[id] == null) return "null";
		return strings[id];
	}

}
