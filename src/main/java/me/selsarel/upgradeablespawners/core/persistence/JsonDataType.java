/*
 * Lets a Bukkit persistent data container store a Gson JsonElement by saving it as its JSON text
 * and parsing that text back when the value is read.
 */
package me.selsarel.upgradeablespawners.core.persistence;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public final class JsonDataType implements PersistentDataType<String, JsonElement> {

    @NotNull
    public final Class<String> getPrimitiveType() {
        return String.class;
    }

    @NotNull
    public final Class<JsonElement> getComplexType() {
        return JsonElement.class;
    }

    @NotNull
    private static String toJsonString(@NotNull JsonElement jsonElement) {
        return jsonElement.toString();
    }

    @NotNull
    private static JsonElement fromJsonString(@NotNull String string) {
        return new JsonParser().parse(string);
    }

    @NotNull
    public final JsonElement fromPrimitive(@NotNull String primitive, @NotNull PersistentDataAdapterContext context) {
        // Parses with Gson's JsonParser, so stored text that is not valid JSON makes the read
        // throw instead of returning a value.
        return new JsonParser().parse(primitive);
    }

    @NotNull
    public final String toPrimitive(@NotNull JsonElement complex, @NotNull PersistentDataAdapterContext context) {
        // toString gives compact JSON text, which fromPrimitive parses back into an equal element.
        return complex.toString();
    }
}
