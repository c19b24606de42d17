/*
 * Answers CancelToken.invoke by switching on kind: kinds 0 to 4 return a Boolean about a
 * PoseVideoHandler and a CancelFlag, and any other kind returns the preferences DataStore File
 * under the application's files directory.
 */
package app.vision;

import android.content.Context;

import datastore.DataStoreOptions;
import functions.CancelToken;

import java.io.File;

public final class TaskDispatcher implements CancelToken {

    // Selects which of the checks below this instance performs.
    public final int kind;
    public final Object owner;
    public final Object argument;

    public TaskDispatcher(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                return Boolean.valueOf(((PoseVideoHandler) this.owner).isActive((CancelFlag) this.argument));
            case 1:
                return Boolean.valueOf(((PoseVideoHandler) this.owner).isActive((CancelFlag) this.argument));
            case 2:
                return Boolean.valueOf(((PoseVideoHandler) this.owner).isActive((CancelFlag) this.argument));
            case 3:
                // Unlike the other kinds, this tests the handler's session against the flag by
                // reference identity, not through isActive.
                return Boolean.valueOf(((PoseVideoHandler) this.owner).session == ((CancelFlag) this.argument));
            case 4:
                return Boolean.valueOf(((PoseVideoHandler) this.owner).isActive((CancelFlag) this.argument));
            default:
                // Location of the shared-preferences DataStore file.
                Context context = (Context) this.owner;
                ((DataStoreOptions) this.argument).getClass();
                // The getClass call just above throws NullPointerException for a null argument
                // before the name is built; the name is the fixed prefix followed by
                // .preferences_pb.
                String concat = "FlutterSharedPreferences".concat(".preferences_pb");
                Context applicationContext = context.getApplicationContext();
                // Resolves to <filesDir>/datastore/<name>; the datastore directory is not created
                // here.
                return new File(applicationContext.getFilesDir(), "datastore/".concat(concat));
        }
    }
}
