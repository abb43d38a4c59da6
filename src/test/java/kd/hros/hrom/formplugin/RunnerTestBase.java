package kd.hros.hrom.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.runner.Runner;

/** Plays the user through the runner, as the README's start does, on test data. */
public abstract class RunnerTestBase {
    protected Runner runner;

    @BeforeEach
    void newSession() {
        runner = new Runner();
    }

    /** Runs the commands; returns what the client showed meanwhile. */
    protected List<String> run(String... commands) {
        List<String> out = new java.util.ArrayList<>();
        for (String c : commands) {
            out.addAll(runner.run(c));
        }
        return out;
    }

    protected static void assertShown(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), () -> "no line with [" + text + "] in\n" + String.join("\n", out));
    }

    protected static void assertNotShown(List<String> out, String text) {
        assertTrue(out.stream().noneMatch(l -> l.contains(text)), () -> "a line with [" + text + "] in\n" + String.join("\n", out));
    }
}
