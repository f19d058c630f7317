package me.selsarel.upgradeablespawners.spawnerdata;

/**
 * Declares no fields or methods.
 */
public final class EmptyHolder {}
