/*
 * Checks that Config.reload reads a properties file and a server JSON file from the storage
 * directory, with values from the JSON file winning over the same key in the properties file. Each
 * test writes both files, calls reload, then reads values back through Config or System. The
 * @After step deletes both files and clears the keys from System, so no value carries over into a
 * later test in the same JVM.
 */
package tv.zalvetra.console.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @After
    public void clear() {
        // The tests may leave these keys set as system properties in the shared JVM, so each one
        // is cleared, including the key outside the known set.
        for (String key : new String[] { "OUYA_SERVER_URL", "LOC_MULTIPLIER", "NOT_A_CONFIG_KEY" }) {
            System.clearProperty(key);
        }
        new File(FileUtils.getStorageDirectory(), "ouya_config.properties").delete();
        new File(FileUtils.getStorageDirectory(), "ouya_config.server.json").delete();
    }

    @Test
    public void listedKeysLoadAndTheServerFileWins() throws IOException {
        write("ouya_config.properties",
                "OUYA_SERVER_URL=http://127.0.0.1:1\nLOC_MULTIPLIER=2.5\nNOT_A_CONFIG_KEY=x\n");
        write("ouya_config.server.json", "{\"OUYA_SERVER_URL\":\"http://127.0.0.1:2\"}");

        Config.reload();

        // The properties file says port 1 and the JSON file says port 2, so port 2 is expected
        // here.
        assertEquals("http://127.0.0.1:2", Config.getOuyaServerUrl());
        assertEquals(2.5f, Config.getLocMultiplier(), 0f);
        // A key that Config does not know is read from the file but is never set as a system
        // property.
        assertNull(System.getProperty("NOT_A_CONFIG_KEY"));
    }

    @Test
    public void malformedServerFileAppliesNothing() throws IOException {
        write("ouya_config.properties", "OUYA_SERVER_URL=http://127.0.0.1:1\n");
        write("ouya_config.server.json", "{not json");

        Config.reload();

        // A JSON file that fails to parse adds nothing, so the value from the properties file is
        // kept.
        assertEquals("http://127.0.0.1:1", Config.getString(ConfigKey.OUYA_SERVER_URL, null));
    }

    private static void write(String name, String text) throws IOException {
        File dir = new File(FileUtils.getStorageDirectory());
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, name));
        writer.write(text);
        writer.close();
    }
}
