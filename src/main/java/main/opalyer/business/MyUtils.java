/*
 * Records one flower purchase in a JSON array file, deriving the count from the SKU's numeric
 * suffix.
 */
package main.opalyer.business;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import main.opalyer.business.SDK.SDKLogin;

import org.json.JSONArray;
import org.json.JSONException;

public class MyUtils {

    /**
     * 追加一条购买记录 [sku, 时间, 0, 鲜花数]；google_hougong_N 的鲜花数为 N，SDKLogin.readFlowers 把它们相加。
     */
    public static void writeFlowers(String sku, String path) {
        JSONArray all;
        try {
            // If the content does not parse as a JSON array, a fresh array replaces the earlier
            // records.
            all = new JSONArray(SDKLogin.ReadFile(path));
        } catch (JSONException e) {
            all = new JSONArray();
        }
        // The text after the last underscore must be an integer, e.g. google_hougong_10 gives 10;
        // a SKU without a numeric tail throws NumberFormatException.
        int flowers = Integer.parseInt(sku.substring(sku.lastIndexOf('_') + 1));
        all.put(new JSONArray().put(sku).put(System.currentTimeMillis()).put(0).put(flowers));
        File file = new File(path);
        // path needs a parent directory; missing ones are created.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(all.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            // Write failures are only printed, and the caller is not told.
            e.printStackTrace();
        }
    }
}
