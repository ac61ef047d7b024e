/*
 * Tests SpeechLib by speaking into the audio file named by the MSSPEECH_OUT environment variable,
 * and checks flags, counts, pause and resume, voice selection, rate and volume. Each test starts
 * after Initialize and ClearFlags, and spoken takes one phrase's audio as the bytes the file
 * gained during that SaySync call.
 */
package anywheresoftware.agraham.b4j.jspeechlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

public class SpeechLibTest
{
    private final SpeechLib speech = new SpeechLib();

    /**
     * getenv returns null when the variable is unset, and new File(null) then throws, so the
     * variable must be set before any test runs.
     */
    private final File out = new File(System.getenv("MSSPEECH_OUT"));

    @Before
    public void initialize()
    {
        speech.Initialize();
        speech.ClearFlags();
    }

    private byte[] spoken(String phrase) throws IOException
    {
        // The length before speaking marks where this phrase's bytes begin: a file of 1000 bytes
        // that grows to 1400 yields the last 400.
        long before = out.length();
        speech.SaySync(phrase);
        byte[] all = Files.readAllBytes(out.toPath());
        return Arrays.copyOfRange(all, (int) before, all.length);
    }

    @Test
    public void saySyncSpeaksAndCounts() throws IOException
    {
        assertFalse(speech.getStartedSpeaking());
        assertTrue(spoken("The kettle is on! Tea soon.").length > 0);
        assertTrue(speech.getStartedSpeaking() && speech.getEndedWord() && speech.getEndedSentence()
            && speech.getEndedSpeaking());
        // The phrase ends in ! and ., which gives two sentences, and it holds six words.
        assertEquals(2, speech.getSentenceCount());
        assertEquals(6, speech.getWordCount());
    }

    @Test
    public void pauseHoldsSpeechUntilResume() throws InterruptedException
    {
        speech.Pause();
        speech.SayASync("Hold on.");
        // SaySync blocks, so it runs on its own thread, which leaves this thread free to check
        // that it is still waiting and then call Resume.
        Thread sync = new Thread(() -> speech.SaySync("Still holding."));
        sync.start();
        Thread.sleep(300);
        assertFalse(speech.getStartedSpeaking());
        assertTrue(sync.isAlive());
        speech.Resume();
        sync.join(5000);
        assertFalse(sync.isAlive());
        assertTrue(speech.getEndedSpeaking());
    }

    @Test
    public void voicesAreSelectedAndBadIndexReported()
    {
        int voices = speech.getNumberOfVoices();
        assertFalse(speech.GetVoiceName(speech.getVoice()).isEmpty());
        speech.setVoice(voices - 1);
        assertEquals(voices - 1, speech.getVoice());
        // The index voices is one past the last valid one, so the voice stays at voices - 1,
        // GetVoiceName returns an empty string, and the exception flag is set with a message
        // naming the index.
        speech.setVoice(voices);
        assertEquals(voices - 1, speech.getVoice());
        assertEquals("", speech.GetVoiceName(voices));
        assertTrue(speech.getExceptionFlag());
        assertTrue(speech.getExceptionMsg().contains("voice " + voices));
        speech.ClearFlags();
        assertFalse(speech.getExceptionFlag());
    }

    @Test
    public void rateAndVolumeChangeTheAudio() throws IOException
    {
        speech.setSpeechRate(-10);
        int slow = spoken("Rate and volume.").length;
        speech.setSpeechRate(10);
        assertTrue(spoken("Rate and volume.").length < slow);
        speech.setVolume(0);
        byte[] silent = spoken("Rate and volume.");
        // Volume 0 must give all-zero audio, compared with a new array of equal length, which Java
        // fills with zeros.
        assertTrue(Arrays.equals(silent, new byte[silent.length]));
    }

    @Test
    public void libraryNameAndVersion()
    {
        assertTrue(speech.DotNetLibraryName().contains("espeak-ng"));
        assertEquals(1.0, speech.DotNetLibraryVersion(), 0);
    }
}
