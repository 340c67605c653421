/*
 * Base for temporary stores held in a Berkeley DB Java Edition environment inside a freshly
 * created directory. The constructor makes the directory, a non-transactional environment with a
 * shared cache, and a temporary entity store. Subclasses then get typed primary indexes through
 * getPrimaryIndex. close shuts the store before the environment and marks the files for deletion
 * when the JVM exits.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.EnvironmentMutableConfig;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.PrimaryIndex;
import com.sleepycat.persist.StoreConfig;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Temporary persistent store using Berkeley DB Java Edition.
 */
public abstract class TempDatabase implements Closeable {
    private static final Logger logger = LoggerFactory.getLogger(TempDatabase.class);
    /**
     * Tried first; if a temp file cannot be created here, the system default temp directory is
     * used instead.
     */
    private static final String TEMP_DATABASE_PREFERRED_CONTAINING_DIRECTORY = "/local/scratch";
    private static final String TEMP_DATABASE_DIRECTORY_PREFIX = "poolQTempDatabase";
    private static final String TEMP_DATABASE_DIRECTORY_SUFFIX = ".db";
    private static final String STORE_NAME = "TempDatabase";

    private final File tempDatabaseDirectory;
    private final Environment environment;
    private final EntityStore entityStore;

    /**
     * Any failure, whether in creating the directory, the environment or the store, is logged and
     * rethrown as the unchecked TempDatabaseException.
     */
    public TempDatabase() {
        try {
            EnvironmentConfig environmentConfig = new EnvironmentConfig();
            environmentConfig.setAllowCreate(true);
            environmentConfig.setTransactional(false);
            // A shared cache lets environments in the same JVM draw from one pool, sized at half
            // of the maximum heap.
            environmentConfig.setSharedCache(true);
            environmentConfig.setCachePercent(50);
            tempDatabaseDirectory = createTempDatabaseDirectory();
            environment = new Environment(tempDatabaseDirectory, environmentConfig);

            StoreConfig storeConfig = new StoreConfig();
            storeConfig.setAllowCreate(true);
            storeConfig.setTransactional(false);
            // Marks the store as temporary, so its data is not meant to outlive it.
            storeConfig.setTemporary(true);
            entityStore = new EntityStore(environment, STORE_NAME, storeConfig);
        } catch (Exception e) {
            logger.error("Unable to construct temp database", e);
            throw new TempDatabaseException(e);
        }
    }

    /**
     * Applies a new cache share to the running environment, so it only works before close.
     */
    public void setCachePercent(int cachePercent) {
        EnvironmentMutableConfig environmentMutableConfig = new EnvironmentMutableConfig();
        EnvironmentMutableConfig config = environmentMutableConfig.setCachePercent(cachePercent);
        environment.setMutableConfig(config);
    }

    /**
     * createTempFile reserves a unique name as an empty file, which is then deleted and recreated
     * as a directory of that name.
     */
    private File createTempDatabaseDirectory() throws IOException {
        File databaseDirectory = reserveTempDatabaseDirectoryLocation();
        databaseDirectory.delete();
        databaseDirectory.mkdir();
        return databaseDirectory;
    }

    private File reserveTempDatabaseDirectoryLocation() throws IOException {
        File tempDatabaseDirectory;
        try {
            tempDatabaseDirectory = File.createTempFile(TEMP_DATABASE_DIRECTORY_PREFIX, TEMP_DATABASE_DIRECTORY_SUFFIX, new File(TEMP_DATABASE_PREFERRED_CONTAINING_DIRECTORY));
        }
        catch(IOException e) {
            tempDatabaseDirectory = File.createTempFile(TEMP_DATABASE_DIRECTORY_PREFIX, TEMP_DATABASE_DIRECTORY_SUFFIX);
        }
        return tempDatabaseDirectory;
    }

    @Override
    public void close() {
        try {
            entityStore.close();
            environment.close();
        } catch (DatabaseException e) {
            logger.error("Error preparing temp database at {} for removal", tempDatabaseDirectory.getAbsolutePath(), e);
            throw new TempDatabaseException(e);
        }

        // deleteOnExit removes paths in reverse order of registration, so the files registered
        // next go first and leave the directory empty when its turn comes; listFiles gives null if
        // the path is not a readable directory.
        tempDatabaseDirectory.deleteOnExit();
        File[] databaseFiles = tempDatabaseDirectory.listFiles();
        if (databaseFiles != null) {
            for (File f : databaseFiles) {
                f.deleteOnExit();
            }
        }
        logger.debug("Temporary database files deleted.");
    }

    /**
     * Logs the directory and wraps the checked DatabaseException in TempDatabaseException.
     */
    protected <PK, E> PrimaryIndex<PK,E> getPrimaryIndex(Class<PK> keyClass, Class<E> entityClass) throws TempDatabaseException {
        try {
            return entityStore.getPrimaryIndex(keyClass, entityClass);
        } catch (DatabaseException e) {
            logger.error("Error getting primary index at {}", tempDatabaseDirectory.getAbsolutePath(), e);
            throw new TempDatabaseException(e);
        }
    }
}
