// Stand-in for Cumulus 1.x CustomForm (old org.geysermc.cumulus layout): text inputs; the response data is a JSON array of the answers.
package org.geysermc.cumulus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.geysermc.cumulus.response.CustomFormResponse;

public interface CustomForm extends Form {
    static Builder builder() {
        return new Builder();
    }

    CustomFormResponse parseResponse(String data);

    final class Builder {
        private String title = "";
        private final List<String> inputs = new ArrayList<>();
        private BiConsumer<CustomForm, String> handler = (form, data) -> {};

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder input(String text, String placeholder) {
            // Only one display string of label and placeholder is kept; Cumulus builds an input
            // component for each call, which this stub does not.
            inputs.add(text + " (" + placeholder + ")");
            return this;
        }

        public Builder responseHandler(BiConsumer<CustomForm, String> handler) {
            this.handler = handler;
            return this;
        }

        public CustomForm build() {
            String title = this.title;
            List<String> inputs = new ArrayList<>(this.inputs);
            BiConsumer<CustomForm, String> handler = this.handler;
            return new CustomForm() {
                @Override
                public String getTitle() {
                    return title;
                }

                @Override
                public Consumer<String> getResponseHandler() {
                    return data -> handler.accept(this, data);
                }

                /** Correct when the data is a JSON array with one answer per input. */
                @Override
                public CustomFormResponse parseResponse(String data) {
                    JsonArray answers = null;
                    try {
                        if (data != null && JsonParser.parseString(data).isJsonArray()) answers = JsonParser.parseString(data).getAsJsonArray();
                    } catch (RuntimeException invalid) {
                        // not JSON: an incorrect response
                    }
                    // Any JSON array with one entry per input is taken as it stands, with no check
                    // of each answer against its component as Cumulus does; closed (null) data and
                    // malformed data both only make isCorrect false.
                    JsonArray parsed = answers != null && answers.size() == inputs.size() ? answers : null;
                    return new CustomFormResponse() {
                        @Override
                        public boolean isCorrect() {
                            return parsed != null;
                        }

                        @Override
                        public String getInput(int index) {
                            return parsed == null || parsed.get(index).isJsonNull() ? null : parsed.get(index).getAsString();
                        }
                    };
                }

                @Override
                public String toString() {
                    return title + ": " + inputs;
                }
            };
        }
    }
}
