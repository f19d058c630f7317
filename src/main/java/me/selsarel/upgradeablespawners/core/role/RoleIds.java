/*
 * Private constants for four role ids and several numeric limits, plus helpers that map role names
 * to those ids. getRoleId matches owner, admin, member and visitor case-insensitively and throws
 * IllegalArgumentException for any other name.
 */
package me.selsarel.upgradeablespawners.core.role;

/**
 * Role id and limit constants.
 */
@Deprecated
public final class RoleIds {

    private static final int OWNER = 0;

    private static final int ADMIN = 1;

    private static final int MEMBER = 2;

    private static final int VISITOR = 3;

    private static final int LARGE_LIMIT = 10000;

    /**
     * These three constants are named relative to UNLIMITED (100000): one above it, then one and
     * two below it.
     */
    private static final int UNLIMITED_PLUS_ONE = 100001;

    private static final int UNLIMITED_MINUS_ONE = 99999;

    private static final int UNLIMITED_MINUS_TWO = 99998;

    /**
     * Has the same value, 0, as OWNER.
     */
    private static final int NONE = 0;

    private static final int UNLIMITED = 100000;

    /**
     * Each listed role id comes back as itself and any other value passes through unchanged, so
     * the result always equals the argument.
     */
    private static int normalizeRoleId(int roleId) {
        switch (roleId) {
            case OWNER:
                return OWNER;
            case VISITOR:
                return VISITOR;
            case ADMIN:
                return ADMIN;
            case MEMBER:
                return MEMBER;
            default:
                return roleId;
        }
    }

    private static int getRoleId(String roleName) throws IllegalArgumentException {
        switch (roleName.toLowerCase()) {
            case "owner":
                return OWNER;
            case "admin":
                return ADMIN;
            case "member":
                return MEMBER;
            case "visitor":
                return VISITOR;
            default:
                throw new IllegalArgumentException("The default role " + roleName + " does not exist. Could not retrieve role id.");
        }
    }
}
