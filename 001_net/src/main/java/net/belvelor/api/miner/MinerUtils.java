/*
 * Runs the external miner with the given options and relays its progress to an EngineCallback. It
 * then deletes two side files and emits the path of the .xlsx report. A Listener instance is the
 * shared state: its progress hook records the output path, and mine reads that path once
 * Miner.mine returns.
 */
package net.belvelor.api.miner;

import java.io.File;
import java.io.IOException;

import net.belvelor.core.callback.EngineCallback;

import org.apache.commons.io.FileUtils;
import org.ixrovo.clinicaltrialsminer.Miner;
import org.ixrovo.clinicaltrialsminer.MinerEvent;
import org.ixrovo.clinicaltrialsminer.MinerListener;
import org.ixrovo.clinicaltrialsminer.model.Builder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

public final class MinerUtils {
    private MinerUtils() {
    }

    public static Observable<MinerResults> mine(MinerOptions options, final EngineCallback callback) {
        // defer postpones the whole run, deletions included, until subscription, and repeats it
        // for every subscriber.
        return Observable.defer(() -> {
            final Listener listener = new Listener(callback);
            Miner.mine(new Builder().setCsvFile(options.getCsvFile()).setFilePath(options.getFilePath()).setQuery(options
                            .getQuery()).setReportType(options.getReportType())
                    , listener);
            // Only the .xlsx report is kept; the raw output and its .txt companion are removed
            try {
                // forceDelete throws IOException when a file is missing or cannot be removed; if
                // the first delete throws, the second is skipped, the error is only logged, and
                // the result is still emitted.
                FileUtils.forceDelete(new File(listener.outputPath));
                FileUtils.forceDelete(new File(listener.outputPath + ".txt"));
            } catch (IOException e) {
                LOGGER.error("Failed to delete folder {}. Error: {}", listener.outputPath, e.getMessage());
            }
            // For an output path of /tmp/run, this emits /tmp/run.xlsx.
            return Observable.just(new MinerResults(listener.outputPath + ".xlsx"));
        });
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(MinerUtils.class);

    static class Listener implements MinerListener {
        /**
         * Stays null until a Completed event arrives, and a later Completed event overwrites it.
         */
        String outputPath;
        final EngineCallback callback;

        Listener(final EngineCallback callback) {
            this.callback = callback;
        }

        @Override
        public void generatorStarted(final MinerEvent event) {
            callback.setLength(event.getMaximum());
        }

        @Override
        public void generatorStopped(MinerEvent minerEvent) {
        }

        @Override
        public void generatorProgressUpdated(MinerEvent event) {
            final MinerEvent.State state = event.getState();
            final String message = event.getName();
            // Under the Completed state, the event name is taken as the output path rather than as
            // a progress message.
            if (state.equals(MinerEvent.State.Completed)) {
                this.outputPath = message;
            }
            callback.tell(message, state.name(), event.getCurrent());
        }
    }
}
