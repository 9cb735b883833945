/*
 * Starts a main class in a new JVM taken from the running java.home, with the project's compiled
 * classes, test classes and jars on the class path. It writes a list of answers to the child's
 * stdin and collects stdout and stderr together in a temporary file. The result carries the exit
 * code and the combined output, which tests use both in their assertions and as the failure
 * message.
 */
package jp.co.garrebex.lms.installer;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts one of the project's programs the way the README does ({@code java -cp "target/classes:target/lib/*" ...}),
 * in its own process, with answers on stdin.
 */
public final class ProgramRun {

    public final int exitCode;
    public final String output;

    private ProgramRun(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /** Runs {@code mainClass} in {@code dir}, feeding {@code answers} (one per line) on stdin. */
    public static ProgramRun run(File dir, Map<String, String> env, List<String> answers, String mainClass, String... args)
            throws Exception {
        String cp = String.join(File.pathSeparator, new File("target/classes").getAbsolutePath(),
                new File("target/test-classes").getAbsolutePath(), new File("target/lib").getAbsolutePath() + "/*");
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp, mainClass));
        command.addAll(Arrays.asList(args));
        File console = File.createTempFile("console", ".txt");
        // Output goes to a file instead of a pipe, so a child that writes a lot cannot block on a
        // full buffer while this method waits for it.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(console);
        builder.environment().putAll(env);
        Process process = builder.start();
        try (OutputStream in = process.getOutputStream()) {
            // Closing stdin after the last answer lets a child that asks for more input see end of
            // input instead of waiting.
            in.write((String.join("\n", answers) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // After 120 seconds the wait gives up. destroyForcibly does nothing to a process that has
        // ended and kills one that hangs before its output file is read.
        boolean ended = process.waitFor(120, TimeUnit.SECONDS);
        process.destroyForcibly();
        String output = Files.readString(console.toPath());
        console.delete();
        if (!ended) {
            throw new AssertionError("did not end:\n" + output);
        }
        return new ProgramRun(process.exitValue(), output);
    }
}
