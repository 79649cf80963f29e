/*
 * Describes a module as named JSON configs and plain-text files, each a data holding a default
 * value and a handler, and loads them from a folder. Entries keep the order they were added in.
 * load reads each file, creating it from its default when it is absent, and passes the parsed JSON
 * or the text to that entry's handler.
 */
package org.dortaro;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class core {
    public interface ICore {
        abstract class Abstract implements ICore {}
    }

    /** A module: its configs (NAME.json) and texts (NAME) in the plug-in's data folder, each with a default and a handler. */
    public static class element {
        public final Class<?> type;
        public Object instance;
        private final LinkedHashMap<String, data<JsonElement>> configs = new LinkedHashMap<>();
        private final LinkedHashMap<String, data<String>> texts = new LinkedHashMap<>();
        private element(Class<?> type) { this.type = type; }
        public static element create(Class<?> type) { return new element(type); }

        public element withInstance(Object instance) {
            this.instance = instance;
            return this;
        }
        /**
         * The callback receives a fresh data to fill through withDefault and withInvoke, and what
         * it returns is stored. A repeated name replaces the earlier entry but keeps its place in
         * the order.
         */
        public element addConfig(String name, system.Func1<data<JsonElement>, data<JsonElement>> data) {
            configs.put(name, data.invoke(new data<>()));
            return this;
        }
        public element addText(String name, system.Func1<data<String>, data<String>> data) {
            texts.put(name, data.invoke(new data<>()));
            return this;
        }

        /** Reads each file from the folder, writing its default first when it is missing, and hands the content to its handler. */
        public void load(File folder) throws IOException {
            // Configs load before texts. def.toString() is evaluated even when the file already
            // exists, so every config needs a default; a JsonElement default is written as its
            // JSON text.
            for (var kv : configs.entrySet())
                kv.getValue().invoke.invoke(JsonParser.parseString(read(new File(folder, kv.getKey() + ".json"), kv.getValue().def.toString())));
            for (var kv : texts.entrySet())
                kv.getValue().invoke.invoke(read(new File(folder, kv.getKey()), kv.getValue().def));
        }
        /**
         * An existing file is never overwritten, so edits survive reloads; the content is read
         * back in both cases.
         */
        private static String read(File file, String def) throws IOException {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                Files.writeString(file.toPath(), def);
            }
            return Files.readString(file.toPath());
        }
    }

    public static class data<T> {
        private T def;
        /**
         * A no-op by default, so an entry without withInvoke still has its file created.
         */
        private system.Action1<T> invoke = value -> {};
        public data<T> withDefault(T def) {
            this.def = def;
            return this;
        }
        public data<T> withInvoke(system.Action1<T> invoke) {
            this.invoke = invoke;
            return this;
        }
    }
}
