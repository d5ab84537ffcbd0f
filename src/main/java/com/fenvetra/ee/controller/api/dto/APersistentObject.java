package com.fenvetra.ee.controller.api.dto;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * An abstract class that represents a persistent object with an ID and a version.
 * 
 * Interface:
 * 1. Equals: equal IDs and equal versions
 * 2. Setting the ID to 0 resets the version to 0
 */
@ProtoFile(file = "DtoBase.proto")
public abstract class APersistentObject implements SingularitySerializable {

    @SkipField
    private static final long serialVersionUID = 1L;

    /**
     * The primary key of the object (unique together with the type).
     */
    @FieldNumber(2)
    private long id;

    /**
     * Optimistic concurrency.
     */
    @FieldNumber(3)
    private int version;

    // Format used by toString() for the id and the version
    private static final String toStringFormat = "".intern();

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
        if (0L == id) {
            this.setVersion(0);
        }
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public static long[] getIds(APersistentObject... objects) {
        if (null == objects) {
            return new long[0];
        }
        return APersistentObject.getIds(Arrays.asList(objects));
    }

    public static long[] getIds(Collection<? extends APersistentObject> collection) {
        if (null == collection) {
            return new long[0];
        }
        long[] ids = new long[PersistentObjectHelper.count(collection)];
        int i=0;
        for (APersistentObject entity : collection) {
            ids[i++] = entity.getId();
        }
        return ids;
    }

    /**
     * Get the entity with the given ID.
     * @param id - the ID of the entity to find
     * @param objects - the entities to search
     * @return the entity, or null if not found
     */
    public static <T extends APersistentObject> T getObject(long id, T... objects) {
        if (null == objects) {
            return null;
        }
        for (APersistentObject object : objects) {
            if (object.getId() == id) {
                return (T) object;
            }
        }
        return null;
    }

    /**
     * Calculates a hashCode from the {@link Object#hashCode()} of each item of an array of objects, skipping null items.
     * 
     * @param objects - an array of objects to be used in the hashCode
     */
    public static int calculateHashCode(Object... objects) {
        int result = 17;
        for (Object o : objects) {
            if (o == null)
                continue;
            result = 37 * result + o.hashCode();
        }
        return result;
    }

    public static Set<Long> getIdSet(Collection<APersistentObject> persistentObjects) {
        Set<Long> ids = new HashSet<Long>(persistentObjects.size());
        for (APersistentObject persistentObject : persistentObjects) {
            ids.add(persistentObject.getId());
        }
        return ids;
    }

    protected static <T extends APersistentObject> T[] getCopies(Class<T> arrayType, T... source) {
        return PersistentObjectHelper.copies(arrayType, source);
    }

    public APersistentObject copy() {
        return PersistentObjectHelper.createCopy(this);
    }

    @Override
    public String toString() {
        return String.format(toStringFormat, id, version);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof APersistentObject))
            return false;
        APersistentObject other = (APersistentObject) obj;
        return id == other.id && version == other.version;
    }

    @Override
    public int hashCode() {
        return calculateHashCode(id, version);
    }
}
