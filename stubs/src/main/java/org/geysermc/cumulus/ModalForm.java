// Stand-in for Cumulus 1.x ModalForm (old org.geysermc.cumulus layout): text and two buttons; the response data is "true" (button1) or "false" (button2).
package org.geysermc.cumulus;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.geysermc.cumulus.response.ModalFormResponse;

public interface ModalForm extends Form {
    static Builder builder() {
        return new Builder();
    }

    ModalFormResponse parseResponse(String data);

    final class Builder {
        private String title = "", content = "", button1 = "", button2 = "";
        private BiConsumer<ModalForm, String> handler = (form, data) -> {};

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder button1(String text) {
            this.button1 = text;
            return this;
        }

        public Builder button2(String text) {
            this.button2 = text;
            return this;
        }

        public Builder responseHandler(BiConsumer<ModalForm, String> handler) {
            this.handler = handler;
            return this;
        }

        public ModalForm build() {
            String title = this.title, content = this.content, button1 = this.button1, button2 = this.button2;
            BiConsumer<ModalForm, String> handler = this.handler;
            return new ModalForm() {
                @Override
                public String getTitle() {
                    return title;
                }

                @Override
                public Consumer<String> getResponseHandler() {
                    return data -> handler.accept(this, data);
                }

                @Override
                public ModalFormResponse parseResponse(String data) {
                    // Closed (null) data becomes an empty answer, so a closed form and any text
                    // other than true or false both only make isCorrect false; Cumulus tells these
                    // apart with isClosed and isInvalid, which this stub lacks.
                    String answer = data == null ? "" : data.trim();
                    boolean correct = answer.equals("true") || answer.equals("false");
                    return new ModalFormResponse() {
                        @Override
                        public boolean isCorrect() {
                            return correct;
                        }

                        @Override
                        public boolean getResult() {
                            return answer.equals("true");
                        }
                    };
                }

                @Override
                public String toString() {
                    return title + ": " + content + " [" + button1 + " | " + button2 + "]";
                }
            };
        }
    }
}
