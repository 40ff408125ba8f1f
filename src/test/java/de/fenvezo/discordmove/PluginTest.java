/*
 * Drives the plug-in through the stub console server: start resets the files and captures all
 * printed output, and each test then feeds console lines and polls that output for a text. All
 * tests share one server and one buffer and run in name order, so each one relies on the players,
 * links and voice channels left by those before it. For example, moveCommand needs Alice and Bob,
 * who are linked in linksTag. Both test classes start through this one, so they share the buffer
 * as well.
 */
package de.fenvezo.discordmove;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.bukkit.ChatColor.*;
import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.*;
import org.junit.runners.MethodSorters;

// The plug-in as the console server of stubs/ loads it, in target/server
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PluginTest {

    /**
     * Keeps every line printed since the class loaded; taking output(0).length() before a step and
     * passing it to output later selects only what that step printed.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Main.log is the link file (lines as built by link), and config.yml sits in the same folder.
     */
    static final Path config = Main.log.toPath().resolveSibling("config.yml");
    static Server server;

    /**
     * The token string becomes the whole config file, and deleting the link file and the bStats
     * config makes each start a first start for them. The stub server gets the compiled classes as
     * the plug-in, the bot token its Discord accepts, and the version its update endpoint answers.
     */
    static void start(String token, String latest) throws Exception {
        Files.createDirectories(config.getParent());
        Files.deleteIfExists(Main.log.toPath());
        Files.deleteIfExists(Path.of("plugins/bStats/config.yml"));
        Files.writeString(config, token);
        System.setOut(new PrintStream(out, true, UTF_8));
        // Both streams go into one buffer, so stack traces are searchable along with normal
        // output.
        System.setErr(System.out);
        server = Server.start(new String[] {"../classes", "stand-in-token", latest});
    }

    static String output(int from) {
        return out.toString(UTF_8).substring(from);
    }

    // Runs the lines, then waits for the text in what they print (with no lines: in all output)
    static void expect(String text, String... lines) throws Exception {
        int from = lines.length == 0 ? 0 : output(0).length();
        for (String line : lines) {
            server.console(line);
        }
        // Polls every 100 ms for at most 150 tries, about 15 seconds, since async tasks and
        // Discord replies print from other threads.
        for (int i = 0; i < 150 && !output(from).contains(text); i++) {
            Thread.sleep(100);
        }
        // The awaited text doubles as the failure message.
        assertTrue(text, output(from).contains(text));
    }

    static String link(String name, String tag) {
        // Builds one line of the link file: the offline-mode UUID of the name, a colon, the tag
        // and a newline; for Carol it ends in ":Carol#0003".
        return new Player(name, false).getUniqueId() + ":" + tag + "\n";
    }

    @BeforeClass
    public static void enable() throws Exception {
        // The token matches the one given to the Discord stub, so the bot can log in, and a latest
        // version of 2.0 is meant to trigger the update notice.
        start("BotToken: stand-in-token", "2.0");
    }

    @Test
    public void noticeAtEnable() throws Exception {
        expect("[DiscordMove] " + RED + "There is a new update of DiscordMove available.");
    }

    @Test
    public void joinReloadsLinksAndTellsOperators() throws Exception {
        // Carol's link is written straight to the file, so it can only reach Main.DiscordTag if
        // her join reads the file again.
        Files.writeString(Main.log.toPath(), link("Carol", "Carol#0003"));
        expect("Alice <- " + RED + "There is a new update", "join Alice op", "join Bob", "join Carol");
        assertTrue(Main.DiscordTag.containsValue("Carol#0003"));
        Thread.sleep(1000);
        // Bob joined without the op flag, so he must not get the notice; the pause gives a late
        // message time to show up.
        assertFalse(output(0).contains("Bob <-"));
    }

    @Test
    public void linksTag() throws Exception {
        expect("Bob <- " + GREEN + "Your discord has been linked", "Alice /discord Alice#1234", "Bob /discord Bob#5678");
        assertTrue(Files.readString(Main.log.toPath()).endsWith(link("Bob", "Bob#5678")));
        // A tag with fewer than four digits after the # is refused.
        expect("in this format: NAME#0000", "Bob /discord Bob#56");
    }

    @Test
    public void moveCommand() throws Exception {
        // The Move Me channel is created after the bot logs in, so the moves below wait for it
        // first.
        expect("Discord: created voice channel Move Me");
        Thread.sleep(1000);
        // Dave joins without a link, and Alice is put in General before she runs /move with no
        // player.
        expect("Please enter a player", "join Dave", "voice Alice#1234 General", "Alice /move");
        expect("Please enter a valid player", "Alice /move Erin");
        expect("link your discord first", "Dave /move Alice");
        expect("hasn't connected his discord", "Alice /move Dave");
        // Bob is linked but in no channel when Alice moves him; only then does he enter Move Me,
        // which the later moves rely on.
        expect("isn't in the Move Me channel", "Alice /move Bob", "voice Bob#5678 Move Me");
        Thread.sleep(1000);
        // Carol is linked but in no voice channel, so she cannot pull anyone.
        expect("Please join a voice channel first", "Carol /move Bob");
        expect("has been moved to your channel", "Alice /move Bob");
        // A successful move shows up as Discord putting Bob into Alice's channel, General.
        expect("Discord: Bob#5678 is in voice channel General");
    }

    @Test
    public void sneakClickMoves() throws Exception {
        // Only what this test prints counts from here on.
        int from = output(0).length();
        server.console("Dave shift-click Bob");
        server.console("voice Bob#5678 Move Me");
        server.console("Alice click Bob");
        Thread.sleep(1000);
        server.console("Carol shift-click Bob");
        Thread.sleep(1000);
        // one message for both hands; no move while standing or out of voice
        assertEquals(2, output(from).split("link your discord first|channel General|channel -").length);
        // Alice is linked, in General and sneaking, so this click moves Bob to her channel.
        expect("Bob#5678 is in voice channel General", "Alice shift-click Bob");
    }

    @Test
    public void voiceMarksAndOneMoveMe() throws Exception {
        // After Bob enters Move Me, both players get their [D] marks, Alice's red and Bob's green.
        expect("Alice display name: Alice[" + RED + "D" + WHITE + "]\nBob list name: Bob[" + GREEN + "D", "voice Bob#5678 Move Me");
        // Split gives 2 pieces only when the channel was created exactly once in all captured
        // output.
        assertEquals(2, output(0).split("created voice channel Move Me").length);
    }

    @Test
    public void metricsAtEnable() throws Exception {
        // start deleted this file, so a serverUuid in it shows that bStats started during this
        // run.
        assertTrue(Files.readString(Path.of("plugins/bStats/config.yml")).contains("serverUuid"));
    }
}
