// Stand-in for Residence's main class: the static instance and its residence manager.
package com.bekvon.bukkit.residence;

import com.bekvon.bukkit.residence.protection.ResidenceManager;

public class Residence {
    private static Residence instance;
    private final ResidenceManager manager = new ResidenceManager();

    public static Residence getInstance() {
        return instance;
    }

    public static void setInstance(Residence residence) {
        instance = residence;
    }

    public ResidenceManager getResidenceManager() {
        return manager;
    }
}
