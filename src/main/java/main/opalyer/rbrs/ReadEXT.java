/*
 * Looks for expansion (OBB) files on shared storage for this app's package.
 */
package main.opalyer.rbrs;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReadEXT {

    // 返回已存在的扩展文件 Android/obb/<包名>/main.<v>.<包名>.obb 与 patch.<v>.<包名>.obb 的路径
    public static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
        String packageName = ctx.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        List<String> paths = new ArrayList<String>();
        // Main is checked before patch, so when both exist main is at index 0; e.g. package p with
        // versions 7 and 7 looks for main.7.p.obb and patch.7.p.obb.
        for (String name : new String[]{"main." + mainVersion, "patch." + patchVersion}) {
            File file = new File(dir, name + "." + packageName + ".obb");
            // Missing files are skipped, so the array may be empty or hold only the patch path.
            if (file.isFile()) {
                paths.add(file.getPath());
            }
        }
        return paths.toArray(new String[0]);
    }
}
