/*
 * Declares an empty handler class with no fields or methods.
 */
package me.selsarel.upgradeablespawners.integration.entities;

public class WildStackerEntityHandler {

}
