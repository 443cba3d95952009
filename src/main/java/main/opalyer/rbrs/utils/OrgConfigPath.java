/*
 * Static paths shared across the app.
 */
package main.opalyer.rbrs.utils;

public class OrgConfigPath {
    public static String PathBase;
    /**
     * Starts with a slash so it can be appended directly to a directory.
     */
    public static String saveFileName = "/flowers.json";
    // 生成订单的地址，由 SplashModel.getCfgInfo 设置
    public static String pathGenerate;
}
