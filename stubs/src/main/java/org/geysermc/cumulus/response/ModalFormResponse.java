// Stand-in for Cumulus 1.x ModalFormResponse (which of the two buttons was pressed).
package org.geysermc.cumulus.response;

public interface ModalFormResponse {
    boolean isCorrect();

    /** True for button1, false for button2. */
    boolean getResult();
}
