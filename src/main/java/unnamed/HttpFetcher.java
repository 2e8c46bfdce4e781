/*
 * Conditional HTTP download of a filter list into a file.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public final class HttpFetcher {
    private HttpFetcher() {
    }

    /**
     * Sends If-None-Match / If-Modified-Since for the validators given and returns the HTTP
     * status. On 200 the body is written to file, reporting bytes to progress. The response's
     * ETag and Last-Modified go into headers as "etag" and "lastModified".
     */
    public static int download(String url, String etag, String lastModified, File file, Properties headers,
            ProgressCallback progress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (etag != null) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            if (lastModified != null) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            }
            int status = connection.getResponseCode();
            String responseEtag = connection.getHeaderField("ETag");
            if (responseEtag != null) {
                headers.setProperty("etag", responseEtag);
            }
            String responseLastModified = connection.getHeaderField("Last-Modified");
            if (responseLastModified != null) {
                headers.setProperty("lastModified", responseLastModified);
            }
            if (status != 200) {
                return status;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            progress.onProgress(0, total);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[65536];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    progress.onProgress(done, total);
                }
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }
}
