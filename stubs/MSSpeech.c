/* Stand-in for the native "MSSpeech" library: what SpeechLib.MSSpeech calls, over espeak-ng.
   The audio (16-bit mono PCM) is appended to the file that MSSPEECH_OUT names. */
#include <espeak-ng/speak_lib.h>
#include <pthread.h>
#include <semaphore.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t resumed = PTHREAD_COND_INITIALIZER;
static sem_t startSem, sentenceSem, endSem;
static const espeak_VOICE **voices;
static int voiceCount, voice, rate, volume = 100, paused, speaking, inSentence;
static int started, endedSpeaking, endedSentence, endedWord, exceptionFlag, words, sentences;
static char exceptionMsg[64];

static int synthCallback(short *wav, int samples, espeak_EVENT *event)
{
    pthread_mutex_lock(&lock);
    while (paused)
    {
        pthread_cond_wait(&resumed, &lock);
    }
    pthread_mutex_unlock(&lock);
    const char *out = getenv("MSSPEECH_OUT");
    FILE *file = out && samples > 0 ? fopen(out, "ab") : NULL;
    if (file)
    {
        fwrite(wav, sizeof(short), samples, file);
        fclose(file);
    }
    for (; event->type != espeakEVENT_LIST_TERMINATED; event++)
    {
        if (!speaking)
        {
            speaking = started = 1;
            words = sentences = 0;
            sem_post(&startSem);
        }
        if (event->type == espeakEVENT_WORD && event->length > 0) /* espeak-ng adds some empty ones */
        {
            endedWord = 1;
            words++;
        }
        /* A sentence ends where the next starts, or with the phrase. */
        if (event->type == espeakEVENT_SENTENCE || event->type == espeakEVENT_MSG_TERMINATED)
        {
            if (inSentence)
            {
                endedSentence = 1;
                sentences++;
                sem_post(&sentenceSem);
            }
            inSentence = event->type == espeakEVENT_SENTENCE;
        }
        if (event->type == espeakEVENT_MSG_TERMINATED)
        {
            speaking = 0;
            endedSpeaking = 1;
            sem_post(&endSem);
        }
    }
    return 0;
}

__attribute__((constructor)) static void load(void)
{
    espeak_Initialize(AUDIO_OUTPUT_RETRIEVAL, 0, NULL, 0);
    espeak_SetSynthCallback(synthCallback);
    sem_init(&startSem, 0, 0);
    sem_init(&sentenceSem, 0, 0);
    sem_init(&endSem, 0, 0);
    voices = espeak_ListVoices(NULL);
    espeak_SetVoiceByName("en"); /* espeak-ng's default voice */
    const char *name = espeak_GetCurrentVoice()->name;
    for (voiceCount = 0; voices[voiceCount]; voiceCount++)
    {
        if (!strcmp(voices[voiceCount]->name, name))
        {
            voice = voiceCount;
        }
    }
}

static int outOfRange(const char *what, int value, int low, int high)
{
    if (value >= low && value <= high)
    {
        return 0;
    }
    exceptionFlag = 1;
    snprintf(exceptionMsg, sizeof exceptionMsg, "%s %d is not in %d..%d", what, value, low, high);
    return 1;
}

void SayAsync(const char *phrase)
{
    espeak_Synth(phrase, strlen(phrase) + 1, 0, POS_CHARACTER, 0, espeakCHARS_UTF8, NULL, NULL);
}

void SaySync(const char *phrase)
{
    SayAsync(phrase);
    espeak_Synchronize();
}

static void setPaused(int value)
{
    pthread_mutex_lock(&lock);
    paused = value;
    pthread_cond_broadcast(&resumed);
    pthread_mutex_unlock(&lock);
}

void Pause(void) { setPaused(1); }
void Resume(void) { setPaused(0); }

void ClearFlags(void) { started = endedSpeaking = endedSentence = endedWord = exceptionFlag = 0; }

void WaitForStart(void) { sem_wait(&startSem); }
void WaitForSentence(void) { sem_wait(&sentenceSem); }
void WaitForEnd(void) { sem_wait(&endSem); }

int getStartedSpeaking(void) { return started; }
int getEndedSpeaking(void) { return endedSpeaking; }
int getEndedSentence(void) { return endedSentence; }
int getEndedWord(void) { return endedWord; }
int getWordCount(void) { return words; }
int getSentenceCount(void) { return sentences; }
int getExceptionFlag(void) { return exceptionFlag; }
const char *getExceptionMsg(void) { return exceptionMsg; }

int getVoices(void) { return voiceCount; }
int getVoice(void) { return voice; }

const char *getVoiceName(int index)
{
    return outOfRange("voice", index, 0, voiceCount - 1) ? "" : voices[index]->name;
}

void setVoice(int index)
{
    if (!outOfRange("voice", index, 0, voiceCount - 1) && espeak_SetVoiceByName(voices[index]->name) == EE_OK)
    {
        voice = index;
    }
}

/* Rate -10..10 and volume 0..100 are the Windows engine's scales. */
int getSpeechRate(void) { return rate; }

void setSpeechRate(int value)
{
    if (!outOfRange("rate", value, -10, 10))
    {
        rate = value;
        espeak_SetParameter(espeakRATE, espeakRATE_NORMAL + value * 9, 0);
    }
}

int getVolume(void) { return volume; }

void setVolume(int value)
{
    if (!outOfRange("volume", value, 0, 100))
    {
        volume = value;
        espeak_SetParameter(espeakVOLUME, value, 0);
    }
}

const char *getLibraryName(void) { return "MSSpeech stand-in over espeak-ng"; }
double getLibraryVersion(void) { return 1.0; }
