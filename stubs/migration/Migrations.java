// androidx DataStore's DataMigrationInitializer.runMigrations under the name the decompiled code uses: applies each migration that wants the data through the initializer's update, then cleans up the applied ones.
package migration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import kotlin.coroutines.Continuation;

public final class Migrations {
    public interface Migration {
        boolean shouldMigrate(Object data);

        Object migrate(Object data);

        void cleanUp();
    }

    public interface InitializerApi {
        Object updateData(UnaryOperator<Object> transform);
    }

    private Migrations() {
    }

    /**
     * Runs at once and ignores the continuation, unlike DataStore's runMigrations, which suspends.
     */
    public static Object run(List migrations, Object initializerApi, Continuation continuation) {
        if (migrations == null || initializerApi == null) {
            return kotlin.Unit.INSTANCE;
        }
        List<Migration> applied = new ArrayList<>();
        ((InitializerApi) initializerApi).updateData(data -> {
            Object current = data;
            for (Object item : migrations) {
                Migration migration = (Migration) item;
                if (migration.shouldMigrate(current)) {
                    applied.add(migration);
                    current = migration.migrate(current);
                }
            }
            return current;
        });
        // A cleanUp that throws here skips the later ones, whereas DataStore runs them all.
        for (Migration migration : applied) {
            migration.cleanUp();
        }
        return kotlin.Unit.INSTANCE;
    }
}
