package org.dortaro;

import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class JavaScript {
    /**
     * One engine per instance, so functions defined by eval stay callable through later invoke
     * calls on the same instance.
     */
    private final ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();

    /** Evaluates a script, such as models.js, so that its functions can be invoked. */
    public void eval(String text) {
        try { engine.eval(text); }
        catch (ScriptException e) { throw new IllegalArgumentException(e); }
    }
    /** Calls the function of that name with the map as its argument. */
    public Object invoke(String name, Map<String, Object> args) {
        // Script errors and unknown function names both surface as IllegalArgumentException, so
        // callers catch one type.
        try { return ((Invocable) engine).invokeFunction(name, args); }
        catch (ScriptException | NoSuchMethodException e) { throw new IllegalArgumentException(e); }
    }
}
