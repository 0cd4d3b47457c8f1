/*
 * Turns its command-line arguments into MinerOptions and runs MinerUtils.mine with a callback that
 * prints each progress step. It then blocks until the mine ends, printing the report's full path
 * on success or the error message on failure.
 */
package net.belvelor.api.miner;

import java.io.File;

import net.belvelor.core.callback.EngineCallback;

/**
 * Example host of the miner (the program that calls MinerUtils is not part of this tree): builds the
 * options from its arguments, runs the mine, prints the progress and where the report is.
 * <p>
 * Usage: {@code MinerExample <query> <report path without extension> [report type] [categories file]};
 * the registry's address is the system property miner.registry.url.
 */
public final class MinerExample {
    private MinerExample() {
    }

    public static void main(String[] args) {
        // With fewer than two arguments, it exits with status 2 before anything runs.
        if (args.length < 2) {
            System.err.println("Usage: MinerExample <query> <report path> [report type] [categories file]");
            System.exit(2);
        }
        final MinerOptions.Builder options = MinerOptions.builder().setQuery(args[0]).setFilePath(args[1]);
        // The optional arguments are positional: a categories file can only be given together with
        // a report type.
        if (args.length > 2) {
            options.setReportType(args[2]);
        }
        if (args.length > 3) {
            options.setCsvFile(new File(args[3]));
        }
        // getThis returns the builder itself so chained calls keep its type; build makes a
        // callback that prints "destination position: origin" for every step.
        final EngineCallback callback = new EngineCallback.Builder() {
            @Override
            protected EngineCallback.Builder getThis() {
                return this;
            }

            @Override
            public EngineCallback build() {
                return new EngineCallback(this) {
                    @Override
                    public void tell(String origin, String destination, long pos) {
                        System.out.println(destination + " " + pos + ": " + origin);
                    }
                };
            }
        }.build();
        // toBlocking keeps main running until the mine finishes; an error exits with status 1.
        MinerUtils.mine(options.build(), callback)
                .toBlocking()
                .subscribe(result -> System.out.println("Report: " + result.getFullPath()), error -> {
                    System.err.println(error.getMessage());
                    System.exit(1);
                });
    }
}
