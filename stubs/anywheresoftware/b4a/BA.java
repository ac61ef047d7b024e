// Stand-in for the B4J host's BA, which the host program brings: only what SpeechLib calls.
package anywheresoftware.b4a;

import java.lang.reflect.Method;
import java.util.HashMap;

public class BA
{
    public @interface Author { String value(); }

    public @interface Version { float value(); }

    public @interface ShortName { String value(); }

    public @interface Hide { }

    /** The program's public methods, its subs, under their lowercased names. */
    public final HashMap<String, Method> htSubs = new HashMap<String, Method>();

    private final Object program;

    public BA(Object program)
    {
        this.program = program;
        for (Method sub : program.getClass().getMethods())
        {
            htSubs.put(sub.getName().toLowerCase(), sub);
        }
    }

    /** Calls the program's sub named event, on this thread. */
    public void raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event,
        boolean throwErrorIfMissingSub, Object[] params) throws Exception
    {
        htSubs.get(event).invoke(program, params);
    }

    public static void Log(String line)
    {
        System.out.println(line);
    }
}
