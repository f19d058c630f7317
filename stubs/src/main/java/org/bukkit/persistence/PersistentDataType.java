// Stand-in of the Bukkit API: org.bukkit.persistence.PersistentDataType (the types the plug-in stores).
package org.bukkit.persistence;

public interface PersistentDataType<T, Z> {
    /**
     * Only INTEGER, LONG and STRING exist here; Bukkit also defines BYTE, SHORT, DOUBLE,
     * BYTE_ARRAY and more.
     */
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<T> getPrimitiveType();

    Class<Z> getComplexType();

    T toPrimitive(Z complex, PersistentDataAdapterContext context);

    Z fromPrimitive(T primitive, PersistentDataAdapterContext context);

    /** A type stored as itself. */
    class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {
        private final Class<T> type;

        PrimitivePersistentDataType(Class<T> type) {
            this.type = type;
        }

        @Override public Class<T> getPrimitiveType() { return type; }
        @Override public Class<T> getComplexType() { return type; }
        @Override public T toPrimitive(T complex, PersistentDataAdapterContext context) { return complex; }
        @Override public T fromPrimitive(T primitive, PersistentDataAdapterContext context) { return primitive; }
    }
}
