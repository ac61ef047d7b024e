/*
 * Exposes a native speech library to B4J code. Initialize loads the "MSSpeech" native library
 * through JNA and binds it to the nested MSSpeech interface; after that, each public property or
 * action forwards straight to the matching native function. The three Prime methods each check
 * that the caller's event sub exists, then start a daemon thread that blocks in a native wait call
 * and raises a B4J event every time that call returns. All state lives in the single MSmethods
 * proxy, which the caller's thread and the event threads share, so Initialize must run before any
 * other member.
 */
package anywheresoftware.agraham.b4j.jspeechlib;

import anywheresoftware.b4a.BA;

import com.sun.jna.Library;
import com.sun.jna.Native;

@BA.Author("Jordan Sample")
@BA.Version(1.10f)
@BA.ShortName("SpeechLib")

public class SpeechLib
{
    private static final double version = 1.1;

    /**
     * JNA proxy for the native library; it stays null until Initialize runs, so any forwarding
     * call made earlier throws a NullPointerException.
     */
    MSSpeech MSmethods;

    public double getVersion() { return version;}

    public void LIBRARY_DOC(){}

    public void Initialize()
    {
        // JNA resolves the name "MSSpeech" to the platform's library file and maps each interface
        // method to the native export with the same name.
        MSmethods = Native.loadLibrary("MSSpeech", MSSpeech.class);
    }

    /**
     * The hidden Prime methods are meant to be called by the B4A/B4J framework with the caller's
     * BA context and event prefix, not by user code.
     */
    @BA.Hide
    public void PrimeStartedEvent(final BA ba, String EventName)
    {
        // For example, EventName "Speech" becomes "speech_started", matching how htSubs stores sub
        // names in lower case.
        final String event = EventName.toLowerCase() + "_started";

        // Fails fast on the caller's thread, before any thread starts, when the user has not
        // written the handler sub.
        if (ba.htSubs.get(event) == null)
        {
            throw new RuntimeException("Event : Sub " + event + " not found!");
        }

        Runnable runner = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The loop ends only by an exception. Each pass blocks in the native wait,
                    // then posts the event without parameters to the main thread, because handlers
                    // must not run on this worker thread.
                    while (true)
                    {
                        MSmethods.WaitForStart();
                        ba.raiseEventFromDifferentThread(this, null, 0, event, false, null);
                    }
                }
                catch (Exception e)
                {
                    String exception = "Exception : " + e.getMessage();
                    // If the exception wraps another one, the inner cause's message is logged
                    // instead, since it carries the real native error text.
                    if (e instanceof java.lang.reflect.InvocationTargetException)
                    {
                        exception = "Exception : " + e.getCause().getMessage();
                    }
                    BA.Log(event + " error : " + exception);
                }
            }
        };
        Thread thread = new Thread(runner);
        // A daemon thread does not keep the JVM alive, so an endless wait cannot block the
        // application from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Works the same way as PrimeStartedEvent, but uses the "_sentence" suffix and the native
     * WaitForSentence call.
     */
    @BA.Hide
    public void PrimeSentenceEvent(final BA ba, String EventName)
    {
        final String event = EventName.toLowerCase() + "_sentence";

        if (ba.htSubs.get(event) == null)
        {
            throw new RuntimeException("Event : Sub " + event + " not found!");
        }

        Runnable runner = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    while (true)
                    {
                        MSmethods.WaitForSentence();
                        ba.raiseEventFromDifferentThread(this, null, 0, event, false, null);
                    }
                }
                catch (Exception e)
                {
                    String exception = "Exception : " + e.getMessage();
                    if (e instanceof java.lang.reflect.InvocationTargetException)
                    {
                        exception = "Exception : " + e.getCause().getMessage();
                    }
                    BA.Log(event + " error : " + exception);
                }
            }
        };
        Thread thread = new Thread(runner);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Works the same way as PrimeStartedEvent, but uses the "_ended" suffix and the native
     * WaitForEnd call.
     */
    @BA.Hide
    public void PrimeEndedEvent(final BA ba, String EventName)
    {
        final String event = EventName.toLowerCase() + "_ended";

        if (ba.htSubs.get(event) == null)
        {
            throw new RuntimeException("Event : Sub " + event + " not found!");
        }

        Runnable runner = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    while (true)
                    {
                        MSmethods.WaitForEnd();
                        ba.raiseEventFromDifferentThread(this, null, 0, event, false, null);
                    }
                }
                catch (Exception e)
                {
                    String exception = "Exception : " + e.getMessage();
                    if (e instanceof java.lang.reflect.InvocationTargetException)
                    {
                        exception = "Exception : " + e.getCause().getMessage();
                    }
                    BA.Log(event + " error : " + exception);
                }
            }
        };
        Thread thread = new Thread(runner);
        thread.setDaemon(true);
        thread.start();
    }

    public void ClearFlags() { MSmethods.ClearFlags();}

    public void Pause() { MSmethods.Pause();}

    public void Resume() { MSmethods.Resume();}

    /**
     * Forwards to the native SayAsync function; the wrapper's name differs only in the capital S.
     */
    public void SayASync(String phrase) { MSmethods.SayAsync(phrase);}

    public void SaySync(String phrase) { MSmethods.SaySync(phrase);}

    public void Skip(int sentence_type)
    {
      // Intentionally does nothing
    }

    public String GetVoiceName(int voice) { return MSmethods.getVoiceName(voice);}

    public String DotNetLibraryName() { return MSmethods.getLibraryName();}

    public double DotNetLibraryVersion() { return MSmethods.getLibraryVersion();}

    public boolean getExceptionFlag() { return MSmethods.getExceptionFlag();}

    public String getExceptionMsg() { return MSmethods.getExceptionMsg();}

    public boolean getStartedSpeaking() { return MSmethods.getStartedSpeaking();}

    public boolean getEndedSpeaking() { return MSmethods.getEndedSpeaking();}

    public boolean getEndedSentence() { return MSmethods.getEndedSentence();}

    public boolean getEndedWord() { return MSmethods.getEndedWord();}

    public int getSentenceCount() { return MSmethods.getSentenceCount();}

    public int getSpeechRate() { return MSmethods.getSpeechRate();}

    public void setSpeechRate(int speechRate) { MSmethods.setSpeechRate(speechRate);}

    public int getVoice() { return MSmethods.getVoice();}

    public void setVoice(int voice) { MSmethods.setVoice(voice);}

    /**
     * Forwards to the native getVoices function, which returns the count of voices and not a list;
     * GetVoiceName and setVoice take an index.
     */
    public int getNumberOfVoices() { return MSmethods.getVoices();}

    public int getVolume() { return MSmethods.getVolume();}

    public void setVolume(int volume) { MSmethods.setVolume(volume);}

    public int getWordCount() { return MSmethods.getWordCount();}

    /**
     * Each method's name and signature must match a function exported by the native library,
     * because JNA binds them by name when Initialize loads it.
     */
    public interface MSSpeech extends Library
    {
        void ClearFlags();

        void Pause();

        void Resume();

        void SayAsync(String phrase);

        void SaySync(String phrase);

        void Skip(int sentence_type);

        String getVoiceName(int voice);

        String getLibraryName();

        double getLibraryVersion();

        boolean getExceptionFlag();

        String getExceptionMsg();

        boolean getStartedSpeaking();

        boolean getEndedSpeaking();

        boolean getEndedSentence();

        boolean getEndedWord();

        int getSentenceCount();

        int getSpeechRate();

        void setSpeechRate(int speechRate);

        int getVoice();

        void setVoice(int voice);

        int getVoices();

        int getVolume();

        void setVolume(int volume);

        int getWordCount();

        /**
         * Block the calling thread until the native side reports the matching speech event; the
         * Prime threads rely on these returning once for each event.
         */
        void WaitForStart();

        void WaitForSentence();

        void WaitForEnd();
    }
}
