package de.fenvezo.discordmove;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

public class FirstStartTest {

    // Job 1, and job 2 when SpigotMC's latest version is the plug-in's own
    @Test
    public void firstStartWritesFilesAndRefusesThePlaceholderToken() throws Exception {
        JobsTest.start("", "1.0");
        assertEquals("BotToken: '[replace this with bot token]'\n", Files.readString(JobsTest.config));
        assertTrue(Main.log.exists());
        JobsTest.expect("PLEASE ENTER A VALID DISCORD BOT TOKEN IN THE CONFIG");
        JobsTest.expect("has been linked", "join Alice", "Alice /discord Alice#1234");
        Thread.sleep(2000);
        assertFalse(JobsTest.output(0).contains("new update"));
    }
}
