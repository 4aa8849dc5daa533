// 替身：苍穹平台的缓存工厂，只有临时文件缓存：文件写入本机临时目录，返回其 file: 地址。
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return new TempFileCache();
    }

    public static class TempFileCache {

        /** timeout 为缓存秒数，替身不清理 */
        public String saveAsUrl(String name, InputStream in, int timeout) throws IOException {
            Path file = Files.createTempDirectory("tempfile").resolve(name);
            Files.copy(in, file);
            return file.toUri().toString();
        }
    }
}
