// Stand-in for Towny's NotRegisteredException (thrown where no town block or town exists).
package com.palmergames.bukkit.towny.exceptions;

public class NotRegisteredException extends Exception {
    public NotRegisteredException(String message) {
        super(message);
    }
}
