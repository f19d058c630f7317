// Stand-in for BentoBox's main class (here only the API holder; the plug-in is BentoBoxStandIn): the islands.
package world.bentobox.bentobox;

import world.bentobox.bentobox.managers.IslandsManager;

public class BentoBox {
    private static BentoBox instance;
    private final IslandsManager islands = new IslandsManager();

    public static BentoBox getInstance() {
        return instance;
    }

    static void setInstance(BentoBox bentoBox) {
        instance = bentoBox;
    }

    public IslandsManager getIslands() {
        return islands;
    }
}
