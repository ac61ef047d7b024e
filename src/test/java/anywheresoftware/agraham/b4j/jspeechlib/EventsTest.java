package anywheresoftware.agraham.b4j.jspeechlib;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.BA;
import org.junit.Test;

public class EventsTest
{
    private final BA ba = new BA(this);

    private final SpeechLib speech = new SpeechLib();

    @Test
    public void primingNeedsTheSub()
    {
        assertTrue(assertThrows(RuntimeException.class, () -> speech.PrimeStartedEvent(ba, "Missing"))
            .getMessage().contains("missing_started"));
        assertTrue(assertThrows(RuntimeException.class, () -> speech.PrimeSentenceEvent(ba, "Missing"))
            .getMessage().contains("missing_sentence"));
        assertTrue(assertThrows(RuntimeException.class, () -> speech.PrimeEndedEvent(ba, "Missing"))
            .getMessage().contains("missing_ended"));
    }
}
