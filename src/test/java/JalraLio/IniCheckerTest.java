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
     * The name of the ini that the classpath search finds with szClassPath as java.class.path.
     */
    String FoundWith(String szClassPath)
    {
        String szSaved = System.getProperty("java.class.path");
        System.setProperty("java.class.path", szClassPath);
        try
        {
            return new IniChecker(false, null).m_szIniName;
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
        assertEquals(app.getPath() + "/jalralio.ini", FoundWith(app.getPath() + "/JalraLio.jar"));

        File conf = new File(m_Dir, "conf");
        conf.mkdir();
        Files.writeString(new File(conf, "JalraLio.ini").toPath(), "ServerPort=5002\n");
        assertEquals(conf.getPath() + "/JalraLio.ini", FoundWith(conf.getPath()));
    }
}
