/*
 * Writes an ini holding only a Language line, builds Lng from it and reads one string through the
 * static LoadString. Each Load therefore replaces the language the previous one set; E gives the
 * English strings and X the German ones.
 */
package JalraLio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LngTest
{
    @TempDir
    File m_Dir;

    String Load(String szLanguage, int nStringId) throws Exception
    {
        File ini = new File(m_Dir, "lng.ini");
        Files.writeString(ini.toPath(), "Language=" + szLanguage + "\n");
        new Lng(new IniChecker(false, ini.getAbsolutePath()));
        return Lng.LoadString(nStringId);
    }

    @Test
    void LanguageLetterPicksTheStrings() throws Exception
    {
        assertEquals("Settings", Load("E", Lng.QUAROLIX_SETTINGS));
        assertEquals("Einstellungen", Load("X", Lng.QUAROLIX_SETTINGS));
        assertEquals("About " + IniChecker.PROD_NAME, Load("E", Lng.ABOUT_ABOUT_QUAROLIX));
    }
}
