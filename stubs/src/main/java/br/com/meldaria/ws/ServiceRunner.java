/* Stand-in for the ERP host platform: its part in calling a service. Arguments:
   <Service.method> <request.json> [data.sql ...]. Creates the database (host.sql, then the plug-in's
   guimaraes.sql, then the data scripts), finds the bean class of Service in META-INF/ejb-jar.xml,
   calls the method with a ServiceContext holding the body and prints the JSON response. On an error
   it prints the message and exits 1. */
package br.com.meldaria.ws;

import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceRunner {

    public static void main(String[] args) {
        try {
            createDatabase(Arrays.copyOfRange(args, 2, args.length));
            JsonElement body = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
            System.out.println(call(args[0], body.isJsonObject() ? body.getAsJsonObject() : null));
        } catch (Throwable e) {
            System.out.println(e instanceof InvocationTargetException ? e.getCause().getMessage() : e.getMessage());
            System.exit(1);
        }
    }

    /** Creates the database anew: the host's script, the plug-in's, then the given data scripts. */
    public static void createDatabase(String... dataScripts) throws Exception {
        JapeSession.SessionHandle handle = JapeSession.open();
        try {
            handle.execWithTX(() -> {
                JdbcWrapper jdbc = EntityFacadeFactory.getDWFFacade().getJdbcWrapper();
                jdbc.openSession();
                try (Statement statement = jdbc.getConnection().createStatement()) {
                    run(statement, read(ServiceRunner.class.getResourceAsStream("/host.sql")));
                    run(statement, read(ServiceRunner.class.getResourceAsStream("/guimaraes.sql")));
                    for (String script : dataScripts) {
                        run(statement, new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8));
                    }
                }
            });
        } finally {
            JapeSession.close(handle);
        }
    }

    /** Calls Service.method, as the host does, and answers the JSON response it set. */
    public static JsonObject call(String service, JsonObject body) throws Exception {
        String[] parts = service.split("\\.");
        NodeList sessions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(ServiceRunner.class.getResourceAsStream("/META-INF/ejb-jar.xml")).getElementsByTagName("session");
        for (int i = 0; i < sessions.getLength(); i++) {
            Element session = (Element) sessions.item(i);
            if (session.getElementsByTagName("ejb-name").item(0).getTextContent().trim().equals(parts[0])) {
                Class<?> beanClass = Class.forName(session.getElementsByTagName("ejb-class").item(0).getTextContent().trim());
                ServiceContext context = new ServiceContext(body);
                beanClass.getMethod(parts[1], ServiceContext.class).invoke(beanClass.getDeclaredConstructor().newInstance(), context);
                return context.getJsonResponse();
            }
        }
        throw new Exception("Serviço não registrado: " + parts[0]);
    }

    private static String read(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the statements of a script, each ending with ";" at the end of a line; "--" lines are comments. */
    private static void run(Statement statement, String script) throws Exception {
        for (String sql : script.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\r?\\n|$)")) {
            if (!sql.trim().isEmpty()) {
                statement.execute(sql);
            }
        }
    }
}
