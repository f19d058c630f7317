// Stand-in for Cumulus 1.x CustomFormResponse (the answers of a custom form).
package org.geysermc.cumulus.response;

public interface CustomFormResponse {
    boolean isCorrect();

    String getInput(int index);
}
