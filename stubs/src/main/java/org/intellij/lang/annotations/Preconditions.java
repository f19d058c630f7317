// Stand-in of the null check the plug-in calls as org.intellij.lang.annotations.Preconditions (no served package has it).
package org.intellij.lang.annotations;

import java.util.Objects;

public final class Preconditions {
    private Preconditions() {
    }

    public static void notNull(Object o) {
        Objects.requireNonNull(o);
    }
}
