// Example that plays the B4J host program. Arguments: text [voice index] [rate -10..10] [volume 0..100]
import anywheresoftware.agraham.b4j.jspeechlib.SpeechLib;
import anywheresoftware.b4a.BA;
import java.util.concurrent.CountDownLatch;

/**
 * Its public methods are the subs the BA indexes, and the Speech prefix passed to the Prime calls
 * selects speech_started, speech_sentence and speech_ended.
 */
public class SpeechExample
{
    /**
     * Starts at a count of one and is released by speech_ended, and main waits on it at the end so
     * the process stays alive until the ended event has printed.
     */
    private static final CountDownLatch ended = new CountDownLatch(1);

    public void speech_started() { System.out.println("event: speech_started"); }

    public void speech_sentence() { System.out.println("event: speech_sentence"); }

    public void speech_ended()
    {
        System.out.println("event: speech_ended");
        ended.countDown();
    }

    public static void main(String[] args) throws InterruptedException
    {
        BA ba = new BA(new SpeechExample());
        SpeechLib speech = new SpeechLib();
        speech.Initialize();
        speech.PrimeStartedEvent(ba, "Speech");
        speech.PrimeSentenceEvent(ba, "Speech");
        speech.PrimeEndedEvent(ba, "Speech");
        // Cases fall through: four arguments set volume, rate and voice, three set rate and voice,
        // two set only the voice, and one keeps the defaults. For example, the arguments hello 1 5
        // set rate 5 and then voice 1.
        switch (args.length) // falls through
        {
            case 4: speech.setVolume(Integer.parseInt(args[3]));
            case 3: speech.setSpeechRate(Integer.parseInt(args[2]));
            case 2: speech.setVoice(Integer.parseInt(args[1]));
        }
        System.out.println(speech.getVersion() + " " + speech.DotNetLibraryName() + " " + speech.DotNetLibraryVersion()
            + ", voices " + speech.getNumberOfVoices() + ", voice " + speech.GetVoiceName(speech.getVoice())
            + ", rate " + speech.getSpeechRate() + ", volume " + speech.getVolume());
        // At least the text argument must be given, since args[0] is read here.
        speech.SaySync(args[0]);
        System.out.println("StartedSpeaking " + speech.getStartedSpeaking() + ", EndedSpeaking "
            + speech.getEndedSpeaking() + ", EndedSentence " + speech.getEndedSentence() + ", EndedWord "
            + speech.getEndedWord() + ", SentenceCount " + speech.getSentenceCount() + ", WordCount "
            + speech.getWordCount() + ", ExceptionFlag " + speech.getExceptionFlag() + ", ExceptionMsg "
            + speech.getExceptionMsg());
        ended.await();
    }
}
