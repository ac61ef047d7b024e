/*
 * Checks that SpeechLib calls this host program's event subs, counting each call with a semaphore
 * permit. Priming with a prefix that has no matching sub must throw a message naming that sub.
 * Speaking a phrase must give one started event, one ended event and one sentence event per
 * sentence.
 */
package anywheresoftware.agraham.b4j.jspeechlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.BA;
import java.util.concurrent.Semaphore;
import org.junit.Test;

/** The host program: its subs count the events. */
public class EventsTest
{
    /**
     * All three start at zero permits, so after a run availablePermits equals the number of times
     * each sub ran.
     */
    private final Semaphore started = new Semaphore(0), sentences = new Semaphore(0), ended = new Semaphore(0);

    private final BA ba = new BA(this);

    private final SpeechLib speech = new SpeechLib();

    public void speech_started() { started.release(); }

    public void speech_sentence() { sentences.release(); }

    public void speech_ended() { ended.release(); }

    @Test
    public void primingNeedsTheSub()
    {
        // The prefix Missing gives sub names such as missing_started, which this class does not
        // have.
        assertTrue(assertThrows(RuntimeException.class, () -> speech.PrimeStartedEvent(ba, "Missing"))
            .getMessage().contains("missing_started"));
        assertTrue(assertThrows(RuntimeException.class, () -> speech.PrimeSentenceEvent(ba, "Missing"))
            .getMessage().contains("missing_sentence"));
        assertTrue(assertThrows(RuntimeException.class, () -> speech.PrimeEndedEvent(ba, "Missing"))
            .getMessage().contains("missing_ended"));
    }

    @Test
    public void eventsAreRaisedOncePerHappening() throws InterruptedException
    {
        speech.Initialize();
        speech.PrimeStartedEvent(ba, "Speech");
        speech.PrimeSentenceEvent(ba, "Speech");
        speech.PrimeEndedEvent(ba, "Speech");
        speech.SaySync("One two. Three four.");
        // Leaves time for any event that arrives after SaySync returns before the counts are read.
        Thread.sleep(500);
        assertEquals(1, started.availablePermits());
        // The phrase holds two sentences, so two sentence events are expected but only one started
        // and one ended.
        assertEquals(2, sentences.availablePermits());
        assertEquals(1, ended.availablePermits());
    }
}
