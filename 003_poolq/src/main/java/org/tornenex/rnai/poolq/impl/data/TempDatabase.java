/*
 * Base for disk-backed scratch stores: the constructor reserves a unique directory, then opens a
 * non-transactional Berkeley DB JE environment in it and a temporary entity store on top.
 * Subclasses obtain typed indexes through getPrimaryIndex. Setup failures are logged and rethrown
 * as the unchecked TempDatabaseException. prepareForRemoval closes the store and environment and
 * schedules the directory and its files for deletion at JVM exit, so no index obtained here can be
 * used after it.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.EnvironmentMutableConfig;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.PrimaryIndex;
import com.sleepycat.persist.StoreConfig;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TempDatabase {

    private static final Logger logger = LoggerFactory.getLogger(TempDatabase.class);

    private static final String TEMP_DATABASE_PREFERRED_CONTAINING_DIRECTORY = "/local/scratch";
    private static final String TEMP_DATABASE_DIRECTORY_PREFIX = "poolQTempDatabase";
    private static final String TEMP_DATABASE_DIRECTORY_SUFFIX = ".db";

    private static final String STORE_NAME = "TempDatabase";

    private final File tempDatabaseDirectory;
    private final Environment environment;
    private final EntityStore entityStore;

    public TempDatabase() {
        try {
            EnvironmentConfig environmentConfig = new EnvironmentConfig();
            environmentConfig.setAllowCreate(true);
            environmentConfig.setTransactional(false);
            // With the shared cache, environments opened with this flag in one JVM draw on one
            // cache. Its size is 50 percent of the JVM's memory here and can be changed later by
            // setCachePercent.
            environmentConfig.setSharedCache(true);
            environmentConfig.setCachePercent(50);
            tempDatabaseDirectory = createTempDatabaseDirectory();
            environment = new Environment(tempDatabaseDirectory, environmentConfig);
            StoreConfig storeConfig = new StoreConfig();
            storeConfig.setAllowCreate(true);
            storeConfig.setTransactional(false);
            // A temporary store's databases are removed when the store is closed.
            storeConfig.setTemporary(true);
            entityStore = new EntityStore(environment, STORE_NAME, storeConfig);
        } catch (Exception e) {
            logger.error("Unable to construct temp database", e);
            throw new TempDatabaseException(e);
        }
    }

    public void setCachePercent(int cachePercent) {
        environment.setMutableConfig(new EnvironmentMutableConfig().setCachePercent(cachePercent));
    }

    private File createTempDatabaseDirectory() throws IOException {
        File tempDatabaseDirectory = reserveTempDatabaseDirectoryLocation();
        tempDatabaseDirectory.delete(); // delete the reserved temp file so a directory can be created in its place
        //noinspection ResultOfMethodCallIgnored
        tempDatabaseDirectory.mkdir();
        return tempDatabaseDirectory;
    }

    /**
     * createTempFile creates an empty, uniquely named file such as poolQTempDatabase<random>.db,
     * which reserves the name. If the preferred directory cannot be used, the IOException sends it
     * to the JVM's default temp directory instead.
     */
    private File reserveTempDatabaseDirectoryLocation() throws IOException {
        try {
            // Prefer /local/scratch; fall back to the default temp directory if it can't be used.
            File preferredContainingDirectory = new File(TEMP_DATABASE_PREFERRED_CONTAINING_DIRECTORY);
            return File.createTempFile(TEMP_DATABASE_DIRECTORY_PREFIX, TEMP_DATABASE_DIRECTORY_SUFFIX, preferredContainingDirectory);
        } catch (IOException e) {
            return File.createTempFile(TEMP_DATABASE_DIRECTORY_PREFIX, TEMP_DATABASE_DIRECTORY_SUFFIX);
        }
    }

    public void prepareForRemoval() {
        try {
            // The entity store has to be closed before the environment that hosts it.
            entityStore.close();
            environment.close();
        } catch (DatabaseException e) {
            logger.error("Error preparing temp database at {} for removal", tempDatabaseDirectory.getAbsolutePath(), e);
            throw new TempDatabaseException(e);
        }
        // deleteOnExit removes paths in reverse order of registration, so the files registered
        // next are deleted first and the directory is empty when its own turn comes.
        tempDatabaseDirectory.deleteOnExit();
        for (File file : tempDatabaseDirectory.listFiles())
            file.deleteOnExit();
    }

    /**
     * Subclasses can call this from field initializers, because the superclass constructor has
     * already opened entityStore by then. JE failures are logged with the directory path and
     * rethrown unchecked.
     */
    protected <PK, E> PrimaryIndex<PK, E> getPrimaryIndex(Class<PK> primaryKeyClass, Class<E> entityClass)
            throws TempDatabaseException {
        try {
            return entityStore.getPrimaryIndex(primaryKeyClass, entityClass);
        } catch (DatabaseException e) {
            logger.error("Error getting primary index at {}", tempDatabaseDirectory.getAbsolutePath(), e);
            throw new TempDatabaseException(e);
        }
    }
}
