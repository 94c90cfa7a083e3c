/*
 * Resolves the string given as params[0] into a Video with VParser on a background thread and
 * reports it to a ParserInterface on the main thread, unless the task was cancelled.
 */
package my.cyh.dota2baby.utils.task;

import android.content.Context;
import android.os.AsyncTask;

import com.yixia.vparser.VParser;
import com.yixia.vparser.model.Video;

public class VideoURLTask extends AsyncTask<String, Void, Video> {
    private ParserInterface parserInterface;
    private Context context;

    /**
     * Receives exactly what VParser.parse returned.
     */
    public interface ParserInterface {
        void onParserResult(Video video);
    }

    public VideoURLTask(Context context, ParserInterface parserInterface) {
        this.context = context;
        this.parserInterface = parserInterface;
    }

    @Override
    protected Video doInBackground(String... params) {
        // Only the first argument is used, and each call builds a new VParser with the stored
        // context.
        return new VParser(context).parse(params[0]);
    }

    @Override
    protected void onPostExecute(Video video) {
        super.onPostExecute(video);
        if (!isCancelled()) {
            parserInterface.onParserResult(video);
        }
    }
}
