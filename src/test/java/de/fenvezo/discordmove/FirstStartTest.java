/*
 * Starts the stub server with an empty plug-in config and SpigotMC's latest version given as 1.0.
 * It then checks that the config gets the placeholder token, that the link file exists, that the
 * placeholder is refused while a tag can still be linked, and that no update notice appears.
 */
package de.fenvezo.discordmove;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

public class FirstStartTest {

    @Test
    public void firstStartWritesFilesAndRefusesThePlaceholderToken() throws Exception {
        PluginTest.start("", "1.0");
        assertEquals("BotToken: '[replace this with bot token]'\n", Files.readString(PluginTest.config));
        assertTrue(Main.log.exists());
        PluginTest.expect("PLEASE ENTER A VALID DISCORD BOT TOKEN IN THE CONFIG");
        PluginTest.expect("has been linked", "join Alice", "Alice /discord Alice#1234");
        // Gives the asynchronous update check time to print before the notice is ruled out.
        Thread.sleep(2000);
        assertFalse(PluginTest.output(0).contains("new update"));
    }
}
