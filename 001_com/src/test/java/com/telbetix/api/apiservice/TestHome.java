package com.telbetix.api.apiservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletContext;

import stubs.kokos.KokosGateway;

/**
 * What the program finds around it when it runs, made once for the unit tests: a user.home with
 * the shipped telbetix settings, but two rows a page, a kokos.properties whose password the
 * business system refuses, pointing at a Kokos gateway stand-in started here, a ditech.properties
 * with no restApiKey, and the webapp's swagger/models in a folder that ContextListener.context resolves.
 */
public final class TestHome {

    static {
        // A static block runs once per JVM, so every test class that calls init shares this home
        // and this gateway.
        try {
            Path home = Files.createTempDirectory("telbetix-home");
            Path settings = Files.createDirectories(home.resolve("etc/telbetix-rest-api"));
            Files.writeString(settings.resolve("telbetix.properties"), Files.readString(Paths.get("src/main/settings/telbetix.properties"))
                    .replace("telbetix.rowsPerPage=100", "telbetix.rowsPerPage=2"));
            int kokosPort;
            // The socket is closed again before the gateway binds the same free port.
            try (ServerSocket socket = new ServerSocket(0)) {
                kokosPort = socket.getLocalPort();
            }
            Files.writeString(settings.resolve("kokos.properties"), Files.readString(Paths.get("src/main/settings/kokos.properties"))
                    .replace("localhost:8091", "localhost:" + kokosPort).replace("kokos.pwd=kokospwd", "kokos.pwd=wrong"));
            Files.writeString(settings.resolve("ditech.properties"), "ditech.restApiKey=\n");
            Path models = Files.createDirectories(home.resolve("webapp/swagger/models"));
            for (String model : new String[] {"apiEntities.json", "customers.json"}) {
                Files.copy(Paths.get("src/main/webapp/swagger/models", model), models.resolve(model));
            }
            // Must come before any class reads its settings from user.home.
            System.setProperty("user.home", home.toString());
            // Every call is answered like getRealPath: "/swagger/models/customers.json" drops its
            // slash and resolves to home/webapp/swagger/models/customers.json.
            ContextListener.context = (ServletContext) Proxy.newProxyInstance(TestHome.class.getClassLoader(),
                    new Class<?>[] {ServletContext.class},
                    (proxy, method, args) -> home.resolve("webapp").resolve(((String) args[0]).substring(1)).toString());
            KokosGateway.main(new String[] {String.valueOf(kokosPort), "business-system.json", "60"});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private TestHome() {
    }

    /**
     * Calling it only makes the JVM run the static block above.
     */
    public static void init() {
    }
}
