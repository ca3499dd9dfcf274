/*
 * Checks where IniChecker finds its ini. With no name given, it looks beside a jar on
 * java.class.path or inside a folder on it. A given name that lies in no such folder is found as a
 * class path resource.
 */
package JalraLio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniCheckerTest
{
    @TempDir
    File m_Dir;

    /**
     * The search for the ini szIniFile with szClassPath as java.class.path.
     */
    IniChecker FoundWith(String szClassPath, String szIniFile)
    {
        // java.class.path is swapped only for the constructor and restored in finally, even if it
        // throws, so later tests and ServerProcess.Launch see the real class path.
        String szSaved = System.getProperty("java.class.path");
        System.setProperty("java.class.path", szClassPath);
        try
        {
            return new IniChecker(false, szIniFile);
        }
        finally
        {
            System.setProperty("java.class.path", szSaved);
        }
    }

    @Test
    void ClassPathSearchFindsBothSpellings() throws Exception
    {
        File app = new File(m_Dir, "app");
        app.mkdir();
        Files.writeString(new File(app, "jalralio.ini").toPath(), "ServerPort=5001\n");
        // A jar entry is looked up in its folder, here with the lower-case file name, while a
        // folder entry is searched itself, here with the mixed-case name.
        assertEquals(app.getPath() + "/jalralio.ini", FoundWith(app.getPath() + "/JalraLio.jar", null).m_szIniName);

        File conf = new File(m_Dir, "conf");
        conf.mkdir();
        Files.writeString(new File(conf, "JalraLio.ini").toPath(), "ServerPort=5002\n");
        assertEquals(conf.getPath() + "/JalraLio.ini", FoundWith(conf.getPath(), null).m_szIniName);
    }

    @Test
    void ResourceSearchFindsIniThatNoFolderHolds()
    {
        // resource.ini lies only among the test classes, which the system class loader serves
        assertEquals(5003, FoundWith(m_Dir.getPath(), "resource.ini").GetServerPort());
    }
}
