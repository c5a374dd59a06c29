/*
 * Holds one header as a pair of non-null name and value strings and converts it to and from a
 * JSONObject keyed "name" and "value". toJson writes both keys, and the nested parser, usually
 * reached through the shared PARSER, reads them back into a new instance. Checked JSON errors from
 * either direction are rethrown unchanged through sneakyThrow.
 */
package analytics.header;

import com.recorder.sdk.core.json.JsonDeserializer;
import com.recorder.sdk.core.json.JsonSerializable;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class InterceptedHeader implements JsonSerializable {

    public final String name;
    public final String value;

    public static final class JsonParser implements JsonDeserializer<InterceptedHeader> {
        @Override
        public InterceptedHeader fromJson(JSONObject json) {
            try {
                if (json != null) {
                    // A missing key or non-string value makes getString throw JSONException, which
                    // the catch below passes on undeclared.
                    return new InterceptedHeader(json.getString("name"), json.getString("value"));
                }
                // Reached only for a null argument, so the check throws and the following throw is
                // never run.
                Intrinsics.checkNotNullParameter(json, "json");
                throw null;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public JsonParser() {
        }
    }

    /**
     * One shared parser.
     */
    public static final JsonParser PARSER = new JsonParser();

    public InterceptedHeader(String name, String value) {
        // Both arguments are checked before any field is set, so a null for either aborts
        // construction.
        if (name == null) {
            Intrinsics.checkNotNullParameter(name, "name");
            throw null;
        } else if (value != null) {
            this.name = name;
            this.value = value;
        } else {
            Intrinsics.checkNotNullParameter(value, "value");
            throw null;
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("name", this.name);
            json.put("value", this.value);
            return json;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof InterceptedHeader) {
            InterceptedHeader header = (InterceptedHeader) other;
            return Intrinsics.areEqual(this.name, header.name) && Intrinsics.areEqual(this.value, header.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines as 31 times the name hash plus the value hash, for example name "a" (97) and
        // value "b" (98) give 97 * 31 + 98 = 3105.
        int result = (this.name != null ? this.name.hashCode() : 0) * 31;
        return result + (this.value != null ? this.value.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = app.strings.StringBuilders.startingWith("InterceptedHeader(name=");
        builder.append(this.name);
        builder.append(", value=");
        return builder.append(this.value).append(")").toString();
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable escapes as-is; the RuntimeException
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
