/*
 * Starts the program for the integration tests once per JVM. It builds a fresh home under
 * target/it-home with the shipped settings rewritten for the test ports. It then runs
 * KokosGateway, DitechServer and Payara Micro as child java processes and waits until all three
 * answer. Each test class calls start, and only the first call does the work. Requests go through
 * call and one shared HttpClient. A shutdown hook ends the children and their descendants when the
 * test JVM exits.
 */
package com.telbetix.api.apiservice.it;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The program as the README starts it, once for the whole suite: the Kokos and Ditech stand-in
 * servers and the war on Payara Micro, with the shipped settings copied into target/it-home and
 * pointed at the ports used here. The telbetix settings are turned to ssl=true with a folder that
 * holds a self-signed certificate made by keytool.
 */
public final class Host {

    /**
     * The settings are rewritten to these ports and the processes are started on them, so they
     * must be free.
     */
    static final int PORT = 18080;
    static final int KOKOS_PORT = 18091;
    static final int DITECH_PORT = 18092;
    /** Seconds a Kokos access token lasts, short so that a test sees one expire. */
    static final int KOKOS_TOKEN_SECONDS = 3;
    /**
     * The war's context root and api path; every route in the suites is appended to it.
     */
    public static final String BASE = "http://localhost:" + PORT + "/telbetix-rest-api/api";
    static final Path HOME = Paths.get("target", "it-home").toAbsolutePath();
    static final Path SETTINGS = HOME.resolve("etc/telbetix-rest-api");
    /**
     * Only this path is written into telbetix.properties, as the trust store the program is told
     * to use.
     */
    static final Path TRUST_STORE = HOME.resolve("truststore/trust.p12");

    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static final List<Process> PROCESSES = new ArrayList<>();
    /**
     * Read and written only inside the synchronized start, so concurrent callers still start the
     * program once.
     */
    private static boolean started;

    private Host() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Set before the work, so a start that throws is not attempted again by later callers.
        started = true;
        prepareHome();
        // Registered before any launch, so processes started before a failure are still destroyed.
        // Each child's descendants are destroyed before the child itself.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> PROCESSES.forEach(p -> {
            p.descendants().forEach(ProcessHandle::destroy);
            p.destroy();
        })));
        // The test classpath is reused, so the two servers run from the test classes.
        String classpath = System.getProperty("java.class.path");
        launch("kokos", "-cp", classpath, "stubs.kokos.KokosGateway", String.valueOf(KOKOS_PORT), "business-system.json",
                String.valueOf(KOKOS_TOKEN_SECONDS));
        launch("ditech", "-cp", classpath, "stubs.ditech.DitechServer", String.valueOf(DITECH_PORT), "ditech-server.json");
        launch("payara", "-Duser.home=" + HOME, "-jar", "target/payara-micro.jar", "--nocluster", "--port", String.valueOf(PORT),
                "--deploy", "target/telbetix-rest-api.war");
        // Waits up to 240 seconds, polling every 500 ms. The war counts as ready when
        // /openapi.json answers 200, and the two servers when their ports accept a connection. A
        // child that exits early fails the start at once.
        long deadline = System.currentTimeMillis() + 240_000;
        while (!(listening(KOKOS_PORT) && listening(DITECH_PORT) && answers("/openapi.json"))) {
            if (System.currentTimeMillis() > deadline || PROCESSES.stream().anyMatch(p -> !p.isAlive())) {
                throw new IllegalStateException("The program did not start: see target/it-*.log");
            }
            Thread.sleep(500);
        }
    }

    private static void prepareHome() throws Exception {
        // Reverse path order puts each file before its folder, so folders are already empty when
        // they are deleted. Failed deletions are ignored.
        if (Files.exists(HOME)) {
            try (Stream<Path> paths = Files.walk(HOME)) {
                paths.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(SETTINGS);
        try (Stream<Path> settings = Files.list(Paths.get("src/main/settings"))) {
            for (Path file : (Iterable<Path>) settings::iterator) {
                // Every settings file gets localhost:8091 and localhost:8092 replaced by the Kokos
                // and Ditech test ports.
                String text = Files.readString(file).replace("localhost:8091", "localhost:" + KOKOS_PORT)
                        .replace("localhost:8092", "localhost:" + DITECH_PORT);
                Files.writeString(SETTINGS.resolve(file.getFileName()), text);
            }
        }
        Path certs = Files.createDirectories(HOME.resolve("certs"));
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        // keytool makes a self-signed RSA key pair for CN=localhost, valid for 30 days. Its
        // certificate is then exported as PEM into certs, the folder the settings name below.
        run(keytool, "-genkeypair", "-alias", "selfsigned", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "30",
                "-keystore", HOME.resolve("selfsigned.p12").toString(), "-storepass", "changeit");
        run(keytool, "-exportcert", "-rfc", "-alias", "selfsigned", "-keystore", HOME.resolve("selfsigned.p12").toString(),
                "-storepass", "changeit", "-file", certs.resolve("localhost.pem").toString());
        Path telbetix = SETTINGS.resolve("telbetix.properties");
        // Each replace works only if the shipped file holds exactly that text, such as
        // telbetix.ssl=false; otherwise that setting stays as shipped.
        Files.writeString(telbetix, Files.readString(telbetix)
                .replace("telbetix.ssl=false", "telbetix.ssl=true")
                .replace("telbetix.ssl.accept.selfsigned=false", "telbetix.ssl.accept.selfsigned=true")
                .replace("telbetix.ssl.certs.directory=", "telbetix.ssl.certs.directory=" + certs)
                .replace("telbetix.ssl.trust.store.filepath=", "telbetix.ssl.trust.store.filepath=" + TRUST_STORE)
                .replace("telbetix.ssl.trust.store.pwd=", "telbetix.ssl.trust.store.pwd=changeit"));
    }

    private static void run(String... command) throws Exception {
        // Output is merged and read to the end before waitFor, so a full pipe cannot block the
        // tool. A non-zero exit fails with the command and its output.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + output);
        }
    }

    private static void launch(String name, String... arguments) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(List.of(arguments));
        // Each child's output goes to target/it-<name>.log, the files the start error points to.
        PROCESSES.add(new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(Paths.get("target", "it-" + name + ".log").toFile()).start());
    }

    private static boolean listening(int port) {
        // An accepted connection means the port is listening; any IOException counts as not yet.
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean answers(String path) {
        try {
            // An IOException, such as a refused connection while Payara is still starting, counts
            // as not ready.
            return send(HttpRequest.newBuilder(URI.create(BASE + path)).GET()).statusCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends a request to a route under BASE, with the headers given as name, value pairs. */
    public static HttpResponse<String> call(String method, String path, String body, String... headers) throws IOException {
        // Each request has a 60-second timeout. A null body sends nothing and no Content-Type; any
        // other body is sent as JSON.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path)).timeout(Duration.ofSeconds(60))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (body != null) {
            request.header("Content-Type", "application/json");
        }
        // Names and values alternate in headers; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return send(request);
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws IOException {
        try {
            return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an IOException for
            // callers.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
