// 替身：苍穹平台的多语言资源，直接返回代码中的中文文本。
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * Returns text as given here; the platform looks it up by key per language.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }

    /** 以参数依次填入 %1、%2…… 或 %s */
    public static String loadResFormat(String text, String key, String project, Object... args) {
        if (text.contains("%s")) {
            return String.format(text, args);
        }
        String result = text;
        for (int i = args.length; i > 0; i--) {
            result = result.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return result;
    }
}
