// Stands in for RxDownload's zlc.season.rxdownload.RxDownload (not served by any registry here):
// downloads a file over OkHttp on Schedulers.io(), emits its progress, and with autoInstall opens
// the package installer on it.
package zlc.season.rxdownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;
import zlc.season.rxdownload.entity.DownloadStatus;

public class RxDownload {
    private Context context;
    private boolean autoInstall;

    public static RxDownload getInstance() {
        return new RxDownload();
    }

    public RxDownload context(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public RxDownload autoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    /** Saves url as saveName in savePath, or in the app's files dir when savePath is null or empty. */
    public Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        return Observable.<DownloadStatus>create(s -> {
            File dir = savePath == null || savePath.isEmpty() ? context.getFilesDir() : new File(savePath);
            File file = new File(dir, saveName);
            // Fetches the whole file in one request with no resume, whereas RxDownload can split a
            // download over several threads and resume it.
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + " for " + url);
                dir.mkdirs();
                long total = r.body().contentLength(), done = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buf)) != -1 && !s.isUnsubscribed(); ) {
                        out.write(buf, 0, n);
                        done += n;
                        s.onNext(new DownloadStatus(done, total < 0 ? done : total));
                    }
                }
                if (autoInstall) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                s.onError(e);
                return;
            }
            s.onCompleted();
        }).onBackpressureLatest().subscribeOn(Schedulers.io());
    }
}
