/*
 * Locates the stored protection policy, a file named policy.json in the app_protect_policy
 * directory under the app's internal files directory. Each method rebuilds that path from the
 * Context, so the existence check and the read always refer to the same file.
 */
package com.gallarix.policy.threat;

import android.content.Context;

import com.gallarix.files.FileOps;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class PolicyFiles {
    static File getPolicyFile(Context context) {
        return new File(context.getFilesDir() + File.separator + "app_protect_policy", "policy.json");
    }

    public static boolean hasPolicyFile(Context context) {
        return getPolicyFile(context).exists();
    }

    public static String readPolicyFile(Context context) throws IOException {
        return FileOps.readFileToString(getPolicyFile(context), StandardCharsets.UTF_8);
    }
}
